/*
 * Owns the app's single SQLite file, literature.db, as a singleton built with
 * ReaderApplication.context, so that context must be set before the first getInstance call. The
 * books table holds both shelf entries and detail-only rows, told apart by its shelf flag, with a
 * separate read flag. The other tables hold read records, update checks, search keywords, the user
 * row, chapters and bookmarks. Most rows store a Gson-serialized bean in a json column.
 * queryString is the shared one-value lookup, and ChapterCacheManager, UserSession and BookApi use
 * it too.
 */
package com.telsario.literature.model.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.BooksMarkLocal;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.UpdateCheck;
import com.telsario.literature.utils.ChapterStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the shelf and cached book details, read records, update checks,
 * search keywords, the logged-in user and the chapter cache. Rows keep their bean as Gson JSON.
 */
public class BookDbManager extends SQLiteOpenHelper {

    private final Gson gson = new Gson();

    private BookDbManager(Context context) {
        // Schema version 1; onUpgrade runs only when this number rises.
        super(context, "literature.db", null, 1);
    }

    private static class SingletonHolder {
        private static final BookDbManager INSTANCE = new BookDbManager(ReaderApplication.context);
    }

    public static BookDbManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Shelf membership and read state are flags on the same row as the details, so one book id
        // has one row however it was saved.
        db.execSQL("CREATE TABLE books (id TEXT PRIMARY KEY, json TEXT, shelf INTEGER DEFAULT 0, read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE read_records (id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE update_checks (id TEXT PRIMARY KEY, json TEXT)");
        // The word itself is the key, so saving a known word only refreshes its time.
        db.execSQL("CREATE TABLE keywords (word TEXT PRIMARY KEY, time INTEGER)");
        // UserSession reads and writes only id 1 of this table.
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, json TEXT)");
        // chapters holds a book's catalogue and chapter_cache the chapters kept for reading; both
        // are keyed by novel id and chapter code.
        db.execSQL("CREATE TABLE chapters (novel_id TEXT, code TEXT, json TEXT, PRIMARY KEY (novel_id, code))");
        db.execSQL("CREATE TABLE chapter_cache (novel_id TEXT, code TEXT, json TEXT, PRIMARY KEY (novel_id, code))");
        db.execSQL("CREATE TABLE chapter_lists (novel_id TEXT PRIMARY KEY, request_time TEXT)");
        // This table has no primary key, so each addBookmark call adds a new row, even for the
        // same chapter.
        db.execSQL("CREATE TABLE bookmarks (novel_id TEXT, time INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ==================== Books: shelf and details ====================

    /** Puts the book on the shelf. */
    public void saveBook(Books books) {
        ContentValues values = new ContentValues();
        values.put("id", books.bookId);
        values.put("json", gson.toJson(books));
        values.put("shelf", 1);
        // Carries the existing read flag over, because CONFLICT_REPLACE deletes the old row and
        // the new row would otherwise fall back to read 0.
        values.put("read", isBookRead(books.bookId) ? 1 : 0);
        // Replace turns an existing detail-only row into a shelf row that holds the new JSON.
        getWritableDatabase().insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveBookList(List<Books> list) {
        // A null list is ignored; each book costs one read-flag lookup plus one insert.
        if (list != null) {
            for (Books books : list) {
                saveBook(books);
            }
        }
    }

    /** Keeps the book's details without changing whether it is on the shelf. */
    public void saveBookDetail(Books books) {
        if (books == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(books));
        // Updating first keeps the shelf and read flags. A new row is inserted only when no row
        // matched, and it takes the column defaults shelf 0 and read 0.
        if (getWritableDatabase().update("books", values, "id = ?", new String[]{books.bookId}) == 0) {
            values.put("id", books.bookId);
            getWritableDatabase().insert("books", null, values);
        }
    }

    public void saveChapterProgress(String bookId, Books books, int position, String chapterCode) {
        // Mutates the Books that is passed in, so the caller's object also carries the new id,
        // position and chapter code.
        books.bookId = bookId;
        books.readPosition = position;
        books.chapterCode = chapterCode;
        saveBookDetail(books);
    }

    public Books getBook(String bookId) {
        String json = queryString("SELECT json FROM books WHERE id = ?", bookId);
        // Returns null when the book has no row, whether or not it is on the shelf.
        return json == null ? null : gson.fromJson(json, Books.class);
    }

    /** Whether the book is on the shelf. */
    public boolean hasBook(String bookId) {
        // A detail-only row (shelf 0) counts as absent here.
        return queryString("SELECT id FROM books WHERE id = ? AND shelf = 1", bookId) != null;
    }

    public List<Books> getLocalBooks() {
        List<Books> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when a row fails to parse.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM books WHERE shelf = 1", null)) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), Books.class));
            }
        }
        return list;
    }

    public void deleteBook(String bookId) {
        // Removes the whole row, including its details and read flag, not just the shelf flag.
        getWritableDatabase().delete("books", "id = ?", new String[]{bookId});
    }

    public void deleteBooks(List<String> bookIds) {
        for (String bookId : bookIds) {
            deleteBook(bookId);
        }
    }

    public void removeBookLocally(String bookId) {
        deleteBook(bookId);
    }

    public void markBookRead(String bookId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Only updates an existing row; a book with no row stays unmarked.
        getWritableDatabase().update("books", values, "id = ?", new String[]{bookId});
    }

    public boolean isBookRead(String bookId) {
        return queryString("SELECT id FROM books WHERE id = ? AND read = 1", bookId) != null;
    }

    // ==================== Read records ====================

    public void saveReadRecords(List<BookReadRecord> list) {
        // Keyed by book id, so a later record for the same book replaces the earlier one.
        for (BookReadRecord record : list) {
            ContentValues values = new ContentValues();
            values.put("id", record.bookId);
            values.put("json", gson.toJson(record));
            getWritableDatabase().insertWithOnConflict("read_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public BookReadRecord getReadRecord(String bookId) {
        String json = queryString("SELECT json FROM read_records WHERE id = ?", bookId);
        return json == null ? null : gson.fromJson(json, BookReadRecord.class);
    }

    public List<BookReadRecord> getAllReadRecords() {
        List<BookReadRecord> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM read_records", null)) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), BookReadRecord.class));
            }
        }
        return list;
    }

    /** Deletes the read records of these books. */
    public void deleteReadRecords(List<String> bookIds) {
        for (String bookId : bookIds) {
            getWritableDatabase().delete("read_records", "id = ?", new String[]{bookId});
        }
    }

    public void clearReadRecords() {
        // A null where-clause deletes every row.
        getWritableDatabase().delete("read_records", null, null);
    }

    // ==================== Bookmarks ====================

    /** Bookmarks the chapter open in the reader (ChapterStore.currentChapterCode), made at time. */
    public void addBookmark(Long time) {
        // Reads the reader's shared state. Nothing is saved unless the current chapter code maps
        // to a chapter in ChapterStore.chapterMap.
        Chapter chapter = ChapterStore.chapterMap.get(ChapterStore.currentChapterCode);
        if (chapter == null) {
            return;
        }
        BooksMarkLocal mark = new BooksMarkLocal();
        mark.chapterCode = chapter.chapterCode;
        mark.chapterName = chapter.chapterName;
        ContentValues values = new ContentValues();
        values.put("novel_id", chapter.novelId);
        // The time column is what getBookmarks sorts on to list bookmarks newest first.
        values.put("time", time);
        values.put("json", gson.toJson(mark));
        getWritableDatabase().insert("bookmarks", null, values);
    }

    /** The book's bookmarks, newest first. */
    public List<BooksMarkLocal> getBookmarks(String novelId) {
        List<BooksMarkLocal> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM bookmarks WHERE novel_id = ? ORDER BY time DESC", new String[]{novelId})) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), BooksMarkLocal.class));
            }
        }
        return list;
    }

    // ==================== Update checks and keywords ====================

    public void saveUpdateChecks(List<UpdateCheck> list) {
        for (UpdateCheck check : list) {
            ContentValues values = new ContentValues();
            values.put("id", check.novelId);
            values.put("json", gson.toJson(check));
            // Keyed by novel id, so a newer check replaces the older one for that book.
            getWritableDatabase().insertWithOnConflict("update_checks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void saveKeyword(String word) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        // Saving an existing word replaces its row with the current time, which moves the word to
        // the top of the search history.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("keywords", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearKeywords() {
        getWritableDatabase().delete("keywords", null, null);
    }

    /**
     * Package-private helper: runs the query and returns the first column of the first row, or
     * null when no row matches; the cursor is closed either way.
     */
    String queryString(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
