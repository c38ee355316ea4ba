package com.telsario.literature;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telsario.literature.model.facade.AppInitializer;

/**
 * The application: holds the values every request sends as headers and the app-wide state.
 */
public class ReaderApplication extends Application {

    public static ReaderApplication instance;
    public static Context context;

    /** Client id the server assigned; "0" until one is known. */
    public static String clientId = "0";
    public static String channelId = "1";
    public static String tel = "";
    public static String version = "";
    public static String userAgent = "";
    public static String templateChannelId = "";
    public static String templateParam = "1";
    public static String commonParam = "1";
    public static boolean isLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Fresco.initialize(this);
        AppInitializer.getInstance().init(this);
        tel = Build.MODEL == null ? "" : Build.MODEL;
        userAgent = "Android " + Build.VERSION.RELEASE;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        if (version == null) {
            version = "";
        }
    }
}
