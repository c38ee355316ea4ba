/*
 * Robolectric tests of WelfareActivity's sign-in, make-up, voucher, invite-code and rules flows
 * against the TestSupport server. setUp calls server(), then syncRx(), then logs in a user whose
 * name carries a System.nanoTime suffix, so sign-ins from one test never show in another. Helpers
 * open the screen or click a view and then idle the main looper, so posted UI work has run before
 * texts, toasts or started Intents are read. An Intent taken by nextStarted is passed to
 * buildActivity to open and check the screen it targets.
 */
package com.telsario.literature.ui.mine.getwelfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.stub.TestSignIns;
import com.telsario.literature.ui.mine.login.LoginActivity;
import com.telsario.literature.ui.mine.voucher.VoucherActivity;
import com.telsario.literature.ui.signrule.SignRuleActivity;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.BindInviteCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WelfareActivityTest {

    @Before
    public void setUp() {
        // Only the side effect of server() is wanted here, before login uses it; the return value
        // is dropped.
        TestSupport.server();
        TestSupport.syncRx();
        TestSupport.login("welfare-" + System.nanoTime());
    }

    /**
     * setup() drives the activity through create, start and resume; idling afterwards runs the
     * tasks posted while the data loaded.
     */
    private static WelfareActivity open() {
        WelfareActivity activity = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the index-th child of a LinearLayout row as a TextView; for example, cell(llSignDays,
     * 6) is the seventh cell, "7天". It throws ClassCastException if that child is not a TextView.
     */
    private static String cell(Activity activity, int rowId, int index) {
        return ((TextView) ((LinearLayout) activity.findViewById(rowId)).getChildAt(index)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the Intent it returns from the application's queue, so each
     * call yields the next one, or null once none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A fresh user has signed 0 days and sees seven day cells and seven gift cells, two voucher
     * choices and one advert row.
     */
    @Test
    public void showsTheSeedActivitysDaysGiftsVouchersAndAdverts() {
        WelfareActivity activity = open();
        assertEquals("本月已签到0天", text(activity, R.id.tvSignInfo));
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.llSignDays)).getChildCount());
        assertEquals("1天", cell(activity, R.id.llSignDays, 0));
        assertEquals("7天", cell(activity, R.id.llSignDays, 6));
        assertEquals("第1天有礼", cell(activity, R.id.llSignGifts, 0));
        assertEquals("第7天有礼", cell(activity, R.id.llSignGifts, 6));
        RadioGroup vouchers = activity.findViewById(R.id.rgVouchers);
        assertEquals("10阅券", ((RadioButton) vouchers.getChildAt(0)).getText().toString());
        assertEquals("15阅券（3天）", ((RadioButton) vouchers.getChildAt(1)).getText().toString());
        assertEquals("邀请好友 各得阅券", cell(activity, R.id.llAdverts, 0));
        assertEquals("签到", text(activity, R.id.btSign));
    }

    /**
     * Driving the activity through pause, stop, restart, start and resume makes it reload; a
     * single advert row afterwards shows the reload replaces the adverts instead of appending to
     * them.
     */
    @Test
    public void comingBackReloadsWithoutRepeatingTheAdverts() {
        ActivityController<WelfareActivity> controller = Robolectric.buildActivity(WelfareActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((LinearLayout) controller.get().findViewById(R.id.llAdverts)).getChildCount());
    }

    @Test
    public void signingInMarksTodayAndBindsTheVoucherThenMakeUpsFillMissedDaysUntilRefused() {
        WelfareActivity activity = open();
        click(activity, R.id.btSign);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("本月已签到1天", text(activity, R.id.tvSignInfo));
        assertEquals("第1天已签", cell(activity, R.id.llSignGifts, 0));

        click(activity, R.id.btMyVouchers);
        // The Intent started by btMyVouchers opens VoucherActivity, whose first row must be the
        // voucher just earned.
        VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(cell(vouchers, R.id.llVouchers, 0).startsWith("10阅券（有效期至"));

        // the seed allows 3 make-ups a month, each for a missed day before today
        int makeUps = Math.min(3, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        // Worked example: on the 10th of a month makeUps is min(3, 9) = 3, on the 1st it is min(3,
        // 0) = 0 and the loop is skipped. After the i-th make-up the count reads 1 + i days.
        for (int i = 1; i <= makeUps; i++) {
            assertEquals("补签", text(activity, R.id.btSign));
            click(activity, R.id.btSign);
            assertEquals("本月已签到" + (1 + i) + "天", text(activity, R.id.tvSignInfo));
        }
        // Once no make-up is left the button reads 今日已签到, and a further click only brings the
        // failure toast.
        assertEquals("今日已签到", text(activity, R.id.btSign));
        click(activity, R.id.btSign);
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSignedDayIsLabelledWithItsOwnDay() {
        // A sign-in on another day is recorded on the server before the screen opens, so today's
        // sign-in raises the count to 2 and the gift cell at index 1 reads 第2天已签.
        TestSignIns.signAnotherDay(TestSupport.server(), UserManager.getInstance().getUserName());
        WelfareActivity activity = open();
        click(activity, R.id.btSign);
        assertEquals("本月已签到2天", text(activity, R.id.tvSignInfo));
        assertEquals("第2天已签", cell(activity, R.id.llSignGifts, 1));
    }

    @Test
    public void bindingAnInviteCodeShowsItsFeeAndAWrongCodeIsRefused() {
        // The first user's userId is kept as the invite code, read before login switches to a
        // second user.
        String inviterId = UserManager.getInstance().getUserInfo().userId;
        TestSupport.login("welfare-invited-" + System.nanoTime());
        WelfareActivity activity = open();
        // The invite info shows the current user's own userId.
        assertTrue(text(activity, R.id.tvInviteInfo).contains(UserManager.getInstance().getUserInfo().userId));

        ((EditText) activity.findViewById(R.id.etInviteCode)).setText("no-such-code");
        click(activity, R.id.btBindInvite);
        assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etInviteCode)).setText(inviterId);
        // A valid code starts BindInviteCodeActivity with the fee as the string extra "amount",
        // here "100".
        click(activity, R.id.btBindInvite);
        Intent reward = nextStarted();
        assertEquals(BindInviteCodeActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals("100", reward.getStringExtra("amount"));
    }

    @Test
    public void theRulesViewShowsTheSeedRule() {
        WelfareActivity activity = open();
        click(activity, R.id.btSignRule);
        SignRuleActivity rules = Robolectric.buildActivity(SignRuleActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(text(rules, R.id.tvRuleContent).startsWith("1. 每天可签到一次"));
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() {
        // Clearing the flag after setUp's login makes the screen treat the user as logged out: it
        // toasts and starts LoginActivity.
        ReaderApplication.isLogin = false;
        open();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
