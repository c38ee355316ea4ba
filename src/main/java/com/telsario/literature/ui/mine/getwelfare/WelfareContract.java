/*
 * Declares the two halves of the welfare screen: the View receives invite, advert, sign-in, gift
 * and voucher results plus bind and sign outcomes, and the Presenter exposes the requests the
 * screen can trigger and read-only flags filled by earlier loads.
 */
package com.telsario.literature.ui.mine.getwelfare;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.SignedInfo;
import com.telsario.literature.model.bean.VoucherBean;

import java.util.List;

/**
 * Contract between the welfare screen and WelfarePresenter; the presenter calls View only from
 * request results.
 */
public class WelfareContract {

    interface View extends BaseView {

        void showInviteCode(InviteCodeMsg inviteCodeMsg);

        void showAdverts(List<Adverts> data);

        void showSignedGifts(List<SignedGift> data);

        void showSignDays(List<String> data);

        void showSignedInfo(SignedInfo data);

        /**
         * Gets the invite code that was sent, together with the non-empty fee returned for it.
         */
        void showBindFee(String inviteCode, String fee);

        void onBindFailure();

        void onBindSuccess();

        void onSignSuccess();

        void showVouchers(List<VoucherBean> data);

    }

    interface Presenter extends BasePresenter {

        void bindInviteCode(String inviteCode);

        void bindSignInTicket(String fee, String ticketId);

        void loadVouchers();

        void signIn();

        void loadSignedInfo();

        void loadInviteInfo();

        /**
         * Both flags reflect the latest sign-in info load and stay false until one succeeds.
         */
        boolean hasRetroActive();

        boolean hasMissedSign();

        String getActivityId();

        String getKey1();

    }

}
