/*
 * Robolectric tests of LoginActivity's WeChat and QQ sign-in. setUp clears the saved user, marks
 * the app logged out, registers a LoginEvents subscriber on the default EventBus and opens a login
 * screen; tearDown destroys the latest screen and unregisters the subscriber. A WeChat reply is
 * produced by WechatApp.answerAuth and delivered by opening WXEntryActivity with the Intent it
 * starts, while a QQ reply comes from QqSignIn.answer. Checks read ReaderApplication.isLogin, the
 * saved UserInfo, the event types collected, toasts, the gift dialog and whether the screen
 * finishes.
 */
package com.telsario.literature.ui.mine.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.ibook.wxapi.WXEntryActivity;
import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.signin.QqSignIn;
import com.telsario.literature.signin.WechatApp;
import com.telsario.literature.ui.home.MainActivity;
import com.telsario.literature.utils.manager.UserManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    public static class LoginEvents {
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void onLogin(AppEvents.LoginSuccessEvent event) {
            types.add(event.getType());
        }
    }

    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty list.
     */
    private final LoginEvents events = new LoginEvents();
    private Application app;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().clearUser();
        ReaderApplication.isLogin = false;
        // Registering before openLogin catches events posted while the screen starts.
        EventBus.getDefault().register(events);
        openLogin();
    }

    @After
    public void tearDown() {
        // controller holds only the latest screen opened, since openLogin replaces it.
        controller.destroy();
        EventBus.getDefault().unregister(events);
    }

    private void openLogin() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /** Taps the WeChat button, then WeChat answers through WXEntryActivity. */
    private void wechatAnswers(int errCode, String code) {
        login.findViewById(R.id.btWechat).performClick();
        // answerAuth must report that it delivered the reply; the Intent it starts is checked by
        // class-name string to target WXEntryActivity, and building that activity hands the reply
        // to the login flow.
        assertTrue(WechatApp.answerAuth(app, errCode, code));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telsario.ibook.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog giftDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an AlertDialog that is still showing, so a gift
        // dismissed earlier doesn't count.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void wechatLoginLogsInSavesTheUserAndHomeShowsThem() {
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-wechat-login");

        UserInfo user = UserManager.getInstance().getUserInfo();
        assertTrue(ReaderApplication.isLogin);
        assertFalse(user.userName.isEmpty());
        assertEquals("wechat", user.platForm);
        assertTrue(user.nickName.startsWith("微信读者"));
        assertTrue(events.types.contains(AppEvents.TYPE_LOGIN));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // A MainActivity built after login must show, among the direct children of llEntries, a
        // TextView that starts with the user's nickname.
        ViewGroup entries = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.llEntries);
        boolean shown = false;
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // The |= keeps shown true once any entry has matched.
            shown |= entry instanceof TextView && ((TextView) entry).getText().toString().startsWith(user.nickName);
        }
        assertTrue("home shows the logged-in user", shown);
    }

    @Test
    public void firstLoginShowsTheGiftAndALaterOneJustCloses() {
        // Both logins use the same code: the first shows the gift and its positive button finishes
        // the screen; the second finishes at once with no gift showing.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-wechat-gift");

        AlertDialog gift = giftDialog();
        assertNotNull(gift);
        assertEquals("首次登录赠送100书券，绑定手机再送200书券",
                ((TextView) gift.findViewById(android.R.id.message)).getText().toString());
        gift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());

        // The first screen is destroyed before openLogin replaces controller and login.
        controller.destroy();
        openLogin();
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-wechat-gift");
        assertTrue(login.isFinishing());
        assertNull(giftDialog());
    }

    @Test
    public void aRefusedWechatAnswerShowsTheFailureAndStaysLoggedOut() {
        // A denied reply with a null code gives the failure toast, leaves the user logged out,
        // posts no event and keeps the screen open.
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);

        assertEquals("登陆失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ReaderApplication.isLogin);
        assertTrue(events.types.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void leavingWhileTheIconLoadsStillLogsIn() {
        List<Runnable> io = new ArrayList<>();
        // Each io task is queued in the list instead of running, so the test decides when each one
        // runs. The handler stays set once this test ends.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io::add));
        String openId = "icon-" + System.nanoTime();
        TestSupport.login(openId); // an earlier login, so this one brings no gift
        ActivityController<LoginActivity> leaving = Robolectric.buildActivity(LoginActivity.class).setup();
        ((LoginPresenter) leaving.get().getPresenter()).loginWithPlatform("wechat", openId, "token", "", openId);
        io.remove(0).run(); // the login answers and the icon starts loading
        // The screen is destroyed mid-flow; the loop then runs the queued tasks in order,
        // including any that running a task adds, until none remain.
        leaving.destroy();
        while (!io.isEmpty()) {
            io.remove(0).run();
        }
        ShadowLooper.idleMainLooper();

        assertTrue(ReaderApplication.isLogin);
        assertTrue(events.types.contains(AppEvents.TYPE_LOGIN));
    }

    @Test
    public void qqLoginWithAUnionIdRegistersAndLogsIn() {
        // The QQ reply carries an openid, a token, a nickname and an icon URL on the server; the
        // user is saved with platform "qq", that nickname and a unionId starting with "UID_".
        login.findViewById(R.id.btQq).performClick();
        QqSignIn.answer("QQOPENID0001", "qq-token-0001", "QQ读者", TestSupport.server().baseUrl() + "images/qq/1.png");
        ShadowLooper.idleMainLooper();

        UserInfo user = UserManager.getInstance().getUserInfo();
        assertTrue(ReaderApplication.isLogin);
        assertEquals("qq", user.platForm);
        assertEquals("QQ读者", user.nickName);
        assertTrue(user.unionId.startsWith("UID_"));
        assertTrue(events.types.contains(AppEvents.TYPE_LOGIN));
    }
}
