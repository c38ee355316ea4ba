/*
 * Wraps android Log: debug, d and print write only while AppConfig.DEBUG is true, while info and e
 * always write.
 */
package com.telsario.literature.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log: debug lines only when AppConfig.DEBUG is on.
 */
public class AppLog {

    private static final String TAG = "literature";

    public static void debug(String format, Object... args) {
        if (AppConfig.DEBUG) {
            // With a % in it, format is applied to the args; without one, the args are appended
            // with spaces, e.g. debug("page", 2, 5) logs "page 2 5".
            Log.d(TAG, format.contains("%") ? String.format(format, args) : format + " " + TextUtils.join(" ", args));
        }
    }

    public static void d(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }
}
