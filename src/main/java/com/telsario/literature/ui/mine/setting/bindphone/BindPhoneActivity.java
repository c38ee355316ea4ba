/*
 * Runs the screen for binding or changing the account's phone number with an SMS code, and for
 * claiming the gift tied to a bound phone. The activity checks input and drives the view state,
 * while its presenter makes the network calls and answers through the view callbacks. Clicking
 * send-code starts a 60-second countdown that locks the phone field. When sending fails, the
 * presenter re-enables that field, and the countdown takes this as its signal to stop. A
 * successful bind updates the cached UserInfo, posts events, shows a reward screen or a tip, and
 * then finishes the activity.
 */
package com.telsario.literature.ui.mine.setting.bindphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import butterknife.BindView;
import butterknife.OnClick;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.BindInviteCodeActivity;
import com.telsario.literature.view.tip.TipDialog;

import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class BindPhoneActivity extends BaseActivity implements BindPhoneContract.BindPhoneView {

    @BindView(R.id.etPhone)
    EditText mEtPhone;
    @BindView(R.id.etPutVCode)
    EditText mEtPutVCode;
    @BindView(R.id.tvGetVcode)
    TextView mTvGetVCode;
    @BindView(R.id.tvBindPhone)
    TextView mTvBindPhone;
    @BindView(R.id.tvPhoneText)
    TextView mTvPhoneText;
    @BindView(R.id.tvGiveGet)
    TextView mTvGiveGet;
    @BindView(R.id.tvGiveReceived)
    TextView mTvGiveReceived;
    @BindView(R.id.tvFailContext)
    TextView mTvFailContext;
    @BindView(R.id.rlBindStatus)
    RelativeLayout mRlBindStatus;

    /**
     * Created in initData, so getPresenter returns null until initData has run.
     */
    private BindPhoneContract.BindPhonePresenter presenter;
    /**
     * Holds the last trimmed number read on either button click. onBindSuccess masks this value,
     * so it must still be the number that was sent to bindPhone.
     */
    private String phone;

    /**
     * Locks both buttons and the phone field for the whole countdown. From then on, the phone
     * field's enabled state is the flag the countdown polls.
     */
    private void startCountdown() {
        mTvGetVCode.setClickable(false);
        mTvBindPhone.setClickable(false);
        mEtPhone.setEnabled(false);
        // interval emits 0, 1, 2 and so on, starting one second after subscribing, and take(60)
        // passes only ticks 0 to 59, so the countdown lasts 60 seconds at most.
        Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(60L)
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(Long second) throws Exception {
                        // The field stays disabled while counting. Finding it enabled means
                        // enablePhoneInput was called after a failed send, or tick 59 unlocked it.
                        // In that case the label and button are reset and the stream ends.
                        // Otherwise the stream ends early only once the activity is destroyed.
                        if (mEtPhone.isEnabled()) {
                            mTvGetVCode.setText("获取验证码");
                            mTvGetVCode.setClickable(true);
                            mEtPhone.setEnabled(true);
                            return true;
                        } else {
                            return isDestroyed();
                        }
                    }
                })
                .subscribe(second -> {
                    updateCountdown(second);
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Turns a tick into the label text: tick 0 shows 60秒, tick 58 shows 2秒, and tick 59, the last
     * one take lets through, switches to the retry label and unlocks the field.
     */
    private void updateCountdown(Long second) {
        // Drops ticks that arrive after the bound views have been cleared.
        if (mTvGetVCode == null) {
            return;
        }
        if (second == 59) {
            mTvGetVCode.setText("重新获取");
            mTvGetVCode.setClickable(true);
            mEtPhone.setEnabled(true);
        } else {
            mTvGetVCode.setText((60 - second) + "秒");
        }
    }

    /**
     * The presenter calls this when sending the code fails. Besides unlocking the field, it makes
     * the running countdown stop at its next tick.
     */
    @Override
    public void enablePhoneInput() {
        mEtPhone.setEnabled(true);
    }

    @Override
    public void onBindSuccess(BindInfo bindInfo) {
        // Hides any message left over from an earlier failed attempt.
        mTvFailContext.setVisibility(View.INVISIBLE);

        // Stores the masked number and the returned ticketFee in the cached user. The two events
        // then let other screens refresh.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userInfo.userPhone = maskPhone(phone);
        userInfo.ticketFee = bindInfo.ticketFee;
        UserManager.getInstance().setUserInfo(userInfo);
        EventBus.getDefault().post(new AppEvents.UserInfoChangedEvent());
        EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.BIND_PHONE));

        // The panel is GONE only when initData found no stored phone, which makes this a first
        // binding that earns the reward screen with ticketFee. If a phone was already stored, the
        // number is being changed and only gets a tip dialog.
        if (mRlBindStatus.getVisibility() == View.GONE) {
            BindInviteCodeActivity.start("绑定手机福利", bindInfo.ticketFee + "",
                    "奖励已放入“我的卡券”",
                    "确定", "代金券可在阅读时使用", 2);
        } else {
            TipDialog.getInstance().show(this, "绑定成功！", R.mipmap.ic_bind_succes);
        }

        finish();
    }

    // Masks the middle four digits of an 11-digit phone number
    private String maskPhone(String phone) {
        // For example, 12345678901 keeps 123 and 8901 and becomes 123****8901. Numbers that are
        // null or not 11 characters long come back unchanged.
        if (phone != null && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        return phone;
    }

    @Override
    public void onBindFailed(String message) {
        // A null or empty server message falls back to the generic failure text.
        if (!TextUtils.isEmpty(message)) {
            mTvFailContext.setText(message);
        } else {
            mTvFailContext.setText("绑定手机号失败");
        }
        mTvFailContext.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stored phone number and exactly one of two views: the claim button, or the
     * already-claimed label.
     */
    public void setPhoneAndGift(String phone, boolean isGiftReceive) {
        mTvPhoneText.setText(phone);
        if (isGiftReceive) {
            mTvGiveGet.setVisibility(View.GONE);
            mTvGiveReceived.setVisibility(View.VISIBLE);
        } else {
            mTvGiveGet.setVisibility(View.VISIBLE);
            mTvGiveReceived.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGiftReceived(BindInfo bindInfo) {
        // Shows the reward screen, marks the award as taken in the cached user, and swaps the
        // claim button for the claimed label, so the hidden button can't be clicked again.
        BindInviteCodeActivity.start("绑定手机福利", bindInfo.ticketFee + "", "奖励已放入“我的卡券”", "确定",
                "代金券可在阅读时使用", 2);

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userInfo.getAwardStatus = 1;
        UserManager.getInstance().setUserInfo(userInfo);
        mTvGiveGet.setVisibility(View.GONE);
        mTvGiveReceived.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Whether a phone number is stored decides if the current-binding panel with its gift
        // state is shown.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserPhone())) {
            mRlBindStatus.setVisibility(View.GONE);
        } else {
            mRlBindStatus.setVisibility(View.VISIBLE);
            setPhoneAndGift(UserManager.getInstance().getUserPhone(), UserManager.getInstance().hasAwarded());
        }

        presenter = new BindPhonePresenterImpl(this, context);
        // Both buttons start unclickable. The text watchers below enable each one once its field
        // has text.
        mTvGetVCode.setClickable(false);
        mTvBindPhone.setClickable(false);

        mEtPutVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code enables binding. The six-character check is left to the click
                // handler.
                if (!TextUtils.isEmpty(s.toString())) {
                    mTvBindPhone.setClickable(true);
                    mTvBindPhone.setAlpha(1f);
                } else {
                    mTvBindPhone.setClickable(false);
                    mTvBindPhone.setAlpha(0.5f);
                }
            }
        });

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables send-code. The number's format is checked only when
                // clicked.
                if (!TextUtils.isEmpty(s.toString())) {
                    mTvGetVCode.setClickable(true);
                    mTvGetVCode.setAlpha(1);
                } else {
                    mTvGetVCode.setClickable(false);
                    mTvGetVCode.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "绑定手机";
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @OnClick({R.id.tvGetVcode, R.id.tvBindPhone, R.id.tvGiveGet})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGetVcode:
                // phone is overwritten even when the number turns out invalid.
                phone = mEtPhone.getText().toString().trim();
                if (!ToastUtils.isMobileNumber(phone)) {
                    ToastUtils.showToast(getContext(), "请输入正确的手机号码");
                } else if (!ToastUtils.isNetworkConnected(false)) {
                    ToastUtils.showToast(getContext(), "当前网络不可用，请检查网络情况！");
                } else {
                    // The countdown starts before the request, so the button is locked while the
                    // request is still in flight.
                    startCountdown();
                    presenter.sendVerifyCode(phone);
                }
                break;
            case R.id.tvBindPhone:
                phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || !ToastUtils.isMobileNumber(phone)) {
                    ToastUtils.showToast(getContext(), "请输入正确的手机号码");
                } else {
                    String code = mEtPutVCode.getText().toString().trim();
                    // Codes shorter than six characters are rejected. Longer codes are passed on
                    // as they are.
                    if (TextUtils.isEmpty(code) || code.length() < 6) {
                        ToastUtils.showToast(getContext(), "验证码格式不正确");
                    } else if (!ToastUtils.isNetworkConnected(false)) {
                        ToastUtils.showToast(getContext(), "当前网络不可用，请检查网络情况！");
                    } else {
                        presenter.bindPhone(phone, code);
                    }
                }
                break;
            case R.id.tvGiveGet:
                // Claims the gift with no local checks. The result comes back through
                // onGiftReceived or a toast.
                presenter.receiveGift();
                break;
        }
    }
}
