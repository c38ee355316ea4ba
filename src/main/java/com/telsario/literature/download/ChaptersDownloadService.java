/*
 * Downloads queued books chapter by chapter in the background and writes each chapter's text to
 * the cache directory. onStartCommand enters through startDownload, which sets the downloading
 * flag once and calls loadChaptersList. That method takes the head of the download manager's queue
 * and hands it to downloadBook, which starts one request chain per pending batch through
 * downloadChapters. Each batch response feeds downloadChapter and then saveChapter, and each
 * finished chapter raises the book's count and requests another batch. When the count reaches
 * totalCount, the book listener updates the book's state and starts the next queued book; network
 * loss, an empty queue or a failed request clears the flag so a later start can resume.
 */
package com.telsario.literature.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.data.local.ChapterCacheManager;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.DownloadBookData;
import com.telsario.literature.model.bean.DownloadChaptersData;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.FileSaver;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.constants.CachePaths;
import com.telsario.literature.utils.manager.UserManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 章节内容下载服务
 * Package:com.telsario.literature.download
 */
public class ChaptersDownloadService extends Service {

    /**
     * 调试TAG
     */
    private static final String TAG = ChaptersDownloadService.class.getSimpleName();

    /**
     * Built in onCreate and returned by every onBind.
     */
    private ChaptersDownloadBinder binder;
    /**
     * Shared across io threads: true while a book is in progress, so startDownload does not begin
     * a second run; cleared on an empty queue, no network, or the head book's first error.
     */
    private boolean downloading = false;
    /**
     * Replaced by downloadBook for each book and passed to every batch and chapter of that book.
     */
    private ChapterDownloadListener chapterListener = null;//单章下载监听器
    /**
     * Created anew by each loadChaptersList and handed on from book to book, so one listener
     * drives the whole queue.
     */
    private BookDownloadListener bookListener;//整本下载监听器

    /**
     * 从服务器下载指定的章节到缓存路径
     *
     * @param novelId  书籍Id
     * @param chapter  章节
     * @param listener 单章下载监听器（只回调整章的下载情况）
     */
    private void downloadChapter(final String novelId, final Chapter chapter, final ChapterDownloadListener listener) {

        // just wraps the chapter that was already fetched; subscribeOn moves the listener call and
        // the file write onto an io thread.
        Observable.just(chapter)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Chapter>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Chapter chapter) {
                        if (listener != null) {
                            // The listener runs before saveChapter, so the chapter counts toward
                            // downloadedCount even when its content is empty and nothing is
                            // written, or when the save throws.
                            listener.onChapterFinished(chapter.chapterCode);
                        }
                        saveChapter(novelId, chapter.chapterId, chapter.chapterCode, chapter.chapterName, chapter.content);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Handled the same way as a failed batch: mark the book failed, then try
                        // to restart from the queue head.
                        postDownloadError(novelId, e.getMessage());
                        startDownload();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Clears the running flag, posts DownloadErrorEvent, then cancels and stops only this book in
     * the download manager. Only the first failure of the book being downloaded (the queue head)
     * does this; later failures of the same book find it gone and change nothing.
     */
    private synchronized void postDownloadError(String novelId, String msg) {
        List<DownloadBookData> books = ReaderApplication.downloadManager.getDownloadBooks();
        // Guards get(0) on an empty queue and ignores errors for any book other than the head.
        if (books.size() <= 0 || !books.get(0).novelId.equals(novelId)) return;
        downloading = false;
        // This runs on an io thread from the error callbacks, so the event is posted from the main
        // thread instead.
        Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                EventBus.getDefault().post(new AppEvents.DownloadErrorEvent(novelId, msg));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        //错误请求记录后， 将正在下载的类型取消
        ReaderApplication.downloadManager.cancelDownloading(novelId);
        ReaderApplication.downloadManager.stopDownload(novelId);
    }

    /**
     * 把章节数据表信息和章节内容存储到缓存路径中
     *
     * @param novelId     书籍Id
     * @param chapterId   章节ID
     * @param chapterCode 章节CODE
     * @param chapterName 章节名称
     * @param content     章节内容
     */
    private void saveChapter(String novelId, String chapterId, String chapterCode,
                             String chapterName, String content) {

        // Empty or null content writes nothing and adds no read record; it also keeps null away
        // from trimTrailing.
        if (TextUtils.isEmpty(content)) return;

        //存储的文件路径
        String path = CachePaths.chapterDir + "yes/" + novelId;

        //去掉尾部空格
        String trimString = trimTrailing(content);
        // Only "\r\n" becomes the marker; a lone "\n" stays inside the text and is not treated as
        // a paragraph break here.
        trimString = trimString.replace("\r\n", "✿");
        if (trimString.contains("✿") && !TextUtils.isEmpty(chapterName)) {
            // title is the text before the first break; it may be the chapter's own heading
            // repeated in the body.
            String title = trimString.substring(0, trimString.indexOf("✿"));
            // Spaces are ignored in this match. Example: "第一章 开始✿  正文" with chapterName "第一章开始"
            // drops the heading and the break after it, and leaves "正文".
            if (title.replaceAll(" ", "").equals(chapterName.replaceAll(" ", ""))) {
                trimString = trimString.substring(title.length());
                // substring kept the marker that followed the heading; this removes it and the
                // whitespace after it.
                trimString = trimString.replaceFirst("\\✿[\\s]*", "");
            }
        }
        //还原段落换行
        String paragraphs = trimString.replaceAll("\\✿[\\s]*", "\r\n");
        try {
            // The file is named by chapterCode under chapterDir + "yes/" + novelId. The record
            // is saved only if the write does not throw.
            FileSaver.saveFile(path, chapterCode, paragraphs);
            //存储临时数据表
            ChapterCacheManager.getInstance().saveReadRecord(getCurrentUserId(), novelId, chapterId, chapterCode, chapterName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载过程顺序， 递归调用方法
     */
    private synchronized void startDownload() {
        // The check and set are synchronized, so when onStartCommand and the error callbacks call
        // this at the same time, only one caller sees false and starts loadChaptersList; the rest
        // return.
        if (!downloading) {
            downloading = true;
            loadChaptersList();
        }
    }

    private void postBookDone(final String novelId) {
        // Like postDownloadError, this moves to the main thread before posting
        // BookDownloadedEvent.
        Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                EventBus.getDefault().post(new AppEvents.BookDownloadedEvent(novelId));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 当前用户名称
     */
    private String getUserName() {
        // Used both inside the request sign and, through AppConfig.encodeUserName, as the UN
        // parameter.
        return UserManager.getInstance().getUserName();
    }

    /**
     * 当前用户TOKEN
     */
    private String getCurrentUserId() {
        // Returns UserManager's user id, the first argument of saveReadRecord.
        return UserManager.getInstance().getUserId();
    }

    /**
     * 章节中去除末尾空格，以优化章节内容显示
     *
     * @param str 章节内容
     * @return 章节内容
     */
    public String trimTrailing(String str) {
        if (str == null)
            return null;
        // Strips only trailing whitespace, including line breaks. Example: "正文 \r\n\t" becomes
        // "正文".
        return str.replaceAll("\\s+$", "");
    }

    public interface ChapterDownloadListener {

        /**
         * 当单章节下载完成时回调
         *
         * @param codeOrIndex 章节CODE或序号
         */
        void onChapterFinished(String codeOrIndex);
    }

    /**
     * 书籍下载监听器，决定下载书籍线程
     */
    public interface BookDownloadListener {

        /**
         * 当一本书下载完成时回调，以决定下一本书下载
         *
         * @param data 当前下载过程中的Book
         */
        public void onBookFinished(DownloadBookData data);
    }

    /**
     * 主机进行下载
     */
    public void loadChaptersList() {

        Log.v(TAG, "loadChaptersList");

        // Only books.get(0) is downloaded; the rest wait until the listener below takes the next
        // head.
        List<DownloadBookData> books = ReaderApplication.downloadManager.getDownloadBooks();
        if (books == null || books.size() <= 0) {
            downloading = false;
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {//数据或网络无效
            downloading = false;
            return;
        }

        downloading = true;//在一本书下载没有结束前不调用另一本书的下载
        // Stored in the field so that the anonymous class can pass itself on through bookListener
        // when it starts the next book.
        bookListener = new BookDownloadListener() {

            @Override
            public void onBookFinished(DownloadBookData data) {
                String bookId = data.novelId;

                //更新下载最新的章节数据
                int result = ReaderApplication.downloadManager.updateDownloadState(bookId);
                // A result of 1 also posts the finished-book event; any other result just moves on
                // to the next head.
                if (result == 1) {
                    postBookDone(bookId);
                }

                List<DownloadBookData> books = ReaderApplication.downloadManager.getDownloadBooks();
                // Set again because the next book starts here without going through startDownload.
                downloading = true;
                if (books == null || books.size() <= 0) {
                    downloading = false;
                    return;
                }

                if (!ToastUtils.isNetworkConnected(false)) {//数据或网络无效
                    downloading = false;
                    return;
                }
                downloadBook(books.get(0), bookListener);
            }
        };
        downloadBook(books.get(0), bookListener);
    }

    public void downloadBook(final DownloadBookData book, final BookDownloadListener listener) {
        // Stays -1 while chapters remain; the chapter listener sets it to 1 once downloadedCount
        // reaches totalCount.
        book.downloadStatus = -1;

        // 20 is passed as the second argument. A null or empty result means nothing is pending, so
        // the book finishes at once and the listener moves on to the next queued book.
        List<DownloadChaptersData> chaptersList = ReaderApplication.downloadManager.getUndownloadedChapters(book.novelId, 20);
        if (chaptersList == null || chaptersList.size() <= 0) {
            if (listener != null) {
                listener.onBookFinished(book);
            }
            return;
        }

        if (!ToastUtils.isNetworkConnected(false)) {//数据或网络无效
            downloading = false;
            return;
        }

        // One listener per book, shared by all of its request chains, so downloadedCount is the
        // total across every chain.
        chapterListener = new ChapterDownloadListener() {

            @Override
            public void onChapterFinished(String codeOrIndex) {

                // Chapters finish on several io threads, and locking the book keeps each increment
                // and its completion check together. Example: with totalCount 3 and two chains
                // finishing at once, the counts go to 2 and then 3, and only the chain reaching 3
                // calls onBookFinished.
                synchronized (book) {
                    book.downloadedCount++;
                    book.downloadStatus = (book.downloadedCount) >= (book.totalCount) ? 1 : -1;

                    double downloadRate = (book.downloadedCount) / (book.totalCount) * 100;
                    if (book.downloadedCount == book.totalCount) {
                        AppLog.d("devlog", "完成" + book.downloadedCount
                                + " " + book.totalCount
                                + " " + downloadRate
                                + " " + book.novelId
                                + " " + codeOrIndex
                        );
                        if (listener != null) {
                            listener.onBookFinished(book);
                        }
                        return;
                    }
                }

                // Losing the network mid-book clears the flag, so the next onStartCommand restarts
                // from loadChaptersList.
                if (!ToastUtils.isNetworkConnected(false)) {//数据或网络无效
                    downloading = false;
                    return;
                }

                //取下一批待下载章节
                DownloadChaptersData data = ReaderApplication.downloadManager.getNextUndownloadedChapters(book.novelId);
                // With no batch left this chain ends; the book finishes when some chain's chapter
                // brings the count to totalCount.
                if (data == null) return;

                downloadChapters(data, this);
            }
        };

        for (int i = 0; i < chaptersList.size(); i++) {
            downloadChapters(chaptersList.get(i), chapterListener);
        }
    }

    /**
     * Wall-clock millis of the most recent batch request, set by downloadChapters before each
     * call.
     */
    long lastDownloadTime = 0;

    public void downloadChapters(final DownloadChaptersData chapters, final ChapterDownloadListener listener) {

        // Same network guard as in the callers, because this is also reached from the chapter
        // listener on io threads.
        if (!ToastUtils.isNetworkConnected(false)) {//数据或网络无效
            downloading = false;
            return;
        }

        lastDownloadTime = System.currentTimeMillis();

        //请求批量章节内容
        String sign = DownloadRecorder.encode((new StringBuilder())
                .append(getUserName())
                .append("|")
                .append(chapters.novelId)
                .append("|")
                .append(AppConfig.signKey)
                .toString());

        // The batch is identified by its chapterCode, and the results arrive on an io thread.
        BookRepository.getInstance()
                .getChapterListByRange(sign, chapters.chapterCode,
                        chapters.novelId, AppConfig.encodeUserName(getUserName()))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ListData<Chapter>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ListData<Chapter> data) {

                        // A null response calls no listener and leaves downloadStatus unchanged.
                        // An empty list marks the batch as 1 and counts as its one chapter, so
                        // downloadedCount still reaches totalCount.
                        if (data == null) return;
                        if ((data.list != null) && (data.list.size() > 0)) {
                            for (Chapter chapter : data.list) {
                                downloadChapter(chapters.novelId, chapter, listener);
                            }
                        } else if (listener != null) {
                            listener.onChapterFinished(chapters.chapterCode);
                        }

                        // Set once the chapters have been dispatched, while their saves may still
                        // be running on io threads.
                        chapters.downloadStatus = 1;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        postDownloadError(chapters.novelId, e.getMessage());
                        // If postDownloadError cleared the flag, this reloads from whatever the
                        // queue head now is; otherwise the flag is still true and this does
                        // nothing.
                        startDownload();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.d(TAG, "service oBind...");
        return binder;
    }

    @Override
    public void onCreate() {
        AppLog.d(TAG, "onCreate.." + downloading);
        // Created here so that onBind has a binder to return.
        binder = new ChaptersDownloadBinder(this);
    }

    @Override
    public void onDestroy() {
        AppLog.e(TAG, "service onDestroy...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d(TAG, "onStartCommand.." + downloading);
        // Each start command tries to begin a run; it does nothing while a run is already in
        // progress.
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }
}
