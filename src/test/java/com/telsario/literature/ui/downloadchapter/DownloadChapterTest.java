/*
 * Robolectric tests of chapter downloading. They cover the DownloadChapterActivity screen, the two
 * services BatchChaptersDownloadService and ChaptersDownloadService, and the ways the book detail
 * and reader screens open the screen. The test object registers itself on the default EventBus and
 * gathers four kinds of download event in one list, which the tests count and read by index to
 * follow each book's outcome. Chapter ranges queued on ReaderApplication.downloadManager are
 * worked by the services, and ChapterStore is then checked for the saved text. Batch service
 * results are polled with await, while ChaptersDownloadService results are read after a single
 * looper run.
 */
package com.telsario.literature.ui.downloadchapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.download.BatchChaptersDownloadService;
import com.telsario.literature.download.ChaptersDownloadService;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.DownloadChaptersData;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.ui.read.ReadActivity;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.ChapterStore;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.manager.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadChapterTest {

    /** The download events posted during the test. */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onEvent(AppEvents.DownloadStateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AppEvents.DownloadBookEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AppEvents.BookDownloadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AppEvents.DownloadErrorEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
        // Chapters stored by earlier tests are removed first, so saved() cannot pass on a file
        // left behind.
        TestSupport.deleteSavedChapters();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps later tests' events out of this instance, and clearing the user
        // undoes the logins some tests make.
        EventBus.getDefault().unregister(this);
        UserManager.getInstance().clearUser();
    }

    /**
     * Builds the screen for a book id and runs it to resumed. The main looper is then idled so
     * that posted work is done before the test reads the views.
     */
    private static ActivityController<DownloadChapterActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadChapterActivity.class);
        intent.putExtra("bookId", bookId);
        ActivityController<DownloadChapterActivity> controller = Robolectric.buildActivity(DownloadChapterActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Builds one queue entry covering min to max, with chapterCode set to the first chapter of the
     * range.
     */
    private static DownloadChaptersData range(String min, String max) {
        DownloadChaptersData range = new DownloadChaptersData();
        range.chapterCode = min;
        range.minChapterCode = min;
        range.maxChapterCode = max;
        return range;
    }

    /**
     * Returns true only when every given code has a stored chapter for the book, and returns true
     * for an empty list of codes. "yes" is the third argument throughout these tests.
     */
    private static boolean saved(String bookId, String... codes) {
        for (String code : codes) {
            if (ChapterStore.getChapter(bookId, code, "yes") == null) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds (the batch service works on its own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 200 checks 50 ms apart, about ten seconds in all. The final assert makes a
        // timeout fail the test instead of letting it hang.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void runBatchService() {
        // The test starts the service itself with create() and one start command, flags 0 and
        // start id 1, so that it works the download queue.
        Robolectric.buildService(BatchChaptersDownloadService.class).create().startCommand(0, 1);
    }

    @Test
    public void theScreenListsTheGroupsAndAGroupsChapters() {
        // Book 1002's fifteen chapters form one group row labelled "1 ~ 15". The row's first child
        // is the group checkbox, and the chapter list sits in the next child of llGroups.
        TestSupport.login("download-groups");
        ActivityController<DownloadChapterActivity> controller = open("1002");
        DownloadChapterActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(R.id.tvDownloadInfo)).getText().toString().startsWith("共15章，可下载3章；未购章节共180书币"));
        LinearLayout groups = activity.findViewById(R.id.llGroups);
        LinearLayout row = (LinearLayout) groups.getChildAt(0);
        assertEquals("1 ~ 15", ((CheckBox) row.getChildAt(0)).getText().toString());

        // Tapping the row's second child expands the group: the following child becomes visible
        // with one checkbox per chapter, where index 3 is chapter 4.
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        LinearLayout chapters = (LinearLayout) groups.getChildAt(1);
        assertEquals(View.VISIBLE, chapters.getVisibility());
        assertEquals(15, chapters.getChildCount());
        assertEquals("第4章", ((CheckBox) chapters.getChildAt(3)).getText().toString());
        controller.destroy();
    }

    @Test
    public void downloadingAGroupWritesItsChaptersAndMarksItDownloaded() throws InterruptedException {
        // No user is logged in for this test, and book 1001's single group covers chapters 1 to 5.
        ActivityController<DownloadChapterActivity> controller = open("1001");
        DownloadChapterActivity activity = controller.get();
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llGroups)).getChildAt(0);
        CheckBox group = (CheckBox) row.getChildAt(0);
        assertFalse(group.isChecked());

        group.performClick();
        // The toast only confirms that the group was queued; the service run that follows does the
        // saving.
        activity.findViewById(R.id.btDownload).performClick();
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
        runBatchService();

        await(() -> saved("1001", "1", "2", "3", "4", "5"));
        // Once the chapters are saved, the row's second child must read 已下载. The checkbox is then
        // fetched afresh from llGroups rather than reusing group, and must be checked and
        // disabled.
        await(() -> ((TextView) ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.llGroups)).getChildAt(0)).getChildAt(1)).getText().toString().equals("已下载"));
        CheckBox reloaded = (CheckBox) ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.llGroups)).getChildAt(0)).getChildAt(0);
        assertTrue(reloaded.isChecked());
        assertFalse(reloaded.isEnabled());
        assertEquals("章节下载完成", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void aBoughtRangeDownloadsThroughTheBatchService() throws InterruptedException {
        // Logs a user in and gives them a balance of 1000. Chapters from 4 are bought through the
        // repository with a sign built over user name, book id and AppConfig.signSalt joined by
        // "|".
        String userName = TestSupport.login("download-buyer");
        TestSupport.server().setBalance(userName, 1000, 0);
        String sign = DownloadRecorder.sign(userName + "|1002|" + AppConfig.signSalt);
        BatchBuyFee fee = BookRepository.getInstance().batchBuy(sign, 3, "", "4", AppConfig.encodeUserName(userName), "1002").blockingFirst();
        // blockingFirst waits for the purchase, and the bought range 4 to fee.maxChapterCode is
        // recorded on the application. The batch run that follows must save chapters 4, 5 and 6
        // but not 7.
        ReaderApplication.instance.recordBoughtChapters("1002", "4", fee.maxChapterCode);
        runBatchService();

        // A single DownloadStateEvent for 1002 with isBuy set marks the bought range as done.
        await(() -> events.size() == 1);
        AppEvents.DownloadStateEvent done = (AppEvents.DownloadStateEvent) events.get(0);
        assertEquals("1002", done.bookId);
        assertTrue(done.isBuy);
        assertTrue(saved("1002", "4", "5", "6"));
        assertFalse(saved("1002", "7"));
    }

    @Test
    public void aFailingRangeReportsItsErrorAndTheQueueGoesOn() throws InterruptedException {
        // The 1001 range 50 to 60 is expected to fail, while 1004, queued after it, must still be
        // saved. The first event is a DownloadBookEvent for 1001 with isBuy false, the second is a
        // DownloadStateEvent for 1004, and the queue must end empty.
        ReaderApplication.downloadManager.addChapters("1001", Arrays.asList(range("50", "60")));
        ReaderApplication.downloadManager.addChapters("1004", Arrays.asList(range("1", "2")));
        runBatchService();

        await(() -> events.size() == 2);
        AppEvents.DownloadBookEvent failed = (AppEvents.DownloadBookEvent) events.get(0);
        assertEquals("1001", failed.bookId);
        assertFalse(failed.isBuy);
        assertEquals("1004", ((AppEvents.DownloadStateEvent) events.get(1)).bookId);
        assertTrue(saved("1004", "1", "2"));
        assertTrue(ReaderApplication.downloadManager.getDownloadBooks().isEmpty());
    }

    @Test
    public void theChapterServiceDownloadsAQueuedChapter() {
        TestSupport.login("download-chapter");
        ReaderApplication.downloadManager.addChapters("1004", Arrays.asList(range("2", "2")));
        // This service finishes within one looper run, so its events are read without await.
        Robolectric.buildService(ChaptersDownloadService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("1004", ((AppEvents.BookDownloadedEvent) events.get(0)).novelId);
        assertTrue(saved("1004", "2"));
        assertTrue(ReaderApplication.downloadManager.getDownloadBooks().isEmpty());
    }

    @Test
    public void theChapterServiceEndsABookOnceWhenSeveralOfItsRangesFail() {
        TestSupport.login("download-failures");
        // Two failing ranges for 1001 must produce a single DownloadErrorEvent, followed by the
        // BookDownloadedEvent for 1004, for exactly two events in all.
        ReaderApplication.downloadManager.addChapters("1001", Arrays.asList(range("50", "50"), range("60", "60")));
        ReaderApplication.downloadManager.addChapters("1004", Arrays.asList(range("2", "2")));
        Robolectric.buildService(ChaptersDownloadService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(2, events.size());
        assertEquals("1001", ((AppEvents.DownloadErrorEvent) events.get(0)).novelId);
        assertEquals("1004", ((AppEvents.BookDownloadedEvent) events.get(1)).novelId);
        assertTrue(ReaderApplication.downloadManager.getDownloadBooks().isEmpty());
    }

    @Test
    public void bothServicesSaveAChaptersLineBreaks() throws InterruptedException {
        TestSupport.login("download-text");
        ReaderApplication.downloadManager.addChapters("1004", Arrays.asList(range("2", "2")));
        // Chapter 2 of 1004 goes through ChaptersDownloadService and chapter 1 of 1001 through the
        // batch service, so the same text checks cover both services.
        Robolectric.buildService(ChaptersDownloadService.class).create().startCommand(0, 1);
        ReaderApplication.downloadManager.addChapters("1001", Arrays.asList(range("1", "1")));
        runBatchService();

        await(() -> events.size() == 2);
        // The seed's paragraphs start with full-width spaces, which are not "\s": the break is
        // followed directly by text.
        for (String text : Arrays.asList(ChapterStore.getChapter("1004", "2", "yes"), ChapterStore.getChapter("1001", "1", "yes"))) {
            // Neither saved text may still hold ✿, and each must keep a CRLF after 。.
            assertFalse(text.contains("✿"));
            assertTrue(text.contains("。\r\n\u3000\u3000"));
        }
    }

    @Test
    public void bookDetailAndTheReaderOpenTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", "1001");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        LinearLayout actions = detail.findViewById(R.id.llActions);
        // The last child of llActions is taken as the download action, and it must open
        // DownloadChapterActivity for the same book.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownloadChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("bookId"));

        // ReadActivity.start records its intent on the detail screen, and that intent builds the
        // reader. The reader's btnDownload must then start the same download screen for 1001.
        ReadActivity.start(detail, "1001", "1", "", false);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        reader.findViewById(R.id.btnDownload).performClick();
        ShadowLooper.idleMainLooper();
        next = shadowOf(reader).getNextStartedActivity();
        assertEquals(DownloadChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("bookId"));
    }
}
