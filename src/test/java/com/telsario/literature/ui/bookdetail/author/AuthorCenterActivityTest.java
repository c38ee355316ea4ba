/*
 * Robolectric test of the author screen. It opens AuthorCenterActivity for author id 9001 against
 * the test server and checks the name, the two listed works and the count line. It then asks for
 * more and checks that the page index moves to 2 while the list stays at two items.
 */
package com.telsario.literature.ui.bookdetail.author;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telsario.literature.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorCenterActivityTest {

    /**
     * The views are read straight after setup() with no looper idling, so the server and Rx set up
     * here must deliver the author data before the first assertion.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    @Test
    public void showsTheAuthorAndItsSecondPageArrivesOnLoadMore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorCenterActivity.class).putExtra("key_author_id", "9001");
        AuthorCenterActivity activity = Robolectric.buildActivity(AuthorCenterActivity.class, intent).setup().get();
        assertEquals("林砚秋", activity.mTvName.getText().toString());
        assertEquals(2, activity.mRvCommunity.getAdapter().getItemCount());
        assertEquals("作品数量：2", activity.mTvBookCount.getText().toString());

        // The second page adds no items: mPageIndex becomes 2, yet the adapter still holds the
        // same two works.
        activity.onLoadMore();
        assertEquals(2, ((AuthorCenterPresenterImpl) activity.mPresenter).mPageIndex);
        assertEquals(2, activity.mRvCommunity.getAdapter().getItemCount());
    }
}
