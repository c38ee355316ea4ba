/*
 * Starts a WeChat or QQ sign-in and hands the account data to the presenter, which answers through
 * onLoginFinished. WeChat's answer comes back later as a WechatUserEvent on the EventBus, so the
 * activity stays registered from initView to onDestroy; QQ's answer arrives through the QqSignIn
 * callback. Both paths show the loading indicator before calling the presenter. When login ends
 * the screen closes at once, or after the user confirms the first-login gift dialog.
 */
package com.telsario.literature.ui.mine.login;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.OnClick;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.signin.QqSignIn;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.config.WechatConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login with WeChat (through WXEntryActivity) or QQ; on a first login the gift is shown.
 */
public class LoginActivity extends BaseActivity implements LoginContract.View {
    /**
     * Platform tags passed to the presenter with each login.
     */
    public static final String PLATFORM_WECHAT = "wechat";
    public static final String PLATFORM_QQ = "qq";

    private LoginContract.Presenter mPresenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.login_title);
    }

    @Override
    protected void initView() {
        mPresenter = new LoginPresenter(this, this);
        EventBus.getDefault().register(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @OnClick({R.id.btWechat, R.id.btQq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btWechat:
                // The app id is registered with the WeChat API before the auth request is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(this, WechatConfig.appId, false);
                api.registerApp(WechatConfig.appId);
                SendAuth.Req req = new SendAuth.Req();
                // Asks WeChat for access to the user's profile info.
                req.scope = "snsapi_userinfo";
                api.sendReq(req);
                break;
            case R.id.btQq:
                // The callback's openId, accessToken, nickName and icon reach the presenter in a
                // different order: nickName, icon, platform, openId, accessToken.
                QqSignIn.signIn(this, (openId, accessToken, nickName, icon) -> {
                    showLoading();
                    mPresenter.verifyQqUnionId(nickName, icon, PLATFORM_QQ, openId, accessToken);
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatUser(AppEvents.WechatUserEvent event) {
        showLoading();
        // An empty unionId takes the plain platform login; a present one registers a third-party
        // user with it.
        if (StringUtils.isEmpty(event.unionId)) {
            mPresenter.loginByPlatform(event.nickName, event.headImgurl, PLATFORM_WECHAT, event.openid, event.accessToken);
        } else {
            mPresenter.registerThirdUser(event.nickName, event.headImgurl, PLATFORM_WECHAT, event.openid, event.accessToken, event.unionId);
        }
    }

    @Override
    public void onLoginFinished(boolean hasGift, int giftFee, int ticketFee) {
        if (!hasGift) {
            finish();
            return;
        }
        // Not cancelable, so back or a tap outside does not close it; only the OK button closes it
        // and finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_gift_title)
                .setMessage(getString(R.string.login_gift, giftFee, ticketFee))
                .setCancelable(false)
                .setPositiveButton(R.string.login_gift_ok, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no WeChat event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
