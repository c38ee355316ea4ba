/*
 * Declares the callbacks the loading screen receives: an advert to show, notice that an advert was
 * closed, and version data to check. The presenter side adds nothing to BasePresenter.
 */
package com.telsario.literature.ui.loading;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.gsonData.VersonData;

public interface LoadingContract {

    interface Presenter extends BasePresenter {

    }

    interface LoadingView extends BaseView {

        void showAdvert(Adverts advert);

        void onAdClosed();

        void onVersionChecked(VersonData data);
    }

}
