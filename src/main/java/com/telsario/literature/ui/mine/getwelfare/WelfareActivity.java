/*
 * Shows the welfare page and turns its clicks into presenter calls, with the presenter reporting
 * back through the View methods. Actions that need an account (signing in, opening my vouchers,
 * binding an invite code) first pass checkLogin, which toasts and opens LoginActivity for a
 * logged-out user; onRestart reloads once the user comes back logged in. Each sign-in info load
 * reloads the vouchers and preselects the first, so a successful sign-in binds that voucher unless
 * the user picked another, then reloads the sign-in info, which reloads the vouchers again.
 */
package com.telsario.literature.ui.mine.getwelfare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.InviteCodeMsg;
import com.telsario.literature.model.bean.SignedGift;
import com.telsario.literature.model.bean.SignedInfo;
import com.telsario.literature.model.bean.VoucherBean;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.voucher.VoucherActivity;
import com.telsario.literature.ui.signrule.SignRuleActivity;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.AdManager;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.BindInviteCodeActivity;

import java.util.List;

/**
 * Welfare: the seven-day sign-in calendar with its gifts, the sign-in (or make-up) button, the
 * vouchers of the card the next sign-in earns (the one picked is bound once signed in), the
 * invite code and the page's adverts. Logged-out users are sent to LoginActivity.
 */
public class WelfareActivity extends BaseActivity implements WelfareContract.View {

    /** The server's id of the sign-in rules. */
    private static final String SIGN_RULE_ID = "5";

    /**
     * Created at the end of initView; the click listeners only read it when clicked, by which time
     * it is set.
     */
    private WelfareContract.Presenter mPresenter;
    private TextView tvSignInfo;
    private LinearLayout llSignDays;
    private LinearLayout llSignGifts;
    private Button btSign;
    private RadioGroup rgVouchers;
    private TextView tvInviteInfo;
    private EditText etInviteCode;
    private LinearLayout llAdverts;
    /**
     * The voucher bound after a sign-in: reset to null by every showVouchers, then set to the
     * first voucher shown or to the one the user clicks.
     */
    private VoucherBean selectedVoucher;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WelfareActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welfare;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.welfare_title);
    }

    @Override
    protected void initView() {
        tvSignInfo = findViewById(R.id.tvSignInfo);
        llSignDays = findViewById(R.id.llSignDays);
        llSignGifts = findViewById(R.id.llSignGifts);
        btSign = findViewById(R.id.btSign);
        rgVouchers = findViewById(R.id.rgVouchers);
        tvInviteInfo = findViewById(R.id.tvInviteInfo);
        etInviteCode = findViewById(R.id.etInviteCode);
        llAdverts = findViewById(R.id.llAdverts);
        btSign.setOnClickListener(v -> {
            if (checkLogin()) {
                mPresenter.signIn();
            }
        });
        findViewById(R.id.btSignRule).setOnClickListener(v -> SignRuleActivity.start(this, SIGN_RULE_ID));
        findViewById(R.id.btMyVouchers).setOnClickListener(v -> {
            if (checkLogin()) {
                VoucherActivity.launch(this);
            }
        });
        findViewById(R.id.btBindInvite).setOnClickListener(v -> {
            if (checkLogin()) {
                // The code is trimmed; an empty field is passed on as an empty string.
                mPresenter.bindInviteCode(etInviteCode.getText().toString().trim());
            }
        });
        mPresenter = new WelfarePresenter(this);
    }

    @Override
    public void loadData() {
        // start runs for everyone; the invite info only for a logged-in user, and here checkLogin
        // also sends a logged-out visitor to LoginActivity as soon as the page loads.
        mPresenter.start();
        if (checkLogin()) {
            mPresenter.loadInviteInfo();
        }
    }

    /** Back from the login screen (or another page): reload for the user. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only when logged in, so returning from the login screen without logging in does not
        // reach loadData's checkLogin and reopen that screen.
        if (isLogin()) {
            loadData();
        }
    }

    private boolean checkLogin() {
        if (!isLogin()) {
            ToastUtils.showToast(context, "请先登录");
            LoginActivity.start(context);
            return false;
        }
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showSignedInfo(SignedInfo data) {
        tvSignInfo.setText(getString(R.string.welfare_signed_days, data.getSignedDays()));
        // Any status other than "yes", null included, counts as not yet signed. When signed, the
        // button offers a make-up sign-in only if the presenter reports both a make-up allowance
        // and a missed day; otherwise it reads as already signed.
        if (!"yes".equals(data.signInStatus)) {
            btSign.setText(R.string.welfare_sign);
        } else {
            btSign.setText(mPresenter.hasRetroActive() && mPresenter.hasMissedSign() ? R.string.welfare_retro_sign : R.string.welfare_signed);
        }
        // Runs after every sign-in info load, so the voucher list follows the latest sign-in
        // state.
        mPresenter.loadVouchers();
    }

    @Override
    public void showSignDays(List<String> data) {
        // Cleared first so a reload replaces the cells instead of adding to them.
        llSignDays.removeAllViews();
        for (String day : data) {
            addCell(llSignDays, day);
        }
    }

    @Override
    public void showSignedGifts(List<SignedGift> data) {
        llSignGifts.removeAllViews();
        for (SignedGift gift : data) {
            // Three cases: a signed gift shows the signed label with its day; an unsigned one with
            // no gift id gives an empty cell that still holds its column; any other shows the gift
            // label with its day.
            addCell(llSignGifts, gift.isSign ? getString(R.string.welfare_gift_signed, gift.day)
                    : TextUtils.isEmpty(gift.id) ? "" : getString(R.string.welfare_gift, gift.day));
        }
    }

    private void addCell(LinearLayout row, String text) {
        TextView cell = new TextView(this);
        cell.setText(text);
        // Width 0 with weight 1 gives every cell an equal share of its row, so day and gift cells
        // line up column by column when both lists have the same length.
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void showVouchers(List<VoucherBean> data) {
        rgVouchers.removeAllViews();
        // Reset before the null check, so a null list leaves nothing selected and no voucher is
        // bound after signing in.
        selectedVoucher = null;
        if (data == null) {
            return;
        }
        for (VoucherBean voucher : data) {
            RadioButton button = new RadioButton(this);
            button.setText(voucher.ticketName);
            button.setOnClickListener(v -> selectedVoucher = voucher);
            rgVouchers.addView(button);
            // The first voucher is checked and selected by default: for [A, B, C], A stays
            // selected until the user clicks B or C.
            if (selectedVoucher == null) {
                button.setChecked(true);
                selectedVoucher = voucher;
            }
        }
    }

    /** Signed in: the picked voucher is bound, then the calendar reloads. */
    @Override
    public void onSignSuccess() {
        ToastUtils.showToast(context, getString(R.string.welfare_sign_success));
        if (selectedVoucher != null) {
            // The fee is sent as its string form together with the voucher's ticketId.
            mPresenter.bindSignInTicket(String.valueOf(selectedVoucher.fee), selectedVoucher.ticketId);
        }
        // Runs whether or not a voucher was bound; through showSignedInfo it also reloads the
        // vouchers and resets the selection.
        mPresenter.loadSignedInfo();
    }

    @Override
    public void onBindSuccess() {
        ToastUtils.showToast(context, getString(R.string.welfare_voucher_bound));
    }

    @Override
    public void onBindFailure() {
        ToastUtils.showToast(context, getString(R.string.welfare_voucher_bind_failed));
    }

    @Override
    public void showInviteCode(InviteCodeMsg inviteCodeMsg) {
        // A null message leaves the previous invite text in place.
        if (inviteCodeMsg != null) {
            tvInviteInfo.setText(getString(R.string.welfare_invite_info, UserManager.getInstance().getUserInfo().userId, inviteCodeMsg.bindTicketFee));
        }
    }

    @Override
    public void showBindFee(String inviteCode, String fee) {
        BindInviteCodeActivity.start(getString(R.string.welfare_invite_reward_title), fee, getString(R.string.welfare_invite_reward_line1, inviteCode),
                getString(R.string.welfare_confirm), getString(R.string.welfare_invite_reward_line2), 0);
    }

    @Override
    public void showAdverts(List<Adverts> data) {
        llAdverts.removeAllViews();
        // A null list leaves the advert block empty.
        if (data == null) {
            return;
        }
        for (Adverts advert : data) {
            TextView view = new TextView(this);
            view.setText(advert.adTitle);
            view.setPadding(dp(12), dp(6), dp(12), dp(6));
            // Each view captures its own loop advert, so a click opens the advert it shows.
            view.setOnClickListener(v -> AdManager.openAdvert(this, advert));
            llAdverts.addView(view);
        }
    }
}
