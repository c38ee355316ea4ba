/*
 * Robolectric tests for the settings screen and the two screens it opens, driving real views by
 * clicks and checking both the labels shown and the state left in AppSettings, UserManager,
 * ReaderApplication and on the test server. Each test starts from setUp, which calls the two
 * TestSupport helpers and signs a user in through MineTests before any activity is built. Every UI
 * step goes through open, click or next, and each of these idles the main looper afterwards so
 * that work posted to it has run before the assertions read the views. Screens launched from
 * settings are checked by their intent's class and then built from that same intent.
 */
package com.telsario.literature.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.ui.mine.MineTests;
import com.telsario.literature.ui.mine.setting.personalsetting.PersonalSettingActivity;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.ChooseSexActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The account that setUp signs in; tests use its userName and openId to sign in again or to
     * build server queries.
     */
    private UserInfo user;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        user = MineTests.login();
    }

    private SettingActivity open() {
        // Creates, starts and resumes a new SettingActivity; idling the looper afterwards lets
        // anything posted during setup finish before the caller reads views.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(View view) {
        // Clicks, then idles the main looper so the click's posted work has finished before the
        // next assertion.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started last. */
    private static <T extends android.app.Activity> T next(SettingActivity from, Class<T> type) {
        // Takes the intent that the settings screen fired last, fails unless it targets type, and
        // builds that activity from the same intent so its extras reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void showsTheCacheSizeAndTheVersionState() {
        // The version is set before opening because a screen's labels are read once it is built:
        // 1.6.0 shows the update label, and the second screen, built with 2.1.0, shows the
        // up-to-date label instead.
        ReaderApplication.version = "1.6.0";
        SettingActivity activity = open();

        assertEquals("0M", text(activity, R.id.tvCachecount));
        assertEquals("1.6.0", text(activity, R.id.tvVersion));
        assertEquals("更新", text(activity, R.id.tvUpdate));

        ReaderApplication.version = "2.1.0";
        assertEquals("已是最新版本", text(open(), R.id.tvUpdate));
    }

    @Test
    public void clearingTheCacheShows0M() {
        SettingActivity activity = open();
        ((TextView) activity.findViewById(R.id.tvCachecount)).setText("1.50M");
        // A nonzero size is written into the label first, so the 0M checked below can only come
        // from the clear; the row opens a confirm dialog whose OK button does the clearing.
        click(activity.findViewById(R.id.rlEmptyCache));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btCleanOK));

        assertEquals("0M", text(activity, R.id.tvCachecount));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAutoBuySwitchChangesTheFlagTheReaderReads() {
        SettingActivity activity = open();
        // The flag's starting value is read rather than assumed, and two clicks bring it back, so
        // the test passes from either state and leaves the setting as it found it.
        boolean before = AppSettings.getInstance().isAutoBuy();
        click(activity.findViewById(R.id.ivAutoPay));
        assertEquals(!before, AppSettings.getInstance().isAutoBuy());
        click(activity.findViewById(R.id.ivAutoPay));
        assertEquals(before, AppSettings.getInstance().isAutoBuy());
    }

    @Test
    public void logOutClearsTheUser() {
        SettingActivity activity = open();
        // The logout button is visible only because setUp signed a user in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btExitLogin).getVisibility());
        click(activity.findViewById(R.id.btExitLogin));

        assertFalse(ReaderApplication.isLogin);
        // After logout UserManager no longer reports the setUp user's name, and the screen is
        // closing.
        assertFalse(user.userName.equals(UserManager.getInstance().getUserName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoginWhileOpenShowsTheAccountsBoundPhone() throws Exception {
        SettingActivity activity = open();
        // The visible bind hint shows that the account had no phone when the screen opened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvIsBind).getVisibility());

        // Builds an 11-digit number: 138 followed by the random value zero-padded to eight digits,
        // so 4211 gives 13800004211.
        String phone = "138" + String.format("%08d", new java.util.Random().nextInt(100000000));
        MineTests.bindPhone(user, phone);
        // The phone is bound on the server and the user signs in again; only the posted
        // LoginSuccessEvent makes the already open screen refresh, after which the hint is gone
        // and the shown number matches UserManager.
        TestSupport.login(user.openId);
        EventBus.getDefault().post(new AppEvents.LoginSuccessEvent(AppEvents.TYPE_LOGIN));

        assertEquals(View.GONE, activity.findViewById(R.id.tvIsBind).getVisibility());
        assertEquals(UserManager.getInstance().getUserPhone(), text(activity, R.id.tvBindNumber));
    }

    @Test
    public void personalSettingsChangeTheNicknameOnTheServer() throws Exception {
        SettingActivity settings = open();
        click(settings.findViewById(R.id.rlPersonalSetting));
        PersonalSettingActivity activity = next(settings, PersonalSettingActivity.class);

        // Adding the user name makes the nickname specific to this account, so finding it on this
        // user's detail page ties it to this save.
        String nickName = "新昵称" + user.userName;
        ((EditText) activity.findViewById(R.id.etNickName)).setText(nickName);
        click(activity.findViewById(R.id.tvSaveNickName));

        // The new nickname must reach both the server's detail page for the user and the locally
        // held UserInfo.
        assertTrue(MineTests.get("User/I/Detail.aspx?UN=" + user.userName).contains(nickName));
        assertEquals(nickName, UserManager.getInstance().getUserInfo().nickName);
    }

    @Test
    public void sexAndIntroductionReadBackAfterANewSignIn() {
        SettingActivity settings = open();
        click(settings.findViewById(R.id.rlPersonalSetting));
        PersonalSettingActivity activity = next(settings, PersonalSettingActivity.class);
        ((RadioGroup) activity.findViewById(R.id.rgSex)).check(R.id.rbFemale);
        ((EditText) activity.findViewById(R.id.etIntroduce)).setText("爱读武侠");
        click(activity.findViewById(R.id.tvSaveIntroduce));

        // Signing in again and building new settings and personal screens means the sex and
        // introduction checked below come back from the account, not from the views that were
        // edited.
        TestSupport.login(user.openId);
        settings = open();
        click(settings.findViewById(R.id.rlPersonalSetting));
        activity = next(settings, PersonalSettingActivity.class);
        assertEquals(R.id.rbFemale, ((RadioGroup) activity.findViewById(R.id.rgSex)).getCheckedRadioButtonId());
        assertEquals("爱读武侠", ((EditText) activity.findViewById(R.id.etIntroduce)).getText().toString());
    }

    @Test
    public void theReadingPreferenceIsKept() {
        SettingActivity settings = open();
        click(settings.findViewById(R.id.rlReadSet));
        // The reading-preference row opens ChooseSexActivity; tapping the girl option stores
        // preference "2" and closes that screen.
        ChooseSexActivity activity = next(settings, ChooseSexActivity.class);
        click(activity.findViewById(R.id.tvGirl));

        assertEquals("2", AppSettings.getInstance().getReadPreference());
        assertTrue(activity.isFinishing());
        // Opening it again from the same settings screen shows the stored choice as selected.
        click(settings.findViewById(R.id.rlReadSet));
        assertTrue(next(settings, ChooseSexActivity.class).findViewById(R.id.tvGirl).isSelected());
    }
}
