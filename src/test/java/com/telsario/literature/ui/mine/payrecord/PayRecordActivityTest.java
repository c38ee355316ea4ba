/*
 * Tests PayRecordActivity's paging. openTwelveRecords creates twelve orders for a fresh user
 * through UserRepository, marks them paid with TestBilling.payOrders, opens the screen and checks
 * that the first page holds 10 rows. scrollToTheEnd scrolls the NestedScrollView to its content's
 * height, idles and returns the adapter's count, which reaches 12 once page 2 has loaded.
 */
package com.telsario.literature.ui.mine.payrecord;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.stub.TestBilling;
import com.telsario.literature.model.facade.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayRecordActivityTest {

    /** The records screen of a user with 12 paid orders, showing the first page of 10. */
    private static PayRecordActivity openTwelveRecords() {
        TestSupport.server();
        TestSupport.syncRx();
        String userName = TestSupport.login("records-" + System.nanoTime());
        for (int i = 0; i < 12; i++) {
            // blockingFirst waits for each order to be created, so all twelve exist before
            // payOrders runs.
            UserRepository.getInstance().createOrder(userName, "11", "wechat", "充值", "6", "3333").blockingFirst();
        }
        TestBilling.payOrders(TestSupport.server(), userName);

        PayRecordActivity activity = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
        return activity;
    }

    private static int scrollToTheEnd(PayRecordActivity activity) {
        NestedScrollView nsv = activity.findViewById(R.id.nsv);
        // Scrolling by the child's full height reaches the bottom of the list, where the next page
        // is requested.
        nsv.scrollTo(0, nsv.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    @Test
    public void listsTheUsersOrdersAndLoadsTheSecondPage() {
        assertEquals(12, scrollToTheEnd(openTwelveRecords()));
    }

    @Test
    public void aSecondPageThatFailedIsAskedForAgain() {
        PayRecordActivity activity = openTwelveRecords();
        activity.showRecords(null, 2, 2); // what the presenter shows when page 2 fails
        // Even after that failure, reaching the end must request page 2 again and bring the count
        // to 12.
        assertEquals(12, scrollToTheEnd(activity));
    }
}
