package com.telsario.literature.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.telsario.literature.ReaderApplication;

import java.io.File;
import java.util.Locale;

public class ToastUtils {

    private static long lastActionTime;

    /** Off the main thread (a web page's JS bridge) the toast is posted to the main thread. */
    public static void showToast(Context context, String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(context, msg));
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /** Whether a network is connected; when not and showTip, says so in a toast. */
    public static boolean isNetworkConnected(boolean showTip) {
        ConnectivityManager manager = (ConnectivityManager) ReaderApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showTip) {
            showToast(ReaderApplication.context, "当前网络不可用，请检查网络情况！");
        }
        return connected;
    }

    /** false for an action within a second of the last allowed one (a double tap); record keeps this one's time. */
    public static boolean isActionAllowed(boolean record) {
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 1000) {
            return false;
        }
        if (record) {
            lastActionTime = now;
        }
        return true;
    }

    public static String getVersionName() {
        return ReaderApplication.version;
    }

    /** A size in bytes as megabytes, e.g. "1.50M". */
    public static String formatFileSize(String bytes) {
        return String.format(Locale.US, "%.2fM", Long.parseLong(bytes) / 1024f / 1024f);
    }

    /** Eleven digits starting with 1. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** The device's id (UCode of the version check). */
    public static String getUuid() {
        String id = Settings.Secure.getString(ReaderApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The version check's SecurityStr: the device id and time stamp signed with the app's secret. */
    public static String getSign(String uuid, String timestamp) {
        return DownloadRecorder.sign(uuid + "|" + timestamp + "|" + AppConfig.signKey);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** "chapter code / chapter total" as a percentage with two decimals, e.g. "12.50%". */
    public static String formatPercent(String code, int total) {
        if (total <= 0) {
            return "0.00%";
        }
        return String.format(Locale.US, "%.2f%%", Integer.parseInt(code) * 100f / total);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
