/*
 * Handles the payment results that WeChat returns to the app. The WeChat API is built with the
 * payment config's app id and passes each incoming intent back to onResp. A successful payment
 * starts a refresh of the user's balance fields and posts a success event at once, while a
 * communication error posts a failure event. The activity finishes after every response.
 */
package com.telsario.ibook.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.ui.mine.paytype.wechat.PayConfig;
import com.telsario.literature.utils.manager.UserManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/***
 * 支付回调宿主页面
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created with the payment config's id, not the login config's id.
     */
    private IWXAPI api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        api = WXAPIFactory.createWXAPI(this, PayConfig.wechatId ,false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in line with the intent being re-dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses that are not payments post nothing and only reach finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {

                // The server copy of the user is fetched on the IO scheduler and applied on the
                // main thread. A failed fetch is ignored, so the cached fees stay as they were.
                UserRepository.getInstance().fetchUser(UserManager.getInstance().getUserName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            public void onUser(UserInfo userInfo) {
                                // Only userFee and ticketFee are merged into the cached user, and
                                // other cached fields are left unchanged.
                                UserInfo user = UserManager.getInstance().getUserInfo();
                                user.userFee = userInfo.userFee;
                                user.ticketFee = userInfo.ticketFee;
                                UserManager.getInstance().setUserInfo(user);
                                EventBus.getDefault().post(new AppEvents.UserInfoUpdateEvent());
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onUser((UserInfo) o);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // The success event goes out before the refresh completes, so listeners may still
                // read the old balances until UserInfoUpdateEvent arrives.
                EventBus.getDefault().post(new AppEvents.ChargeWechatSuccessEvent());
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                EventBus.getDefault().post(new AppEvents.ChargeWechatFailEvent());
            }
        }
        // Finish runs for every response, even while the balance refresh is still in flight.
        finish();
    }
}
