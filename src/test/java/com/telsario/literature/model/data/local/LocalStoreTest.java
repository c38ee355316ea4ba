/*
 * Robolectric tests of the two local stores: BookDbManager's shelf books and read records, and
 * ChapterCacheManager's per-book chapter lists and saved chapters. Each test runs a full cycle of
 * save, read back, update and delete against the real database. The helpers build minimal Books
 * and Chapter beans with only their key fields set, and Books.chapterCode carries a label.
 */
package com.telsario.literature.model.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private static Books book(String id, String name) {
        Books books = new Books();
        books.bookId = id;
        books.chapterCode = name;
        return books;
    }

    private static Chapter chapter(String code, String name) {
        Chapter chapter = new Chapter();
        chapter.chapterCode = code;
        chapter.chapterName = name;
        return chapter;
    }

    @Test
    public void shelfAndReadRecordsAreSavedReadBackUpdatedAndDeleted() {
        BookDbManager db = BookDbManager.getInstance();
        db.saveBookDetail(book("1", "detail only"));
        assertFalse("a viewed book is not on the shelf", db.hasBook("1"));
        db.saveBook(book("1", "On the shelf"));
        db.saveBook(book("2", "Second"));
        assertTrue(db.hasBook("1"));
        assertEquals("On the shelf", db.getBook("1").chapterCode);
        db.saveBookDetail(book("1", "Renamed"));
        assertTrue("details keep the shelf flag", db.hasBook("1"));
        // Book 1 was saved three times, but only two rows are counted, so saves are keyed by
        // bookId.
        assertEquals(2, db.getLocalBooks().size());
        db.deleteBooks(Collections.singletonList("1"));
        assertFalse(db.hasBook("1"));
        assertEquals(1, db.getLocalBooks().size());

        BookReadRecord record = new BookReadRecord();
        record.bookId = "2";
        record.chapterCode = 3;
        // Saving the same bookId twice replaces the record: after chapter 3 and then 4 there is
        // one record, holding 4.
        db.saveReadRecords(Collections.singletonList(record));
        record.chapterCode = 4;
        db.saveReadRecords(Collections.singletonList(record));
        assertEquals("4", "" + db.getReadRecord("2").chapterCode);
        assertEquals(1, db.getAllReadRecords().size());
        db.deleteReadRecords(Collections.singletonList("2"));
        assertNull(db.getReadRecord("2"));
    }

    @Test
    public void chapterListIsCachedInOrderAndMergedWithChanges() {
        ChapterCacheManager cache = ChapterCacheManager.getInstance();
        assertTrue(cache.getChapterList("9").blockingFirst().isEmpty());
        // The chapters are given in the order 2, 1, 10. The reload expects One, Two, Ten, so the
        // cache orders by numeric code, not by insertion order or string order (string order would
        // put 10 before 2).
        cache.saveChapterList("9", "t1", Arrays.asList(chapter("2", "Two"), chapter("1", "One"), chapter("10", "Ten")));
        assertEquals("t1", cache.getLastRequestTime("9"));
        // updateChapterList merges: only chapter 2 is replaced, the other two stay, and the
        // request time moves to t2.
        cache.updateChapterList("9", "t2", Collections.singletonList(chapter("2", "Two revised")));
        List<Chapter> chapters = cache.reloadChapterList("9").blockingFirst();
        assertEquals(3, chapters.size());
        assertEquals("One", chapters.get(0).chapterName);
        assertEquals("Two revised", chapters.get(1).chapterName);
        assertEquals("Ten", chapters.get(2).chapterName);
        assertEquals("t2", cache.getLastRequestTime("9"));
        // saveChapterList replaces the whole list, so one chapter is left.
        cache.saveChapterList("9", "t3", Collections.singletonList(chapter("1", "Only")));
        assertEquals(1, cache.getChapterList("9").blockingFirst().size());

        // A saved read chapter can be fetched by book and chapter code, and its name appears among
        // the book's cached chapter names.
        cache.saveReadRecord("device", "9", "c5", "5", "Five");
        assertEquals("5", cache.getChapterCache("9", "5").toChapter().chapterCode);
        assertEquals(Collections.singletonList("Five"), cache.getCachedChapterNames("9"));
    }
}
