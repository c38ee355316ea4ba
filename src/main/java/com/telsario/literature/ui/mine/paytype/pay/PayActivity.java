/*
 * Runs the recharge screen. initView creates the presenter, and loadData asks it to load the pay
 * types and start the advert chain. The presenter answers through the show methods, which tick a
 * checkbox and show one PayFragment per channel in the rlRecord container. Each fragment is built
 * on its first selection and then only hidden or shown. currentPayType records which fragment is
 * visible, and the pay button uses it to send that fragment's selected MoneyData to the presenter.
 * Outcomes come back as showPaySuccess or showPayFail, or as EventBus events for WeChat.
 */
package com.telsario.literature.ui.mine.paytype.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.paytype.pay.payfragment.PayFragment;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.AdManager;
import com.telsario.literature.view.dialog.ToastDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayActivity extends BaseActivity implements PayContract.View {
    /**
     * The presenter compares these against the trimmed tags of the server's pay types. They are
     * also the type given to PayFragment and to the order request.
     */
    public static String PAY_TYPE_WECHAT = "wechat";
    public static String PAY_TYPE_ALIPAY = "alipay";
    @BindView(R.id.ivAd)
    SimpleDraweeView ivAd;


    @BindView(R.id.cbPayWechat)
    CheckBox mCbPayWechat;

    @BindView(R.id.cbPayZfb)
    CheckBox mCbPayZfb;

    @BindView(R.id.rlPayWechat)
    RelativeLayout mRlPayWechat;

    @BindView(R.id.rlPayZfb)
    RelativeLayout mRlPayZfb;

    @BindView(R.id.tvPayType)
    TextView mTvPayType;


    /**
     * Created in initView, and handed to the base class through getPresenter.
     */
    public PayContract.Presenter mPresenter;

    /**
     * Stays null until a fragment has been shown. While it is null the pay button does nothing.
     */
    private String currentPayType;
    /**
     * Built once, on the first WeChat selection, with the pay type id the presenter holds at that
     * moment. After that it is only hidden or shown.
     */
    private PayFragment wechatFragment;
    private PayFragment alipayFragment;
    private Adverts adverts;
    @BindView(R.id.tvPayFirst)
    TextView tvPayFirst;
    private ToastDialog toastDialog;

    /**
     * When no one is logged in, shows a toast, opens LoginActivity and returns false so the caller
     * stops.
     */
    private boolean checkLogin() {
        if (!isLogin()) {
            ToastUtils.showToast(context, "请先登录");
            LoginActivity.start(context);
            return false;
        }

        return true;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    public void showBothPayTypes() {
        mRlPayWechat.setVisibility(View.VISIBLE);
        mRlPayZfb.setVisibility(View.VISIBLE);
        // When both channels exist, WeChat is preselected.
        selectPayType(true);
    }

    @Override
    public void showAlipayOnly() {
        // Only the Alipay row is made visible here. The WeChat row keeps whatever visibility the
        // layout gives it.
        mRlPayZfb.setVisibility(View.VISIBLE);
        selectPayType(false);
    }

    @Override
    public void showWechatOnly() {
        mRlPayWechat.setVisibility(View.VISIBLE);
        selectPayType(true);
    }

    /**
     * Hides every existing fragment first, so exactly one channel's fragment is visible after the
     * commit.
     */
    public void showWechatFragment(){
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);

        currentPayType = PAY_TYPE_WECHAT;

        if (wechatFragment == null) {
            wechatFragment = PayFragment.newInstance(PAY_TYPE_WECHAT, mPresenter.getWechatPayTypeId());
            transaction.add(R.id.rlRecord, wechatFragment);
        } else {
            transaction.show(wechatFragment);
        }

        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // so a presenter callback that arrives late can still switch fragments.
        transaction.commitAllowingStateLoss();



    }
    public void showAlipayFragment(){
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);

        currentPayType = PAY_TYPE_ALIPAY;
        if (alipayFragment == null) {
            alipayFragment = PayFragment.newInstance(PAY_TYPE_ALIPAY, mPresenter.getAlipayPayTypeId());
            transaction.add(R.id.rlRecord, alipayFragment);
        } else {
            transaction.show(alipayFragment);
        }

        transaction.commitAllowingStateLoss();

    }

    /**
     * Hides the first-pay banner and turns recharge off in each fragment that has been created,
     * then shows the success dialog.
     */
    @Override
    public void showPaySuccess() {
        tvPayFirst.setVisibility(View.GONE);
        if (alipayFragment != null) {
            alipayFragment.setRechargeEnabled(false);
        }
        if (wechatFragment != null) {
            wechatFragment.setRechargeEnabled(false);
        }
        showSuccessDialog();

    }

    @Override
    public void showPayFail() {
        showFailDialog();
    }

    /**
     * Each call builds a new dialog and drops the reference to the previous one. The confirm
     * listener does nothing.
     */
    public void showSuccessDialog() {
        toastDialog = null;
        toastDialog = new ToastDialog(this, false);
        toastDialog.configure(R.drawable.ic_pay_success,
                "充值成功",
                "可在“我的”中查询余额和充值奖励",
                R.color.red_F06A6A, R.color.gray_77, false, new ToastDialog.ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                });
        toastDialog.show();
    }

    public void showFailDialog() {
        toastDialog = null;
        toastDialog = new ToastDialog(this, false);
        toastDialog.configure(R.drawable.ic_pay_fail,
                "充值失败",
                "如已扣款，请联系客服",
                R.color.gray_77, R.color.gray_77, false, new ToastDialog.ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                });
        toastDialog.show();
    }

    /**
     * Null checks are needed because each fragment is created only when its channel is first
     * selected.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (wechatFragment != null) {
            transaction.hide(wechatFragment);
        }
        if (alipayFragment != null) {
            transaction.hide(alipayFragment);
        }
    }

    /**
     * Keeps the advert so a tap on the banner can open it. A null advert hides the banner.
     */
    @Override
    public void showAd(Adverts adverts) {
        this.adverts = adverts;
        if (adverts != null) {
            ivAd.setVisibility(View.VISIBLE);

            // Scale the banner height to the screen width, keeping the advert's aspect ratio
            if (Integer.parseInt(adverts.adWidth) > 0) {
                // Example: adHeight "200", adWidth "750" and a screen 1080 px wide give
                // (float)(200 × 1080) / 750 = 288, so the banner becomes 288 px high. A size that
                // is not numeric makes Integer.parseInt throw NumberFormatException.
                float ivHeight = (float) (Integer.parseInt(adverts.adHeight) * getContext().getResources().getDisplayMetrics().widthPixels) / Integer.parseInt(adverts.adWidth);
                ivAd.getLayoutParams().height = (int) ivHeight;
            }

            ivAd.setImageURI(adverts.adCover);
        } else {
            ivAd.setVisibility(View.GONE);
        }
        // Runs after every showAd, including a null advert, once the presenter has an appId.
        if (!TextUtils.isEmpty(mPresenter.getAppId())) {
            loadAd(mPresenter.getAppId(), null, null);
        }
    }

    /**
     * Keeps the two checkboxes opposite to each other, then switches the visible fragment to
     * match.
     */
    public void selectPayType(boolean isWechat) {
        mCbPayWechat.setChecked(isWechat);
        mCbPayZfb.setChecked(!isWechat);

        if(isWechat){
            showWechatFragment();
        }else{
            showAlipayFragment();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // Registered here and unregistered in onDestroy, so the subscribe methods below receive
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        mPresenter = new PayPresenter(this, context, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pay;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.mine_charge);
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void loadData() {
        super.loadData();

        // The two requests run independently. The pay types decide which rows and fragments
        // appear, and start begins the advert chain.
        mPresenter.loadPayTypes();
        mPresenter.start();
    }

    @Subscribe
    public void onChargeWechatFailResult(AppEvents.ChargeWechatFailEvent event) {
        // A WeChat failure event goes straight to the fail dialog.
        showFailDialog();
    }

    @Subscribe
    public void onChargeWechatSuccessResult(AppEvents.ChargeWechatSuccessEvent event) {
        // A WeChat success event refreshes the balance first, and that refresh is what shows the
        // success dialog.
        mPresenter.refreshUserInfo();
    }

    @OnClick({R.id.ivAd, R.id.btPay, R.id.rlPayWechat, R.id.rlPayZfb})
    public void onClick(View view) {
        switch(view.getId()) {
            // Login is checked first. The order request is then routed by currentPayType, and
            // nothing is sent when the visible fragment has no selected amount. Each channel
            // passes its own fixed amountId string and an empty pid.
            case R.id.btPay:
                if (!checkLogin()) {
                    return;
                }
                if (PAY_TYPE_WECHAT.equals(currentPayType)) {
                    if (wechatFragment.getSelectedMoney() != null) {
                        mPresenter.pay(wechatFragment.getSelectedMoney(), PAY_TYPE_WECHAT, "3333", "");
                    }
                } else if (PAY_TYPE_ALIPAY.equals(currentPayType)) {
                    if (alipayFragment.getSelectedMoney() != null) {
                        mPresenter.pay(alipayFragment.getSelectedMoney(), PAY_TYPE_ALIPAY, "1111", "");
                    }
                }
                break;
            case R.id.ivAd:
                if (adverts != null) {
                    AdManager.openAdvert(this, adverts);
                }
                break;
            case R.id.rlPayWechat:
                // Tapping the row that is already selected does nothing, so the fragments are not
                // switched again.
                if (!mCbPayWechat.isChecked()) {
                    selectPayType(true);
                }
                break;
            case R.id.rlPayZfb:
                if (!mCbPayZfb.isChecked()) {
                    selectPayType(false);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * An amount above zero is converted to a string and used as the format argument of the
     * pay_first resource, and the result is shown as HTML. Zero or less hides the banner.
     */
    @Subscribe
    public void onFirstPayEvent(AppEvents.FirstPayEvent event) {
        if (event.getAmount() > 0) {
            tvPayFirst.setVisibility(View.VISIBLE);
            tvPayFirst.setText(Html.fromHtml(String.format(getResources().getString(R.string.pay_first), event.getAmount() + "")));
        } else {
            tvPayFirst.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the ad when the user returns to this screen. The null check covers a presenter
        // that has not been created yet.
        if (mPresenter != null && !TextUtils.isEmpty(mPresenter.getAppId())) {
            loadAd(mPresenter.getAppId(), null, null);
        }
    }

    /**
     * The body is empty and super is not called, so nothing is written to the bundle, including
     * fragment state. The annotation silences the lint warning for the missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
