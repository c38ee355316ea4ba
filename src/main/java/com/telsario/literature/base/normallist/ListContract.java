/*
 * Pairs a list presenter, which fetches a numbered page or reloads everything, with a view that
 * receives each page or a load error.
 */
package com.telsario.literature.base.normallist;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.ListData;

public interface ListContract {
    interface ListPresenter extends BasePresenter {
        void loadPage(int page);

        void loadData();
    }

    interface ListView extends BaseView {
        void showList(ListData list);

        void onLoadError();
    }
}
