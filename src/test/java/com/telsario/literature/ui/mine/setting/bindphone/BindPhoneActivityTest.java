/*
 * Robolectric tests for binding a phone number: sending a verification code, the countdown that
 * follows, binding with a right or a wrong code, and claiming the bind gift. setUp signs in a new
 * user, picks a random phone number and routes RxJava's computation scheduler to a TestScheduler,
 * so the countdown moves only when a test advances clock; tearDown removes that handler. The code
 * that the activity requests is read back from the test server, so the binding tests can type it
 * in.
 */
package com.telsario.literature.ui.mine.setting.bindphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.ui.mine.MineTests;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.BindInviteCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    private UserInfo user;
    private String phone;
    /**
     * Virtual time for timers on the computation scheduler; nothing scheduled there runs until
     * advanceTimeBy moves it past that timer's due time.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        user = MineTests.login();
        // Eleven digits: 139 followed by the random value zero-padded to eight, so 507 gives
        // 13900000507.
        phone = "139" + String.format("%08d", new java.util.Random().nextInt(100000000));
    }

    @After
    public void tearDown() {
        // Null restores RxJava's default computation scheduler for tests that run later in the
        // same JVM.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    private BindPhoneActivity open() {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView text(BindPhoneActivity activity, int id) {
        return activity.findViewById(id);
    }

    private BindPhoneActivity sendCode() {
        // The first step shared by three tests: open the screen, type phone and tap the get-code
        // button.
        BindPhoneActivity activity = open();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        click(activity.findViewById(R.id.tvGetVcode));
        return activity;
    }

    private static void assertRewardPageOpened() {
        // Reads the next started intent from the application's shadow and fails unless it targets
        // BindInviteCodeActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BindInviteCodeActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void sendsTheCodeAndCountsDown() {
        BindPhoneActivity activity = sendCode();

        assertNotNull(TestSupport.server().smsCode(phone));
        // While a code is pending the number field is disabled and the button can't be clicked.
        assertFalse(activity.findViewById(R.id.etPhone).isEnabled());
        assertFalse(activity.findViewById(R.id.tvGetVcode).isClickable());
        // After 1 virtual second the button reads 60秒; after 59 more, 60 in all, it returns to the
        // get-code text and both controls are enabled again.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(activity, R.id.tvGetVcode).getText().toString());
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(activity, R.id.tvGetVcode).getText().toString());
        assertTrue(activity.findViewById(R.id.tvGetVcode).isClickable());
        assertTrue(activity.findViewById(R.id.etPhone).isEnabled());
    }

    @Test
    public void bindsWithTheCodeTheServerSentAndShowsTheReward() {
        BindPhoneActivity activity = sendCode();
        ((EditText) activity.findViewById(R.id.etPutVCode)).setText(TestSupport.server().smsCode(phone));
        // The code entered is the one the server recorded for this phone.
        click(activity.findViewById(R.id.tvBindPhone));

        assertRewardPageOpened();
        // The stored phone is masked as its first three and last four digits around four
        // asterisks, so 13900000507 becomes 139****0507.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), UserManager.getInstance().getUserPhone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheFailureText() {
        BindPhoneActivity activity = sendCode();
        // Picks a six-digit code that is certain to differ from the one the server sent.
        String wrong = "000000".equals(TestSupport.server().smsCode(phone)) ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.etPutVCode)).setText(wrong);
        click(activity.findViewById(R.id.tvBindPhone));

        // A wrong code shows the failure text and the screen stays open.
        assertEquals(View.VISIBLE, text(activity, R.id.tvFailContext).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void claimingTheGiftMarksItClaimed() throws Exception {
        // The phone is bound on the server and also set on the local user before the screen opens,
        // so the screen starts in the bound state with the claim button shown.
        MineTests.bindPhone(user, phone);
        user.userPhone = phone;
        UserManager.getInstance().setUserInfo(user);

        BindPhoneActivity activity = open();
        assertEquals(View.VISIBLE, text(activity, R.id.tvGiveGet).getVisibility());
        click(activity.findViewById(R.id.tvGiveGet));

        assertRewardPageOpened();
        assertEquals(View.VISIBLE, text(activity, R.id.tvGiveReceived).getVisibility());
        // Claiming opens the reward page, shows the received label and sets getAwardStatus to 1 on
        // the stored user.
        assertEquals(1, UserManager.getInstance().getUserInfo().getAwardStatus);
    }
}
