/*
 * Downloads chapter text for books held in two queues: ReaderApplication.downloadManager for the
 * plain path and buyManager for the isBuy path, with one book in progress per queue.
 * startDownloads starts whichever queue is idle. loadChaptersList or loadBookList takes the queue
 * head. downloadBookChapters or downloadBookChaptersBatch gets its chapter ranges,
 * fetchChapterList requests each range on listExecutor, and downloadChapter saves each returned
 * chapter on chapterExecutor. Each finished chapter calls a ChapterDoneCallback that updates the
 * book's counters and either pulls another range or, once the book is complete, calls a
 * DownloadBookCallback that starts the next queue head. The downloadingBooks and
 * downloadingChapters flags record whether each chain is running; going offline or a failure
 * clears them.
 */
package com.telsario.literature.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.DownloadBookData;
import com.telsario.literature.model.bean.DownloadChaptersData;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.data.local.ChapterCacheManager;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.FileSaver;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.utils.constants.CachePaths;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A started service that can also be bound in-process. Each onStartCommand only starts queues that
 * are idle, so repeated starts while a chain runs do not start a second chain.
 */
public class BatchChaptersDownloadService extends Service {
    private static final String LOG_TAG = "BatchChaptersDownloadService";
    /**
     * Runs the range requests; it is built in onCreate with 2 core threads. Because its deque is
     * unbounded, extra tasks wait in the queue rather than adding threads beyond the core size.
     */
    private ThreadPoolExecutor listExecutor;
    private ThreadPoolExecutor chapterExecutor;
    /**
     * True while the buyManager chain runs. startDownloads calls loadBookList only while it is
     * false, and network checks and postBookFailed set it back to false.
     */
    private boolean downloadingBooks = false;
    /**
     * True while the downloadManager chain runs, with the same rules as downloadingBooks but for
     * loadChaptersList.
     */
    private boolean downloadingChapters = false;
    /**
     * Per-chapter callback for the current downloadManager book; downloadBookChapters replaces it
     * for each new book.
     */
    private ChapterDoneCallback chapterCallback = null;
    /**
     * Book-done callback for the downloadManager queue; it starts the next head with itself, which
     * chains one book after another.
     */
    private DownloadBookCallback chapterListCallback;
    /**
     * Per-chapter callback for the current buyManager book, replaced by downloadBookChaptersBatch
     * for each book.
     */
    private ChapterDoneCallback bookCallback = null;
    /**
     * Book-done callback for the buyManager queue, chaining books the same way as
     * chapterListCallback.
     */
    private DownloadBookCallback bookListCallback;
    private final IBinder binder = new LocalBinder();
    /**
     * Set at the first range request of the service's life and never reset after that, because
     * currentTimeMillis is never 0; the logs measure from that first request.
     */
    private long requestStartTime = 0;

    /**
     * Returned by onBind so a client in the same process can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BatchChaptersDownloadService getService() {
            return BatchChaptersDownloadService.this;
        }
    }

    /**
     * Called for each chapter that finishes, whether it was saved, had no content or failed to
     * save; an empty range result also calls it once.
     */
    public interface ChapterDoneCallback {
        void onChapterDone();
    }

    /**
     * Called when every chapter of a book has been counted, or at once when the manager has no
     * ranges for that book.
     */
    public interface DownloadBookCallback {
        void onBookDone(DownloadBookData book);
    }

    /**
     * One chapter is processed on chapterExecutor. An error ends the whole book through
     * postBookFailed, then restarts both queues.
     */
    private void downloadChapter(final DownloadBookData book, final String novelId, final Chapter chapter, final boolean isBuy, final ChapterDoneCallback callback) {
        // The chapter is emitted on a chapterExecutor thread, so the text cleanup, file write and
        // read-record save run there. The Disposable is ignored, so the work cannot be cancelled.
        Observable.just(chapter)
                .subscribeOn(Schedulers.from(chapterExecutor))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    public void onChapter(Chapter chapter) {
                        saveChapterContent(book, novelId, chapter, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        postBookFailed(novelId, e.getMessage(), isBuy);
                        startDownloads();
                    }

                    @Override
                    public void onNext(Object value) {
                        // The raw Observer receives Object, so the value is cast back to Chapter
                        // here.
                        onChapter((Chapter) value);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Cleans up the chapter text, writes it as one file named by chapterCode under the book's
     * directory, then records it through ChapterCacheManager. The callback is called on every
     * path: null chapter, empty content, success or a failed save. This keeps the book's
     * downloadedCount advancing.
     */
    private void saveChapterContent(DownloadBookData book, String novelId, Chapter chapter, ChapterDoneCallback callback) {
        if (chapter == null || TextUtils.isEmpty(chapter.content)) {
            callback.onChapterDone();
            return;
        }

        String saveDir = CachePaths.chapterDir + "yes/" + novelId;
        String chapterName = chapter.chapterName;
        String chapterCode = chapter.chapterCode;
        String chapterId = chapter.chapterId;

        // Trailing whitespace goes first. Each CRLF then becomes the ✿ marker, so a line break is
        // a single character that indexOf and the regexes below can match. A bare \n is not turned
        // into a marker.
        String content = trimTrailingWhitespace(chapter.content);
        content = content.replace("\r\n", "✿");

        // Drops the first line, and the break after it, when it equals the chapter name, ignoring
        // spaces. With "Chapter 1\r\n  Text" and name "Chapter1", the content becomes "Text".
        if (content.contains("✿") && !TextUtils.isEmpty(chapterName)) {
            int breakIndex = content.indexOf("✿");
            String title = content.substring(0, breakIndex);
            String bareTitle = title.replaceAll(" ", "");
            String bareChapterName = chapterName.replaceAll(" ", "");
            if (bareTitle.equals(bareChapterName)) {
                content = content.substring(title.length());
                content = content.replaceFirst("\\✿[\\s]*", "");
            }
        }

        // Each marker and any whitespace after it becomes CRLF, so "✿  Text" and "✿Text" both
        // become "\r\nText".
        content = content.replaceAll("\\✿[\\s]*", "\r\n");

        try {
            // A save error is only printed. The chapter still counts as done, so the book can
            // reach status 1 with that chapter's file absent.
            FileSaver.saveFile(saveDir, chapterCode, content);
            ChapterCacheManager.getInstance().saveReadRecord(getCurrentUserId(), novelId, chapterId, chapterCode, chapterName);
            callback.onChapterDone();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onChapterDone();
        }
    }

    /**
     * Synchronized so that two callers, such as onStartCommand and an error handler, cannot both
     * see a flag as false and start a second chain on the same queue. The flag is set before the
     * load call, and that call clears it again when its queue is empty or the network is down.
     */
    private synchronized void startDownloads() {
        if (!downloadingChapters) {
            downloadingChapters = true;
            loadChaptersList();
        }
        if (!downloadingBooks) {
            downloadingBooks = true;
            loadBookList();
        }
    }

    private String getUserName() {
        return UserManager.getInstance().getUserName();
    }

    private String getCurrentUserId() {
        return UserManager.getInstance().getUserId();
    }

    /**
     * Returns null for null. Example: "abc \r\n" becomes "abc", because \s+ takes all trailing
     * spaces and line breaks up to the end.
     */
    public String trimTrailingWhitespace(String str) {
        if (str == null) return null;

        return str.replaceAll("\\s+$", "");
    }

    /**
     * 准备下载章节
     */
    public void loadChaptersList() {
        Log.v(LOG_TAG, "loadChaptersList");
        // Only the head of the list is worked on. The book-done callback re-reads the list and
        // takes whatever is at its head at that point.
        List<DownloadBookData> bookDataList = ReaderApplication.downloadManager.getDownloadBooks();
        if (bookDataList == null || bookDataList.size() <= 0) {
            downloadingChapters = false;
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {
            downloadingChapters = false;
            return;
        }

        downloadingChapters = true;
        // One callback object serves the whole chain. After each book it may post a state event,
        // re-reads the queue and starts the new head with itself, and it stops when the queue is
        // empty or the network is gone.
        chapterListCallback = new DownloadBookCallback() {
            @Override
            public void onBookDone(DownloadBookData book) {
                String bookId = book.novelId;
                int preDownloadStatus = ReaderApplication.downloadManager.updateDownloadState(bookId);
                // Taken together the checks pass only for a return value of 1; only then is a
                // DownloadStateEvent posted with isBuy false.
                if (preDownloadStatus>=0 && preDownloadStatus!=0) {
                    if (preDownloadStatus==1) {
                        postDownloadState(bookId, false);
                    }
                }

                List<DownloadBookData> bookDataList = ReaderApplication.downloadManager.getDownloadBooks();
                // The chain is marked as running again, because a network check in a chapter
                // callback may have cleared the flag while this book was in progress.
                downloadingChapters = true;
                if (bookDataList != null && bookDataList.size() > 0) {
                    if (!ToastUtils.isNetworkConnected(false)) {
                        downloadingChapters = false;
                        return;
                    }else{
                        downloadBookChapters(bookDataList.get(0), chapterListCallback);
                    }
                } else {
                    downloadingChapters = false;
                }
            }
        };
        downloadBookChapters(bookDataList.get(0), chapterListCallback);
    }

    /**
     * 准备下载书籍
     */
    public void loadBookList() {
        // Same flow as loadChaptersList, but it reads buyManager, clears downloadingBooks and
        // starts each book with downloadBookChaptersBatch.
        List<DownloadBookData> bookDataList = ReaderApplication.buyManager.getDownloadBooks();
        if (bookDataList == null || bookDataList.size() <= 0) {
            downloadingBooks = false;
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {
            downloadingBooks = false;
            return;
        }

        downloadingBooks = true;
        bookListCallback = new DownloadBookCallback() {
            @Override
            public void onBookDone(DownloadBookData book) {
                String bookId = book.novelId;

                // As in the other queue, a state event is posted only when updateDownloadState
                // returns 1, here with isBuy true.
                int preDownloadStatus = ReaderApplication.buyManager.updateDownloadState(bookId);
                if (preDownloadStatus>=0 && preDownloadStatus!=0) {
                    if (preDownloadStatus==1) {
                        postDownloadState(bookId, true);
                    }
                }

                List<DownloadBookData> bookDataList = ReaderApplication.buyManager.getDownloadBooks();
                downloadingBooks = true;
                if (bookDataList != null && bookDataList.size() > 0) {
                    if (!ToastUtils.isNetworkConnected(false)) {
                        downloadingBooks = false;
                        return;
                    }
                    downloadBookChaptersBatch(bookDataList.get(0), bookListCallback);
                } else {
                    downloadingBooks = false;
                }
            }
        };

        downloadBookChaptersBatch(bookDataList.get(0), bookListCallback);
    }

    /**
     * Removes the book and its chapter ranges from the matching queue and clears that queue's
     * flag, so the startDownloads call that follows moves on to the next book. Only the first
     * failure of the book being downloaded (its queue's head) does this; later failures of the
     * same book find it gone and change nothing.
     */
    private synchronized void postBookFailed(String bookId, String errorMessage, boolean isBuy) {
        List<DownloadBookData> bookDataList = (isBuy ? ReaderApplication.buyManager : ReaderApplication.downloadManager).getDownloadBooks();
        if (bookDataList.size() <= 0 || !bookDataList.get(0).novelId.equals(bookId)) {
            return;
        }
        // The DownloadBookEvent carrying the error message is posted on the main thread through
        // observeOn. The queue changes below run at once on the calling thread and do not wait for
        // it.
        Observable.just(isBuy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    public void onResult(Boolean aBoolean) {
                        EventBus.getDefault().post(new AppEvents.DownloadBookEvent(bookId, errorMessage, aBoolean));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object value) {
                        onResult((Boolean) value);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Clearing the flag of the failed queue is what lets the startDownloads call made by the
        // error handler restart that queue.
        if (!isBuy) {
            ReaderApplication.downloadManager.cancelDownloading(bookId);
            ReaderApplication.downloadManager.stopDownload(bookId);
            downloadingChapters = false;
        } else {
            ReaderApplication.buyManager.cancelDownloading(bookId);
            ReaderApplication.buyManager.stopDownload(bookId);
            downloadingBooks = false;
        }
    }

    /**
     * Posts a DownloadStateEvent with the book id and queue type on the main thread. The book-done
     * callbacks call it when updateDownloadState returns 1.
     */
    private void postDownloadState(String bookId, boolean isBuy) {
        Observable.just(isBuy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    public void onResult(Boolean aBoolean) {
                        EventBus.getDefault().post(new AppEvents.DownloadStateEvent(bookId, aBoolean));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object value) {
                        onResult((Boolean) value);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Starts one downloadManager book. It sets downloadStatus to -1, the not-finished value also
     * used in onChapterDone, and gets the first ranges from getDownloadChapters(novelId, 20). With
     * no ranges the book is reported done at once. When offline the chain stops with
     * downloadingChapters cleared and the book left as it is.
     */
    public void downloadBookChapters(final DownloadBookData book, final DownloadBookCallback callback) {
        book.downloadStatus = -1;
        List<DownloadChaptersData> ranges = ReaderApplication.downloadManager.getDownloadChapters(book.novelId, 20);
        if (ranges == null || ranges.size() <= 0) {
            if (callback != null) {
                callback.onBookDone(book);
            }
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {
            downloadingChapters = false;
            return;
        }

        // A new callback for each book, stored in chapterCallback. Each chapter and each empty
        // range calls it once, possibly from several chapterExecutor and listExecutor threads at
        // the same time.
        chapterCallback = new ChapterDoneCallback() {
            @Override
            public void onChapterDone() {
                // Counters change under the book's lock because chapters finish on several pool
                // threads. The book is done at status 1: every chapter counted and every request
                // returned.
                synchronized (book) {
                    book.downloadedCount++;
                    // Example: two ranges return 5 chapters each, so totalCount is 10 and
                    // requestNum is 2. With totalRequestNum 2, the tenth call sets the status to 1
                    // and every earlier call leaves it at -1.
                    book.downloadStatus = (book.downloadedCount >= book.totalCount && book.requestNum>=book.totalRequestNum) ? 1 : -1;
                    AppLog.info("batchBuy","总数量:"+book.totalCount+";已完成的数量："+book.downloadedCount);
                    if (book.downloadStatus == 1) {
                        if (callback != null) {
                            callback.onBookDone(book);
                        }
                        return;
                    }
                }
                // When offline the chain stops here. The book's counters keep their values and its
                // remaining ranges are not pulled.
                if (!ToastUtils.isNetworkConnected(false)) {
                    downloadingChapters = false;
                    return;
                }
                // Each finished chapter that does not complete the book pulls at most one more
                // range, fetched with this book's callback.
                DownloadChaptersData nextRange = ReaderApplication.downloadManager.getNextDownloadChapters(book.novelId);
                if (nextRange == null) {
                    return;
                }
                // Passing this same callback makes the new range's chapters count toward the same
                // book.
                fetchChapterList(book, nextRange, this, false);
            }
        };

        // All first ranges are requested at once, so their chapters are fetched and saved in
        // parallel on the two pools.
        for (int i = 0; i < ranges.size(); i++) {
            fetchChapterList(book, ranges.get(i), chapterCallback, false);
        }
    }

    /**
     * Same as downloadBookChapters but over buyManager. It stores its per-chapter callback in
     * bookCallback, clears downloadingBooks when offline, and passes isBuy true so that a failure
     * ends the book in the buy queue.
     */
    public void downloadBookChaptersBatch(final DownloadBookData book, final DownloadBookCallback callback) {
        book.downloadStatus = -1;
        List<DownloadChaptersData> ranges = ReaderApplication.buyManager.getDownloadChapters(book.novelId, 20);
        if (ranges == null || ranges.size() <= 0) {
            if (callback != null) {
                callback.onBookDone(book);
            }
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {
            downloadingBooks = false;
            return;
        }

        bookCallback = new ChapterDoneCallback() {
            @Override
            public void onChapterDone() {
                synchronized (book) {
                    book.downloadedCount++;
                    book.downloadStatus = (book.downloadedCount >= book.totalCount && book.requestNum>=book.totalRequestNum) ? 1 : -1;
                    if (book.downloadStatus == 1) {
                        if (callback != null) {
                            callback.onBookDone(book);
                        }
                        return;
                    }
                }
                if (!ToastUtils.isNetworkConnected(false)) {
                    downloadingBooks = false;
                    return;
                }
                DownloadChaptersData nextRange = ReaderApplication.buyManager.getNextDownloadChapters(book.novelId);
                if (nextRange == null) {
                    return;
                }
                fetchChapterList(book, nextRange, this, true);
            }
        };

        for (int i = 0; i < ranges.size(); i++) {
            fetchChapterList(book, ranges.get(i), bookCallback, true);
        }
    }

    /**
     * Requests the chapters from minChapterCode to maxChapterCode for the current user name, on
     * listExecutor. Each returned chapter goes to downloadChapter with the same callback. When
     * offline, only the flag of the matching queue is cleared.
     */
    public void fetchChapterList(final DownloadBookData book, final DownloadChaptersData chapters, final ChapterDoneCallback callback, final boolean isBuy) {
        if (!ToastUtils.isNetworkConnected(false)) {
            if (isBuy) {
                downloadingBooks = false;
            } else {
                downloadingChapters = false;
            }
            return;
        }

        if (requestStartTime == 0) {
            requestStartTime = System.currentTimeMillis();
            AppLog.info("saveEncryptFile","请求开始之间："+requestStartTime);
        }

        String lockKey = getUserName() + "|" + chapters.novelId + "|" + AppConfig.keySuffix;
        // Recorded before every range request, including requests that later fail.
        DownloadRecorder.record(lockKey);

        BookRepository.getInstance().getDownloadChaptersNew(chapters.minChapterCode, chapters.maxChapterCode, chapters.novelId, getUserName())
                .subscribeOn(Schedulers.from(listExecutor))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    public void onChapters(ListData<Chapter> listData) {
                        AppLog.info("saveEncryptFile","请求执行之间："+(System.currentTimeMillis()-requestStartTime));
                        // Each non-empty range adds its chapter count to totalCount and one to
                        // requestNum, under the book's lock, before the chapters are queued.
                        if (listData != null && listData.list != null && listData.list.size() > 0) {
                            if (book != null) {
                                synchronized (book) {
                                    book.totalCount = book.totalCount + listData.list.size();
                                    book.requestNum++;
                                }
                            }
                            for (Chapter chapter : listData.list) {
                                downloadChapter(book, chapters.novelId, chapter, isBuy, callback);
                            }
                        } else {
                            // An empty or null result adds 1 to totalCount and 1 to requestNum,
                            // and the callback below then adds 1 to downloadedCount. The range
                            // therefore counts as one finished chapter and the totals stay
                            // balanced.
                            synchronized (book) {
                                book.totalCount++;
                                book.requestNum++;
                            }
                            if (callback != null) {
                                callback.onChapterDone();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // A failed range request ends the whole book through postBookFailed.
                        // startDownloads then starts the next book on any queue whose flag is now
                        // false.
                        postBookFailed(chapters.novelId, throwable.getMessage(), isBuy);
                        startDownloads();
                    }

                    @Override
                    public void onNext(Object value) {
                        onChapters((ListData) value);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public void onCreate() {
        // Android calls onCreate before onStartCommand, so both pools exist before any download
        // starts. chapterExecutor's core size is nCPU - 1 clamped to 2..4: 8 CPUs give 4, and 2
        // CPUs give 2.
        int nCPU = Runtime.getRuntime().availableProcessors();
        listExecutor = new ThreadPoolExecutor(2, 10, 0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        chapterExecutor = new ThreadPoolExecutor(Math.max(2, Math.min(nCPU - 1, 4)), 10,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    @Override
    public void onDestroy() {
        AppLog.debug(LOG_TAG, "service onDestroy...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts only the idle queues; the return value is the Service default for this call.
        startDownloads();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
