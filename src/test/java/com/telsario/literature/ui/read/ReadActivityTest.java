/*
 * Robolectric tests for the reader screen against the test server's books: free and locked
 * chapters, buying one chapter or a whole book, auto-buy while turning pages, a start past the
 * last chapter, a book taken off sale mid-read, a position read on another client, bookmarks and
 * reading aloud. Each test builds ReadActivity from an intent carrying a book id and chapter code,
 * and idles the main looper after each click so the result is on screen before the assertions. A
 * locked chapter shows as a visible purchase panel and text that ends in an ellipsis. tearDown
 * undoes auto-pay, the signed-in user and the saved chapters after each test.
 */
package com.telsario.literature.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.TestSupport;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.stub.TestBooks;
import com.telsario.literature.tts.TtsListener;
import com.telsario.literature.tts.TtsSynthesizer;
import com.telsario.literature.utils.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.syncRx();
    }

    @After
    public void tearDown() {
        // Undoes what tests may have set: several tests turn auto-pay on, sign a reader in or buy
        // chapters.
        AppSettings.getInstance().setAutoPay(false);
        UserManager.getInstance().clearUser();
        TestSupport.deleteSavedChapters();
    }

    /** Signs a new reader in, with this balance. */
    private static void login(String openId, int userFee) {
        // TestSupport.login signs the openId in, and its result goes to setBalance, which gives
        // that reader userFee with 0 as the last amount.
        TestSupport.server().setBalance(TestSupport.login(openId), userFee, 0);
    }

    private static ActivityController<ReadActivity> open(String bookId, String chapterCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterCode", chapterCode);
        intent.putExtra("bookTitle", "");
        // The controller is returned rather than the activity so that tests can pause, stop or
        // destroy it; the book title extra is left empty.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(ReadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFreeChapterOpensWithItsTextAndTheNextFollows() {
        ReadActivity activity = open("1001", "1").get();
        assertEquals("第一章 雪夜叩门", text(activity, R.id.tvChapterName));
        // More than 100 characters is taken to mean that the chapter's full text has loaded.
        assertTrue(text(activity, R.id.tvContent).length() > 100);

        activity.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第二章 旧剑无名", text(activity, R.id.tvChapterName));
        assertTrue(text(activity, R.id.tvContent).length() > 100);
    }

    @Test
    public void aLockedChapterShowsThePurchasePageAndBuyingItShowsItsText() {
        login("reader-buy", 100);
        // Chapter 4 of book 1002 is locked: with a balance of 100 it opens on the purchase panel
        // with truncated text, and buying it hides the panel and shows the full text.
        ReadActivity activity = open("1002", "4").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertTrue(text(activity, R.id.tvContent).endsWith("……"));

        activity.findViewById(R.id.btnBuyChapter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertEquals("第四章 失踪的货舱", text(activity, R.id.tvChapterName));
        assertFalse(text(activity, R.id.tvContent).endsWith("……"));
    }

    @Test
    public void buyingWithTooLittleBalanceShowsTheFailure() {
        // With a balance of 0 the purchase fails: the failure message and the recharge button
        // show, and the purchase panel stays.
        login("reader-poor", 0);
        ReadActivity activity = open("1002", "5").get();
        activity.findViewById(R.id.btnBuyChapter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.read_purchase_failed), text(activity, R.id.tvMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecharge).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPurchase).getVisibility());
    }

    @Test
    public void withAutoBuyOnTurningIntoALockedChapterBuysAndShowsIt() {
        login("reader-auto", 1000);
        // Auto-pay is turned on before book 1004 opens at chapter 2, so stepping into chapter 3
        // buys it and shows it without the purchase panel.
        AppSettings.getInstance().setAutoPay(true);
        ReadActivity activity = open("1004", "2").get();
        activity.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第三章 腌笃鲜", text(activity, R.id.tvChapterName));
        assertEquals(View.GONE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertFalse(text(activity, R.id.tvContent).endsWith("……"));
    }

    @Test
    public void aChapterBoughtByAutoBuyOnTheWayShowsItsText() {
        login("reader-auto-next", 100);
        ReadActivity activity = open("1002", "5").get();
        activity.findViewById(R.id.btnBuyChapter).performClick();
        ShadowLooper.idleMainLooper();
        // Auto-pay is turned on only after chapter 5 is bought by hand; the step into chapter 6
        // must still be bought and shown in full.
        AppSettings.getInstance().setAutoPay(true);
        activity.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第六章 双星之间", text(activity, R.id.tvChapterName));
        assertEquals(View.GONE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertFalse(text(activity, R.id.tvContent).endsWith("……"));
    }

    @Test
    public void afterBuyingTheWholeBookTheNextChapterShowsItsText() {
        login("reader-whole", 1000);
        ReadActivity activity = open("1003", "3").get();
        // Buying the whole book unlocks the current chapter 3 and also chapter 4, which is reached
        // next without the purchase panel.
        activity.findViewById(R.id.btnBuyBook).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(text(activity, R.id.tvContent).endsWith("……"));
        activity.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第四章 第二封信", text(activity, R.id.tvChapterName));
        assertEquals(View.GONE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertFalse(text(activity, R.id.tvContent).endsWith("……"));
    }

    @Test
    public void aStartBeyondTheLastChapterOpensTheLastChapter() {
        // Chapter code 9 is past the end of book 1001, whose last chapter is its fifth, so the
        // reader opens the fifth.
        ReadActivity activity = open("1001", "9").get();
        assertEquals("第五章 雪尽春来", text(activity, R.id.tvChapterName));
        assertTrue(text(activity, R.id.tvContent).length() > 100);
    }

    @Test
    public void aNeighbourRefusedWhileReadingLeavesThePageBeingRead() {
        ReadActivity activity = open("1001", "1").get();
        // The book goes off sale after chapter 1 has opened; three next clicks still end on
        // chapter 4 with its text and no purchase panel.
        TestBooks.setOnSale(TestSupport.server(), "1001", false);
        try {
            for (int i = 0; i < 3; i++) {
                activity.findViewById(R.id.btnNext).performClick();
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Put back on sale in finally so that a failing click doesn't leave the shared book
            // off sale for later tests.
            TestBooks.setOnSale(TestSupport.server(), "1001", true);
        }
        assertEquals("第四章 灯下问刀", text(activity, R.id.tvChapterName));
        assertEquals(View.GONE, activity.findViewById(R.id.llPurchase).getVisibility());
        assertTrue(text(activity, R.id.tvContent).length() > 100);
    }

    @Test
    public void thePositionReadOnAnotherClientIsOfferedAndOpened() {
        login("reader-two-clients", 0);
        // Setting clientId before each open makes the two screens act as two clients; the first
        // opens chapter 5 and is paused and stopped, and the second, opened at chapter 1, offers
        // chapter 5 in a dialog whose positive button opens it.
        ReaderApplication.clientId = "8801";
        open("1001", "5").pause().stop();
        ReaderApplication.clientId = "8802";
        ReadActivity activity = open("1001", "1").get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第五章 雪尽春来", text(activity, R.id.tvChapterName));
    }

    @Test
    public void anAddedBookmarkIsListed() {
        ReadActivity activity = open("1001", "3").get();
        // Bookmarking chapter 3 makes that chapter the first entry of the list dialog that
        // follows.
        activity.findViewById(R.id.btnBookmark).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("第三章 渡口茶寮", dialog.getListView().getAdapter().getItem(0));
    }

    @Test
    public void readingAloudReportsEachTextAndFinishes() {
        ActivityController<ReadActivity> controller = open("1001", "1");
        ReadActivity activity = controller.get();
        activity.findViewById(R.id.btnReadAloud).performClick();
        // Right after the click the status row is still hidden; the done message shows only once
        // the main looper has run.
        assertEquals(View.GONE, activity.findViewById(R.id.tvTtsStatus).getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.read_aloud_done), text(activity, R.id.tvTtsStatus));
        controller.destroy();
    }

    @Test
    public void aTextLongerThanTheEngineTakesIsCutTo512Characters() {
        // Collects every progress value the synthesizer reports.
        List<Integer> spoken = new ArrayList<>();
        TtsSynthesizer tts = new TtsSynthesizer(new TtsListener() {
            public void onSpeechStart(String id) {}
            public void onSpeechProgressChanged(String id, int progress) { spoken.add(progress); }
            public void onSpeechFinish(String id) {}
            public void onError(String id, SpeechError error) {}
        });
        try {
            assertTrue(tts.initialize());
            // Makes 600 copies of one character by replacing the NUL chars of a new char array;
            // 600 is over the limit, so the only progress report expected is 512.
            tts.speak(new String(new char[600]).replace('\0', '字'));
            ShadowLooper.idleMainLooper();
        } finally {
            // release runs even when a step inside fails, so the engine is freed in every case.
            tts.release();
        }
        assertEquals(Arrays.asList(512), spoken);
    }
}
