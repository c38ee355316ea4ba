/*
 * Robolectric tests of the app's start and update paths. They cover LoadingActivity with its
 * permission prompt, version check, splash advert and retry view, then MainActivity, the stored
 * night mode, forced and optional updates, and a finished APK download handed to the installer.
 * Every test begins as a fresh install, with no version data kept, the splash advert due and a
 * fixed ANDROID_ID. Timed steps are driven by idling the main looper for set durations. Finished
 * screens are checked through the intents they started, which the tests build into the next
 * activity.
 */
package com.telsario.literature.ui.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.Adverts;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.ui.home.MainActivity;
import com.telsario.literature.utils.ApkDownloader;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.view.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The start (splash → home) and the app update. startReachesHome is also the README's start run:
 * it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used for settings, system services, broadcasts and its record
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        // as on a fresh install: no version check kept, the splash advert due
        AppSettings.getInstance().setVersionData(null);
        AppSettings.getInstance().putLong("ad_again_will", 0);
        // A fixed ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void startReachesHome() {
        // Unlike the later splash tests, this one grants no permissions, and the latest dialog is
        // the permission prompt. Confirming the prompt must leave a version check stored.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print("splash", splash.getWindow().getDecorView());
        Dialog prompt = ShadowDialog.getLatestDialog();
        print("permission prompt", prompt.getWindow().getDecorView());
        prompt.findViewById(R.id.btRequestOK).performClick();
        assertNotNull("the version check is kept", AppSettings.getInstance().getVersionData());

        // One second of looper time brings up the splash advert, and three more run out its
        // countdown so the splash finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print("splash advert", splash.getWindow().getDecorView());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent the splash started builds home, whose visible texts must include the three
        // seeded entries.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String shown = print("home", home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("星河渡口 · 新章上线") && shown.contains("【书单】") && shown.contains("青灯照雪"));
    }

    @Test
    public void theStoredNightModeIsAppliedAtStart() {
        AppSettings.getInstance().setNightMode(true);
        // Running the application's onCreate again repeats its start-up, which must apply the
        // stored night mode. Home's colorBackground then has a red part below 0x80, a dark
        // background.
        app.onCreate(); // the app starts again, as after a restart
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue background = new TypedValue();
        home.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(Integer.toHexString(background.data), Color.red(background.data) < 0x80);
    }

    @Test
    public void forcedUpdateShowsTheDialogAndCancelClosesTheApp() {
        grantPermissions();
        // With the running version set to 1.0.0, the first splash run stores a check with
        // updatestatus 1. The second run finds the FORCE_UPDATE dialog, and its cancel button
        // finishes the splash.
        ReaderApplication.version = "1.0.0";
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals("1", AppSettings.getInstance().getVersionData().version.updatestatus);

        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        UpdateDialog dialog = (UpdateDialog) splash.getSupportFragmentManager().findFragmentByTag("FORCE_UPDATE");
        dialog.getView().findViewById(R.id.btUpdateCancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void confirmingAnOptionalUpdateGoesOnToHome() {
        grantPermissions();
        // A kept updatestatus of 2 makes the splash show the OPTIONAL_UPDATE dialog. Confirming it
        // and idling five seconds must lead to MainActivity.
        keepVersionCheck("2");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        UpdateDialog dialog = (UpdateDialog) splash.getSupportFragmentManager().findFragmentByTag("OPTIONAL_UPDATE");
        dialog.getView().findViewById(R.id.btUpdateConfirm).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownUpdateStateGoesOnToHome() {
        grantPermissions();
        // Status 0 is neither of the two handled states, so no dialog holds the splash and it must
        // still go home.
        keepVersionCheck("0");
        // Trampoline runs computation-scheduler work on the calling thread as it is scheduled. The
        // handler is reset in finally so later tests get the normal scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline()); // the splash's timer at once
        try {
            LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(splash.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** Keeps a version check with the update state, as a former start would have. */
    private static void keepVersionCheck(String updateStatus) {
        VersonData data = new VersonData();
        data.version = new VersonData.Version();
        data.version.updatestatus = updateStatus;
        // The download url points at an APK path on the test server.
        data.version.download = TestSupport.server().baseUrl() + "download/reader-2.1.0.apk";
        AppSettings.getInstance().setVersionData(data);
    }

    @Test
    public void splashAdvertCountsDownAndATapOpensHome() {
        grantPermissions();
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.tvEndTime);
        if (skip.getVisibility() != View.VISIBLE) {
            // the advert shows a second after the start, at once when the requests took longer
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip label starts at 3. Tapping the advert image opens home with the Adverts object
        // under the advert extra.
        assertEquals("跳过 3", skip.getText().toString());

        splash.findViewById(R.id.ivLoading).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("雾港旧事 全本上架", ((Adverts) next.getSerializableExtra("advert")).adTitle);
    }

    @Test
    public void noNetworkAndNoClientIdShowsTheRetryView() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is set to null and the client id to "0", and the original network is
        // kept aside to restore before the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UserManager.getInstance().setCid("0");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewGroup retry = splash.findViewById(R.id.rLayoutNoNetWork);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("抱歉,你的应用初始化失败,请连接网络点击重试", ((TextView) retry.getChildAt(0)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry tap hides the view and brings up the permission prompt again. Confirming the
        // prompt must fetch a client id other than "0".
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btRequestOK).performClick();
        assertNotEquals("the retry gets the client id", "0", UserManager.getInstance().getCid());
    }

    @Test
    public void finishedApkDownloadOpensTheInstaller() throws Exception {
        // ApkDownloader stores its DownloadManager request id under the plato key. The shadow
        // request is marked successful before the completion broadcast is sent.
        ApkDownloader.download(TestSupport.server().baseUrl() + "download/reader-2.1.0.apk");
        long id = AppSettings.getInstance().getLong("plato");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The broadcast for that id must start an ACTION_VIEW for the APK mime type on a content:
        // uri that grants read permission.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private void grantPermissions() {
        // Grants storage and phone-state permissions before the splash starts, so these tests skip
        // the prompt that startReachesHome confirms.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Prints the screen's texts, one line per view, and returns them. */
    private static String print(String screen, View root) {
        StringBuilder shown = new StringBuilder();
        collect(root, shown);
        System.out.println("== " + screen + " ==\n" + shown);
        return shown.toString();
    }

    /**
     * Depth-first walk of the view tree. A hidden view is skipped along with all its children,
     * each TextView with text adds one indented line, and groups are visited in child order.
     */
    private static void collect(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
