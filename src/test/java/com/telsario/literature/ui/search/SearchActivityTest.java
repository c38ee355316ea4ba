/*
 * Robolectric tests for the search screen: the hot-word grid and its change button, a search that
 * lists matching books, history that is kept and cleared, the no-result message, and the next page
 * loading when results are scrolled to their end. RecyclerView creates item views only during
 * layout, so the tests measure and lay it out at a fixed size before they read or click its
 * children.
 */
package com.telsario.literature.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.stub.TestBooks;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    private static List<String> texts(ViewGroup group) {
        // Collects the text of each direct child, casting each one to TextView, so a child of
        // another type throws ClassCastException.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheHotKeyAndTenHotWordsThenTheNextOnes() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> first = texts(activity.findViewById(R.id.glHotWords));
        // The first batch holds ten words, and the first of them is also the search box's hint.
        assertEquals(10, first.size());
        assertEquals(first.get(0), ((EditText) activity.findViewById(R.id.etSearch)).getHint().toString());

        // Change must bring a non-empty batch that shares no word with the first.
        activity.findViewById(R.id.tvChange).performClick();
        List<String> next = texts(activity.findViewById(R.id.glHotWords));
        assertFalse(next.isEmpty());
        for (String word : next) {
            assertFalse(word, first.contains(word));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSearchListsTheMatchingBooksIsKeptInTheHistoryAndClearEmptiesIt() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("星河");
        activity.findViewById(R.id.tvSearch).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView rv = activity.findViewById(R.id.rvResult);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Searching 星河 matches exactly one book, 1002, and tapping its row opens the book detail
        // screen.
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("1002", ((BaseCommListAdapter<Books>) rv.getAdapter()).getItem(0).bookId);
        rv.getChildAt(0).performClick();
        assertEquals(BookDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back shows the history, which now holds the term; clearing empties it, and a new screen
        // also starts empty, so the clear reaches the stored history and not just the views.
        activity.onBackPressed();
        assertTrue(texts(activity.findViewById(R.id.llHistory)).contains("星河"));
        activity.findViewById(R.id.tvClear).performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.llHistory)).getChildCount());
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.llHistory)).getChildCount());

        ((EditText) again.findViewById(R.id.etSearch)).setText("没有这本书");
        // A term with no match shows the not-found message in the state label.
        again.findViewById(R.id.tvSearch).performClick();
        assertEquals("没有找到相关书籍", ((TextView) again.findViewById(R.id.tvState)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theResultsScrolledToTheirEndGetTheNextPage() {
        // Adds 25 copies of book 1001 under this name, numbered from 1, so the search needs more
        // than one page.
        TestBooks.copy(TestSupport.server(), "1001", "翻页之书", 25);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("翻页之书");
        activity.findViewById(R.id.tvSearch).performClick();
        RecyclerView rv = activity.findViewById(R.id.rvResult);
        layout(rv);
        // The first page holds 20; scrolling to index 19, its last, and laying out again loads the
        // rest, 25 in all, with book 21 at index 20.
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        layout(rv);
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals("翻页之书21", ((BaseCommListAdapter<Books>) rv.getAdapter()).getItem(20).bookName);
    }

    private static void layout(View view) {
        // Lays the list out at 1080 by 400 so RecyclerView binds the rows for its current scroll
        // position; the test calls it again after each change.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }
}
