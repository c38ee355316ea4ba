/*
 * Stores two kinds of chapter data in BookDbManager's database. A book's catalogue goes in the
 * chapters table, with its last request time in chapter_lists, and chapters kept for reading go in
 * chapter_cache. Catalogue reads come back as an Observable that queries only on subscription, so
 * the thread that runs the query depends on the subscriber's scheduler. saveChapterList clears a
 * book's catalogue before merging, while updateChapterList only adds or replaces rows. Chapter
 * rows are Gson JSON keyed by novel id and chapter code.
 */
package com.telsario.literature.model.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The cached catalogue of each book (with the time of its last request) and the chapters whose
 * text is stored on the device, in BookDbManager's database.
 */
public class ChapterCacheManager {

    private final Gson gson = new Gson();

    private static class SingletonHolder {
        private static final ChapterCacheManager INSTANCE = new ChapterCacheManager();
    }

    public static ChapterCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SQLiteDatabase db() {
        // Always returns the writable handle, which is also used for reads; SQLiteOpenHelper
        // caches the opened database.
        return BookDbManager.getInstance().getWritableDatabase();
    }

    /** The cached catalogue in chapter order; an empty list when nothing is cached. */
    public Observable<List<Chapter>> getChapterList(final String novelId) {
        // fromCallable defers the query until subscription, and an exception thrown by the query
        // reaches onError.
        return Observable.fromCallable(new Callable<List<Chapter>>() {
            @Override
            public List<Chapter> call() {
                return queryChapters(novelId);
            }
        });
    }

    public Observable<List<Chapter>> reloadChapterList(String novelId) {
        return getChapterList(novelId);
    }

    public String getLastRequestTime(String novelId) {
        String time = BookDbManager.getInstance().queryString("SELECT request_time FROM chapter_lists WHERE novel_id = ?", novelId);
        // Returns an empty string, not null, when the book's catalogue was never requested.
        return time == null ? "" : time;
    }

    /** Replaces the cached catalogue. */
    public void saveChapterList(String novelId, String requestTime, List<Chapter> chapters) {
        // Deleting first drops chapters that are absent from the new list, which the merge alone
        // would keep.
        db().delete("chapters", "novel_id = ?", new String[]{novelId});
        updateChapterList(novelId, requestTime, chapters);
    }

    /** Merges changed chapters into the cached catalogue. */
    public void updateChapterList(String novelId, String requestTime, List<Chapter> chapters) {
        SQLiteDatabase db = db();
        // One transaction keeps the chapter rows and the request time together. If any insert
        // throws, endTransaction runs without setTransactionSuccessful and rolls all of it back.
        db.beginTransaction();
        try {
            for (Chapter chapter : chapters) {
                ContentValues values = new ContentValues();
                values.put("novel_id", novelId);
                values.put("code", chapter.chapterCode);
                values.put("json", gson.toJson(chapter));
                // Replace is keyed on (novel_id, code), so a chapter with the same code overwrites
                // the old row.
                db.insertWithOnConflict("chapters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            ContentValues values = new ContentValues();
            values.put("novel_id", novelId);
            values.put("request_time", requestTime);
            // Stores the request time so that getLastRequestTime can return it later.
            db.insertWithOnConflict("chapter_lists", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Keeps a readable chapter whose text is stored on the device. */
    public void saveChapter(String novelId, Chapter chapter) {
        ContentValues values = new ContentValues();
        values.put("novel_id", novelId);
        values.put("code", chapter.chapterCode);
        values.put("json", gson.toJson(chapter));
        // Replace: a newer copy of the same chapter overwrites any earlier row, including one
        // written by saveReadRecord.
        db().insertWithOnConflict("chapter_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Records a chapter whose text was saved for this user or device, unless it is known already. */
    public void saveReadRecord(String userId, String novelId, String chapterId, String chapterCode, String chapterName) {
        JsonObject json = new JsonObject();
        json.addProperty("chapterId", chapterId);
        json.addProperty("chapterCode", chapterCode);
        json.addProperty("chapterName", chapterName);
        json.addProperty("isRead", "yes");
        json.addProperty("userId", userId);
        ContentValues values = new ContentValues();
        values.put("novel_id", novelId);
        values.put("code", chapterCode);
        values.put("json", json.toString());
        // IGNORE keeps any existing row, so a full chapter saved by saveChapter is not overwritten
        // by this lighter record. An existing record also keeps its first user id.
        db().insertWithOnConflict("chapter_cache", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ChapterCache getChapterCache(String novelId, String chapterCode) {
        String json = BookDbManager.getInstance().queryString("SELECT json FROM chapter_cache WHERE novel_id = ? AND code = ?", novelId, chapterCode);
        // Returns null when no row exists for this novel and chapter code.
        return json == null ? null : gson.fromJson(json, ChapterCache.class);
    }

    /** The names of the chapters whose text is stored on the device. */
    public List<String> getCachedChapterNames(String novelId) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT json FROM chapter_cache WHERE novel_id = ?", new String[]{novelId})) {
            while (cursor.moveToNext()) {
                // Rows written by saveReadRecord also carry a chapterName, so they are counted
                // here too.
                names.add(gson.fromJson(cursor.getString(0), Chapter.class).chapterName);
            }
        }
        return names;
    }

    private List<Chapter> queryChapters(String novelId) {
        List<Chapter> chapters = new ArrayList<>();
        // Codes are stored as text, so the cast gives numeric order. For example, "10" sorts after
        // "9" rather than before "2".
        try (Cursor cursor = db().rawQuery("SELECT json FROM chapters WHERE novel_id = ? ORDER BY CAST(code AS INTEGER)", new String[]{novelId})) {
            while (cursor.moveToNext()) {
                chapters.add(gson.fromJson(cursor.getString(0), Chapter.class));
            }
        }
        return chapters;
    }
}
