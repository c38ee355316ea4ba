/*
 * Pairs the pay-amount grid with its presenter: the view receives the amounts together with the
 * first-recharge flag.
 */
package com.telsario.literature.ui.mine.paytype.pay.payfragment;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.MoneyData;

import java.util.List;

public class PayFragmentContract {

    interface View extends BaseView {
        /**
         * A true isFirst enables first-recharge events; list is null when the request failed.
         */
        void showMoneyList(boolean isFirst, List<MoneyData> list);
    }

    interface Presenter extends BasePresenter {

    }
}
