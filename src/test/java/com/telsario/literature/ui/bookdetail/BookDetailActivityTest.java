/*
 * Robolectric tests of the book detail screen against the test server. open builds the activity
 * with a bookId extra and runs it through setup, and each test first logs in a user of its own.
 * RxJava runs synchronously, so the screen's requests finish within setup and performClick.
 * Results are checked through views, adapters and toasts, and by asking the repository again.
 */
package com.telsario.literature.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.model.facade.BookRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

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

    private static BookDetailActivity open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", bookId);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBookItsFirstChaptersCommentsAndRecommendations() {
        TestSupport.login("detail-reader");
        BookDetailActivity activity = open("1002");
        assertEquals("星河渡口", ((TextView) activity.findViewById(R.id.tvBookName)).getText().toString());
        // Book 1002 has 15 chapters on the server, so a count of 5 means the page lists only its
        // first chapters.
        assertEquals(5, activity.mRvChapters.getAdapter().getItemCount());
        assertEquals(2, activity.mRvComments.getAdapter().getItemCount());
        assertTrue(activity.mRvRecommend.getAdapter().getItemCount() > 0);
    }

    @Test
    public void addToShelfReachesTheServerAndTheLocalDatabase() {
        TestSupport.login("detail-shelf");
        BookDetailActivity activity = open("1001");
        activity.findViewById(R.id.btAddShelf).performClick();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        assertTrue(BookDbManager.getInstance().hasBook("1001"));
        boolean onServerShelf = false;
        for (Books book : BookRepository.getInstance().getBookShelf().blockingFirst().list) {
            // The shelf is fetched back from the server to prove the add was sent there, not only
            // saved in the local database.
            onServerShelf |= "1001".equals(book.bookId);
        }
        assertTrue(onServerShelf);
    }

    @Test
    public void aBatchBuyIsRefusedWithTooLittleBalanceAndBuysTheRangeWithEnough() {
        String userName = TestSupport.login("detail-buyer");
        TestSupport.server().setBalance(userName, 0, 0);
        BookDetailActivity activity = open("1004");
        batchBuyFirstPlan(activity);
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        // With a zero balance the batch buy fails, and the chapter at index 2 must still be
        // unread.
        assertFalse(BookRepository.getInstance().getChapterList("1004", "", "", "", 1, 10).blockingFirst().list.get(2).isRead());

        TestSupport.server().setBalance(userName, 1000, 0);
        // Idling the main looper between the two buys lets btBatchBuy accept the next tap.
        ShadowLooper.idleMainLooper();
        batchBuyFirstPlan(activity);
        // After the top-up the first plan buys up to chapter 7, so index 6, the seventh chapter,
        // is now read.
        assertEquals("已购买至第7章", ShadowToast.getTextOfLatestToast());
        assertTrue(BookRepository.getInstance().getChapterList("1004", "", "", "", 1, 10).blockingFirst().list.get(6).isRead());
    }

    private static void batchBuyFirstPlan(BookDetailActivity activity) {
        activity.findViewById(R.id.btBatchBuy).performClick();
        // Picks the first plan in the list dialog and then presses the positive button of the
        // latest alert dialog. The final idle runs work posted to the main looper, such as the
        // toast the test checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
