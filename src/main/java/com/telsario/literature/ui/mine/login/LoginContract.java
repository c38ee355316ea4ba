/*
 * Pairs the login screen with its presenter: the presenter takes the account data of each sign-in
 * route, and the view gets one call when login ends.
 */
package com.telsario.literature.ui.mine.login;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;

public class LoginContract {

    interface View extends BaseView {

        void onLoginFinished(boolean hasGift, int giftFee, int ticketFee);
    }

    interface Presenter extends BasePresenter {
        void verifyQqUnionId(String nickName, String icon, String platform, String openId, String accessToken);

        void registerThirdUser(String nickName, String icon, String platform, String openId, String token, String unionId);

        void loginByPlatform(String nickName, String icon, String platform, String openId, String token);
    }
}
