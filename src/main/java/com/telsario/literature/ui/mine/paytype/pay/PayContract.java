/*
 * Pairs the pay screen's view and presenter interfaces. The presenter loads pay types, adverts and
 * orders and reports back through the view's show methods. The view reads the pay type ids and app
 * id from the presenter when it builds fragments and loads ads.
 */
package com.telsario.literature.ui.mine.paytype.pay;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.MoneyData;

public class PayContract {

    interface View extends BaseView {

        void showBothPayTypes();

        void showAlipayOnly();

        void showWechatOnly();

        void showPaySuccess();

        void showPayFail();

        void showAd(Adverts adverts);
    }

    interface Presenter extends BasePresenter {
        void loadPayTypes();

        void pay(MoneyData moneyData, String payType, String amountId, String pid);

        void refreshUserInfo();


        String getAlipayPayTypeId();

        String getWechatPayTypeId();

        String getAppId();
    }
}
