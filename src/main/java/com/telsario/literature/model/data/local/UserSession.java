/*
 * Persists the current user as JSON in row id 1 of BookDbManager's user table, so this class keeps
 * at most one saved user. saveUser replaces that row, getUser reads it back or returns null, and
 * clear deletes every row of the table.
 */
package com.telsario.literature.model.data.local;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.telsario.literature.model.bean.UserInfo;

/**
 * The logged-in user, kept as the one row of the database's user table.
 */
public class UserSession {

    private final Gson gson = new Gson();

    private static class SingletonHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UserInfo getUser() {
        // The id is passed as the text "1"; SQLite's integer affinity on the key column makes the
        // comparison match row 1.
        String json = BookDbManager.getInstance().queryString("SELECT json FROM user WHERE id = ?", "1");
        return json == null ? null : gson.fromJson(json, UserInfo.class);
    }

    /** Returns the row id, -1 when it was not written. */
    public long saveUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("json", gson.toJson(user));
        return BookDbManager.getInstance().getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear() {
        BookDbManager.getInstance().getWritableDatabase().delete("user", null, null);
    }
}
