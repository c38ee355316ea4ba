/*
 * Robolectric test of the chapter list for book 1002. It checks that the list shows fifteen
 * chapters and the total line, then taps the sort button twice. A tap on a row must start
 * ReadActivity with that row's chapter code and finish the list. The main looper is idled after
 * each tap, both here and in tearDown, so the next tap is taken.
 */
package com.telsario.literature.ui.bookdetail.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telsario.literature.TestSupport;
import com.telsario.literature.ui.read.ReadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChapterListActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    /** Lets ButterKnife's click debouncing take taps again. */
    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheChaptersSortsThemBothWaysAndATapOpensTheReader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class)
                .putExtra("mBookId", "1002").putExtra("mBookTitle", "星河渡口");
        ChapterListActivity activity = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
        assertEquals("共15章", activity.tvTotalChapter.getText().toString());
        assertEquals(15, activity.rvChapter.getAdapter().getItemCount());

        // The first tap reverses the order, putting chapter 15 on top, and the button then offers
        // 正序. The second tap brings chapter 1 back first and the label back to 倒序.
        activity.tvSort.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15", firstCode(activity));
        assertEquals("正序", activity.tvSort.getText().toString());
        activity.tvSort.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", firstCode(activity));
        assertEquals("倒序", activity.tvSort.getText().toString());

        // Adapter position 2 is the third row of the list, now back in ascending order, so the
        // reader intent carries chapterCode 3.
        activity.rvChapter.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3", reader.getStringExtra("chapterCode"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the chapterCode of the adapter's first item, to show which end of the list the sort
     * put on top.
     */
    private static String firstCode(ChapterListActivity activity) {
        return ((com.telsario.literature.adapter.ReadChapterListAdapter) activity.rvChapter.getAdapter()).getData().get(0).chapterCode;
    }
}
