/*
 * Wraps the "settings" SharedPreferences in a lazily created singleton. init must run before any
 * setting is read or written, since prefs stays null until then and every accessor dereferences
 * it. init also copies the auto-buy flag into ReaderApplication.autoBuy, and setAutoPay keeps that
 * copy in step with the stored value. The version data and the cached book list are stored as Gson
 * JSON strings. Writes use apply, so they return before the value reaches disk.
 */
package com.telsario.literature.model.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.gsonData.VersonData;
import com.telsario.literature.utils.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings (SharedPreferences "settings"); init(Context) before first use.
 */
public class AppSettings {

    private static final String AUTO_BUY = "auto_buy";
    private static final String NIGHT_MODE = "night_mode";
    private static final String VERSION_DATA = "version_data";
    private static final String CACHED_BOOKS = "cached_books";

    /**
     * One Gson instance shared by the settings that are stored as JSON.
     */
    private final Gson gson = new Gson();
    private SharedPreferences prefs;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final AppSettings INSTANCE = new AppSettings();
    }

    public static AppSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // The application context is used so that the long-lived singleton holds no Activity.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Primes the static flag from the stored value, so code reading ReaderApplication.autoBuy
        // sees the saved choice from startup.
        ReaderApplication.autoBuy = isAutoBuy();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Whether the book is kept on this user's shelf in the local cache only (flag bookId_userName). */
    public boolean isSaved(String bookId) {
        // Example: book "42" with user name "u1" reads the key "42_u1", which defaults to false
        // when unset.
        return getBoolean(bookId + "_" + UserManager.getInstance().getUserName(), false);
    }

    public List<Books> getCachedBooks() {
        // A missing key falls back to "[]", which gives an empty list; the null check covers a
        // stored JSON "null".
        List<Books> books = gson.fromJson(prefs.getString(CACHED_BOOKS, "[]"), new TypeToken<List<Books>>() {
        }.getType());
        return books != null ? books : new ArrayList<Books>();
    }

    /** The auto-purchase switch: settings show it as auto-pay, the reader reads it as auto-buy. */
    public boolean isAutoBuy() {
        return getBoolean(AUTO_BUY, false);
    }

    public boolean isAutoPay() {
        return isAutoBuy();
    }

    public void setAutoPay(boolean autoPay) {
        putBoolean(AUTO_BUY, autoPay);
        // Both the stored value and the static copy change, so code reading
        // ReaderApplication.autoBuy sees the new setting without calling init again.
        ReaderApplication.autoBuy = autoPay;
    }

    public boolean isNightMode() {
        return getBoolean(NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        putBoolean(NIGHT_MODE, nightMode);
    }

    /** The reading preference: "1" boys' books, "2" girls' books, "0" none chosen. */
    public String getReadPreference() {
        return prefs.getString("read_preference", "0");
    }

    public void setReadPreference(String preference) {
        prefs.edit().putString("read_preference", preference).apply();
    }

    public VersonData getVersionData() {
        // Returns null when nothing has been stored, because Gson yields null for a null string.
        return gson.fromJson(prefs.getString(VERSION_DATA, null), VersonData.class);
    }

    public void setVersionData(VersonData data) {
        prefs.edit().putString(VERSION_DATA, gson.toJson(data)).apply();
    }

    public String getSpeaker() {
        return prefs.getString("speaker", "0");
    }

    public int getSpeedLevel() {
        // Falls back to speed level 5 when none has been saved.
        return prefs.getInt("speed_level", 5);
    }
}
