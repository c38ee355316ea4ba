package com.telsario.literature.utils;

import android.app.Activity;
import android.support.v7.app.AppCompatDelegate;

import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.data.local.AppSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * Night and day mode: kept in AppSettings, applied to the app's AppCompat screens.
 */
public class ThemeUtils {

    public static boolean isNightMode() {
        return AppSettings.getInstance().isNightMode();
    }

    public static void applyNightMode(Activity activity) {
        applyMode(activity, true);
    }

    public static void applyDayMode(Activity activity) {
        applyMode(activity, false);
    }

    private static void applyMode(Activity activity, boolean night) {
        AppSettings.getInstance().setNightMode(night);
        applyStoredMode();
        activity.recreate();
        EventBus.getDefault().post(new AppEvents.NightChangeEvent());
    }

    /** Makes the app's screens take the stored mode (at start, and on each change). */
    public static void applyStoredMode() {
        AppCompatDelegate.setDefaultNightMode(isNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
