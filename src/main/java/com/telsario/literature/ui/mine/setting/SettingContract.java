/*
 * Pairs the settings view with its presenter. The presenter role adds nothing to BasePresenter,
 * and the view gets callbacks for the version result and the cache size text.
 */
package com.telsario.literature.ui.mine.setting;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.gsonData.VersonData;

public interface SettingContract {
    public  interface SettingPresenterContract extends BasePresenter {

    }

    public  interface SettingView extends BaseView {

        /**
         * Receives null when the version request fails.
         */
        void showVersion(VersonData data);

        void showCacheSize(String fileSize);
    }

}
