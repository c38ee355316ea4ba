/*
 * Robolectric tests of ReadeActivity's read-record list. setUp clears the local read records, logs
 * in a fresh user, adds records for novels 1001 and 1002 on the server, then opens the screen.
 * Tests work through the manage toggle, the row and all checkboxes, the delete view and the
 * add-to-shelf view, then compare the adapter count, BookRepository's local records and the
 * server's record or bookmark list.
 */
package com.telsario.literature.ui.mine.readed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.ui.mine.MineTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadeActivityTest {

    private UserInfo user;
    private ReadeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.syncRx();
        // Clearing local records first keeps records from earlier tests out of the counts.
        BookRepository.getInstance().clearReadRecords();
        user = MineTests.login();
        MineTests.get("user/LastChapter/add.aspx?UN=" + user.userName + "&NovelId=1001&ChapterCode=2&Position=0");
        MineTests.get("user/LastChapter/add.aspx?UN=" + user.userName + "&NovelId=1002&ChapterCode=1&Position=0");
        activity = Robolectric.buildActivity(ReadeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv);
    }

    private View row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, hence the layout
        // pass in click.
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private TextView manage() {
        // The manage view reads 管理 or 完成 depending on mode, so either text is looked up.
        TextView manage = MineTests.findText(activity.getWindow().getDecorView(), "管理");
        return manage != null ? manage : MineTests.findText(activity.getWindow().getDecorView(), "完成");
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at 1080x1920 after each click binds the rows
        // again, so row() finds their view holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private String serverRecords() throws Exception {
        // A page size of 1000 returns every record in one page.
        return MineTests.get("Product/Chapter/ReadRecordList.aspx?UN=" + user.userName + "&pageindex=1&pagesize=1000");
    }

    @Test
    public void listsTheUsersReadRecords() {
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("星河渡口", ((TextView) row(0, R.id.tvBookName)).getText().toString());
        assertEquals(View.VISIBLE, manage().getVisibility());
    }

    @Test
    public void aSelectedBookIsDeletedOnTheServerAndLocally() throws Exception {
        click(manage());
        // Row 0 holds novel 1002, as the server check below confirms; 1001 must remain.
        click(row(0, R.id.cbSelect));
        click(activity.findViewById(R.id.tvDeleteBook));

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(1, BookRepository.getInstance().getAllReadRecords().size());
        assertFalse(serverRecords().contains("\"1002\""));
        assertTrue(serverRecords().contains("\"1001\""));
    }

    @Test
    public void deleteAllEmptiesTheHistory() throws Exception {
        TextView manage = manage();
        click(manage);
        click(activity.findViewById(R.id.cbAll));
        click(activity.findViewById(R.id.tvDeleteBook));

        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(0, BookRepository.getInstance().getAllReadRecords().size());
        assertFalse(serverRecords().contains("1001"));
        // With the list empty, the manage view is hidden.
        assertEquals(View.GONE, manage.getVisibility());
    }

    @Test
    public void puttingABookOnTheShelfMarksItsRow() throws Exception {
        // Row 1 reads 加入书架 until tapped, then 已在书架, and the server's bookmark list gains 1001.
        assertEquals("加入书架", ((TextView) row(1, R.id.tvAddShelf)).getText().toString());
        click(row(1, R.id.tvAddShelf));

        assertEquals("已在书架", ((TextView) row(1, R.id.tvAddShelf)).getText().toString());
        assertTrue(MineTests.get("User/Bookmark/List.aspx?UN=" + user.userName).contains("1001"));
    }
}
