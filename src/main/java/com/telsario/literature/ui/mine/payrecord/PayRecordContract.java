package com.telsario.literature.ui.mine.payrecord;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.AddMoneyInfo;

import java.util.List;

public class PayRecordContract {
    interface View extends BaseView {
        /**
         * records is null when a page is empty or failed; pageCount is the total number of
         * pages.
         */
        void showRecords(List<AddMoneyInfo> records, int pageIndex, int pageCount);
    }
    interface Presenter extends BasePresenter {
        /**
         * pageIndex starts at 1.
         */
        void loadPage(int pageIndex);
    }
}
