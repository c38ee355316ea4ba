/*
 * Shows a book one chapter at a time, with chapter turning, a catalogue and bookmark list in
 * dialogs, a purchase panel for locked chapters, batch buying and reading aloud. ReaderPresenter
 * does the loading and buying and calls back through the ReaderContract.View methods here. Both
 * share a ReaderPageState that tracks the chapter code, its neighbours and whether the screen is
 * showing. initData must run before loadData and the click handlers, because it builds the
 * presenter they all use. Reading aloud goes through TtsSynthesizer, which calls back on start,
 * finish and error for each paragraph.
 */
package com.telsario.literature.ui.read;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.telsario.literature.R;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.BooksMarkLocal;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.tts.TtsListener;
import com.telsario.literature.tts.TtsSynthesizer;
import com.telsario.literature.ui.downloadchapter.DownloadChapterActivity;
import com.telsario.literature.ui.mine.paytype.pay.PayActivity;
import com.telsario.literature.utils.ChapterStore;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.view.read.ReaderPageState;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen: the chapter's text, previous/next chapter, the catalogue, the purchase
 * panel of a locked chapter, bookmarks and reading aloud. ReaderPresenter fills the page state.
 */
public class ReadActivity extends BaseActivity implements ReaderContract.View, TtsListener {

    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_CHAPTER_CODE = "chapterCode";
    private static final String EXTRA_BOOK_TITLE = "bookTitle";
    private static final String EXTRA_FORCED_READ = "forcedRead";

    private TextView tvChapterName;
    private TextView tvContent;
    private TextView tvMessage;
    private TextView tvPurchaseInfo;
    private TextView tvBindReward;
    private TextView tvTtsStatus;
    private View svContent;
    private View llPurchase;
    private View btnRecharge;
    private View btnDownload;

    private ReaderContract.Presenter presenter;
    private ReaderPageState pageState;
    private String chapterCode;
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * volatile because onCacheInfoLoaded is called on an io thread while showCatalogue reads the
     * list on the main thread. Here the list is only ever replaced, never edited.
     */
    private volatile List<String> cachedNames = new ArrayList<>();
    /**
     * The chapter on screen, readable or locked, stays null until the first chapter arrives.
     * Turning and the purchase buttons use its code.
     */
    private Chapter currentChapter;
    /** The readable chapter last shown, sent to the server as the position when the reader stops. */
    private String readCode;
    private Books book;
    /**
     * The batch option picked in the first dialog is read again when the fee dialog's buy button
     * is pressed.
     */
    private BatchPayChapter batchChapter;
    private TtsSynthesizer tts;
    /**
     * Holds the trimmed, non-empty lines of the shown text in speaking order; ttsIndex is the one
     * being spoken.
     */
    private final List<String> ttsTexts = new ArrayList<>();
    private int ttsIndex;

    public static void start(Context context, String bookId, String chapterCode, String bookTitle, boolean forcedRead) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_CHAPTER_CODE, chapterCode);
        intent.putExtra(EXTRA_BOOK_TITLE, bookTitle);
        intent.putExtra(EXTRA_FORCED_READ, forcedRead);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    @Override
    protected String getTitleText() {
        String title = getIntent().getStringExtra(EXTRA_BOOK_TITLE);
        return title == null ? "" : title;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        tvChapterName = findViewById(R.id.tvChapterName);
        tvContent = findViewById(R.id.tvContent);
        tvMessage = findViewById(R.id.tvMessage);
        tvPurchaseInfo = findViewById(R.id.tvPurchaseInfo);
        tvBindReward = findViewById(R.id.tvBindReward);
        tvTtsStatus = findViewById(R.id.tvTtsStatus);
        svContent = findViewById(R.id.svContent);
        llPurchase = findViewById(R.id.llPurchase);
        btnRecharge = findViewById(R.id.btnRecharge);
        btnDownload = findViewById(R.id.btnDownload);
        findViewById(R.id.btnPrev).setOnClickListener(v -> turnChapter(false));
        findViewById(R.id.btnNext).setOnClickListener(v -> turnChapter(true));
        findViewById(R.id.btnCatalogue).setOnClickListener(v -> showCatalogue());
        findViewById(R.id.btnBookmark).setOnClickListener(v -> presenter.addBookmark(System.currentTimeMillis()));
        findViewById(R.id.btnBookmarks).setOnClickListener(v -> presenter.loadBookmarks());
        findViewById(R.id.btnReadAloud).setOnClickListener(v -> readAloud());
        findViewById(R.id.btnBuyChapter).setOnClickListener(v -> presenter.purchaseChapter(currentChapter.chapterCode));
        findViewById(R.id.btnBuyBook).setOnClickListener(v -> presenter.purchaseBook(currentChapter.chapterCode, true));
        findViewById(R.id.btnBatchBuy).setOnClickListener(v -> presenter.requestBatchPayChapters());
        btnRecharge.setOnClickListener(v -> PayActivity.start(this));
        btnDownload.setOnClickListener(v -> presenter.loadDownloadModel());
    }

    @Override
    protected void initData() {
        chapterCode = getIntent().getStringExtra(EXTRA_CHAPTER_CODE);
        // A missing or empty code opens the book's cover.
        if (TextUtils.isEmpty(chapterCode)) {
            chapterCode = Chapter.BOOKCOVERCODE;
        }
        // The in-memory chapters are keyed by code alone, so another book's must go.
        ChapterStore.chapterMap.clear();
        ChapterStore.readStates.clear();
        // The page state is reset to the starting code before the presenter is built with it, so
        // the presenter receives it already set to that code.
        pageState = new ReaderPageState();
        pageState.resetChapter(chapterCode);
        presenter = new ReaderPresenter(this, getIntent().getStringExtra(EXTRA_BOOK_ID), chapterCode, pageState);
        presenter.attachView();
    }

    @Override
    public void loadData() {
        // The order is: the catalogue, then the starting chapter with the forcedRead extra
        // applied, then the bind reward.
        presenter.refreshChapters();
        presenter.openChapter(chapterCode, getIntent().getBooleanExtra(EXTRA_FORCED_READ, false));
        presenter.requestBindInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the shared page state that the screen is visible; onStop clears the flag.
        pageState.setShowing(true);
    }

    @Override
    protected void onStop() {
        pageState.setShowing(false);
        // Sent on leaving, not on opening: the chapter range must still carry another client's
        // position when the book info is read, for the last-read prompt.
        if (readCode != null) {
            // readCode stays null until a readable chapter other than the cover is shown, so
            // nothing is reported before then.
            presenter.reportChapter(readCode);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and frees the speech engine if reading aloud was ever started.
        presenter.detach();
        if (tts != null) {
            tts.release();
        }
        super.onDestroy();
    }

    /** Opens the neighbour the page state holds, or asks the server for it. */
    private void turnChapter(boolean next) {
        // Does nothing until a chapter has been shown.
        if (currentChapter == null) {
            return;
        }
        Chapter target = next ? pageState.getNextChapter() : pageState.getPrevChapter();
        // When the page state holds no neighbour, the presenter fetches it using the current
        // chapter's code.
        if (target == null) {
            if (next) {
                presenter.loadNextChapter(currentChapter.chapterCode);
            } else {
                presenter.loadPrevChapter(currentChapter.chapterCode);
            }
            return;
        }
        // The page state moves to the target before the chapter is opened, so the state already
        // names the chapter being opened.
        pageState.setChapterCode(target.chapterCode);
        presenter.openChapter(target.chapterCode, false);
    }

    private void jumpTo(String code) {
        pageState.setChapterCode(code);
        // Chapter codes must be decimal integers here, because Integer.parseInt throws
        // NumberFormatException otherwise.
        presenter.jumpToChapter(Integer.parseInt(code));
    }

    private void showCatalogue() {
        // Takes a snapshot, so the index picked in the dialog maps to the same chapter even if
        // onChaptersLoaded swaps the list while the dialog is open.
        final List<Chapter> list = new ArrayList<>(chapters);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            String name = list.get(i).chapterName;
            // Cached chapters are matched by name, not by code, and get the read_cached suffix
            // appended.
            names[i] = cachedNames.contains(name) ? name + getString(R.string.read_cached) : name;
        }
        new AlertDialog.Builder(this).setTitle(R.string.read_catalogue)
                .setItems(names, (dialog, which) -> jumpTo(list.get(which).chapterCode)).show();
    }

    /** The locked chapter's opening lines and what it costs. */
    private void showPurchasePage(Chapter chapter, String text) {
        // currentChapter is set here as well, so the buy buttons act on the locked chapter.
        currentChapter = chapter;
        tvChapterName.setText(chapter.chapterName);
        tvContent.setText(text);
        tvPurchaseInfo.setText(getString(R.string.read_locked, chapter.fee));
        // The recharge button is hidden for each new locked chapter and shown again only after a
        // failed purchase.
        btnRecharge.setVisibility(View.GONE);
        llPurchase.setVisibility(View.VISIBLE);
    }

    private void showMessage(int resId) {
        hideLoading();
        tvMessage.setText(resId);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showChapterContent(String readPath, Chapter chapter) {
        hideLoading();
        setContentVisible(true);
        tvMessage.setVisibility(View.GONE);
        ChapterStore.currentChapterCode = chapter.chapterCode;
        // An empty path gives the book's name for the cover once the book has loaded, and an empty
        // string otherwise. A path gives the file's text, and a null result becomes an empty
        // string below.
        String text = TextUtils.isEmpty(readPath) ? (Chapter.BOOKCOVERCODE.equals(chapter.chapterCode) && book != null ? book.bookName : "") : ChapterStore.readText(readPath);
        if (text == null) {
            text = "";
        }
        // A locked chapter shows its opening text in the purchase panel and is not recorded as the
        // reading position.
        if (!chapter.isRead()) {
            showPurchasePage(chapter, text);
            return;
        }
        currentChapter = chapter;
        llPurchase.setVisibility(View.GONE);
        tvChapterName.setText(chapter.chapterName);
        tvContent.setText(text);
        // The cover is never the reported position, so readCode keeps the last real chapter.
        if (!Chapter.BOOKCOVERCODE.equals(chapter.chapterCode)) {
            readCode = chapter.chapterCode;
        }
    }

    @Override
    public void onChapterRefreshed(Chapter chapter) {
        // Only locked chapters are redrawn here, using the refreshed chapter's own content.
        if (!chapter.isRead()) {
            hideLoading();
            ChapterStore.currentChapterCode = chapter.chapterCode;
            showPurchasePage(chapter, chapter.content == null ? "" : chapter.content);
        }
    }

    @Override
    public void onBookLoaded(Books books, boolean fromLocal) {
        // A null book, which the local copy may be, keeps the book already held.
        if (books != null) {
            book = books;
        }
    }

    @Override
    public void onCacheInfoLoaded(List<String> cacheInfo) {
        cachedNames = cacheInfo;
    }

    @Override
    public void onChaptersLoaded(List<Chapter> list) {
        // A null catalogue, meaning the load failed, keeps the previous list.
        if (list != null) {
            chapters = list;
        }
    }

    @Override
    public void showPurchaseFailed() {
        showMessage(R.string.read_purchase_failed);
        // Lets the reader reach the payment screen after a failed purchase.
        btnRecharge.setVisibility(View.VISIBLE);
    }

    @Override
    public void showServerError() {
        showMessage(R.string.read_server_error);
    }

    @Override
    public void showNetworkError() {
        showMessage(R.string.read_network_error);
    }

    @Override
    public void showLoadError() {
        showMessage(R.string.read_load_error);
    }

    @Override
    public void onBookError(int code) {
        showMessage(R.string.read_book_error);
    }

    @Override
    public void setContentVisible(boolean visible) {
        svContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDownloadModelLoaded(ChapterDownloadModel model) {
        // Starts downloading the chapters not yet cached, then opens the download screen for this
        // book.
        presenter.downloadUncachedChapters();
        ToastUtils.showToast(this, getString(R.string.read_download_started));
        DownloadChapterActivity.start(this, getIntent().getStringExtra(EXTRA_BOOK_ID));
    }

    @Override
    public void onDownloadStateChanged(boolean needDownload, String firstUncachedCode, String lastChapterCode) {
        // The download button is enabled only while some chapters still need downloading.
        btnDownload.setEnabled(needDownload);
    }

    @Override
    public void onBookmarksLoaded(final List<BooksMarkLocal> bookmarks) {
        // A null or empty list gives a toast instead of an empty dialog.
        if (bookmarks == null || bookmarks.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.read_no_bookmarks));
            return;
        }
        String[] names = new String[bookmarks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = bookmarks.get(i).chapterName;
        }
        new AlertDialog.Builder(this).setTitle(R.string.read_bookmarks)
                .setItems(names, (dialog, which) -> jumpTo(bookmarks.get(which).chapterCode)).show();
    }

    @Override
    public void onBookReloaded() {
        ToastUtils.showToast(this, getString(R.string.read_purchase_success));
        // After a purchase the catalogue is loaded again, so the state of the bought chapters is
        // fetched anew.
        presenter.refreshChapters();
    }

    @Override
    public void showLastReadPrompt(final int code, String name) {
        // The int code is turned back into a string for jumpTo, which parses it again.
        new AlertDialog.Builder(this).setMessage(getString(R.string.read_last_read, name))
                .setPositiveButton(R.string.read_jump, (dialog, which) -> jumpTo(String.valueOf(code)))
                .setNegativeButton(R.string.read_cancel, null).show();
    }

    @Override
    public void onBindInfoLoaded(BindInfo bindInfo) {
        // The reward line appears only for a positive ticketFee, and nothing here hides it again.
        if (bindInfo != null && bindInfo.ticketFee > 0) {
            tvBindReward.setText(getString(R.string.read_bind_reward, bindInfo.ticketFee));
            tvBindReward.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBatchPayChaptersLoaded(final List<BatchPayChapter> list, String startChapterName) {
        String[] options = new String[list.size()];
        for (int i = 0; i < options.length; i++) {
            // Each option shows the batch's chapter count and its rebate.
            options[i] = getString(R.string.read_batch_option, list.get(i).count, list.get(i).getRebate());
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.read_batch_title, startChapterName))
                .setItems(options, (dialog, which) -> {
                    // The choice is kept for the fee dialog, whose buy button sends its count and
                    // id.
                    batchChapter = list.get(which);
                    presenter.requestBatchPayFee(batchChapter);
                }).show();
    }

    @Override
    public void onBatchPayFeeLoaded(BatchBuyFee fee, String rebate) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.read_batch_fee, fee.maxChapterCode, rebate))
                .setPositiveButton(R.string.read_buy, (dialog, which) -> presenter.requestBatchBuy(batchChapter.count, batchChapter.id))
                .setNegativeButton(R.string.read_cancel, null).show();
    }

    /** The bought chapters were known locked: start again at the chapter on screen. */
    @Override
    public void onBatchBought(BatchBuyFee fee) {
        ToastUtils.showToast(this, getString(R.string.read_purchase_success));
        // The code is read before the stores and page state are cleared. setCurrentChapter is then
        // called with prefetch on to load that chapter again.
        String code = currentChapter.chapterCode;
        ChapterStore.chapterMap.clear();
        ChapterStore.readStates.clear();
        pageState.clear();
        pageState.resetChapter(code);
        presenter.setCurrentChapter(code, true);
    }

    @Override
    public void onBatchBuyFailed() {
        showPurchaseFailed();
    }

    /** Reads the chapter on screen aloud, a paragraph at a time. */
    private void readAloud() {
        if (tts == null) {
            tts = new TtsSynthesizer(this);
            // If the engine fails to start, it is released and dropped, so the next press tries
            // again from the beginning.
            if (!tts.initialize()) {
                tts.release();
                tts = null;
                showTtsStatus(getString(R.string.read_aloud_error));
                return;
            }
        }
        // Stops any reading in progress, then rebuilds the paragraph list and starts again from
        // the first paragraph.
        tts.stop();
        ttsTexts.clear();
        // For example, "A\n\n  B " yields "A" and "B", since blank lines are skipped.
        for (String line : tvContent.getText().toString().split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                ttsTexts.add(line.trim());
            }
        }
        ttsIndex = 0;
        speakNext();
    }

    private void speakNext() {
        // Past the last paragraph, or when there are none at all, the status shows done and
        // nothing is spoken.
        if (ttsIndex >= ttsTexts.size()) {
            showTtsStatus(getString(R.string.read_aloud_done));
            return;
        }
        tts.speak(ttsTexts.get(ttsIndex));
    }

    private void showTtsStatus(String status) {
        tvTtsStatus.setText(status);
        tvTtsStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // Shows a 1-based position; the first of three paragraphs passes 1 and 3.
        showTtsStatus(getString(R.string.read_aloud_progress, ttsIndex + 1, ttsTexts.size()));
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    /** Moves on to the next paragraph. */
    @Override
    public void onSpeechFinish(String utteranceId) {
        // Each finish advances the index and calls speakNext, which chains the paragraphs until
        // the end is reached.
        ttsIndex++;
        speakNext();
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Only shows the error. The index does not advance and speakNext is not called, so reading
        // aloud stops here.
        showTtsStatus(getString(R.string.read_aloud_error));
    }
}
