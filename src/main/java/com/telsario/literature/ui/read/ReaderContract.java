package com.telsario.literature.ui.read;

import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.BooksMarkLocal;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterDownloadModel;

import java.util.List;

/**
 * The reading screen: ReaderPresenter and the screen that shows it (ReadActivity).
 */
public interface ReaderContract {

    interface View extends BaseView {

        /** fromLocal: the book as stored on this device (may be null); otherwise from the server. */
        void onBookLoaded(Books books, boolean fromLocal);

        /** Called on an io thread. */
        void onCacheInfoLoaded(List<String> cacheInfo);

        /** The catalogue; null when it could not be loaded. */
        void onChaptersLoaded(List<Chapter> chapters);

        /** The chapter's text is the file at readPath; an empty path is the cover or a locked placeholder. */
        void showChapterContent(String readPath, Chapter chapter);

        void onChapterRefreshed(Chapter chapter);

        void showPurchaseFailed();

        void showServerError();

        void onDownloadModelLoaded(ChapterDownloadModel model);

        void onBookmarksLoaded(List<BooksMarkLocal> bookmarks);

        void onBookReloaded();

        void showLastReadPrompt(int chapterCode, String chapterName);

        void showNetworkError();

        void onBookError(int code);

        void onBindInfoLoaded(BindInfo bindInfo);

        void onBatchPayChaptersLoaded(List<BatchPayChapter> list, String startChapterName);

        void onBatchPayFeeLoaded(BatchBuyFee fee, String rebate);

        void onBatchBought(BatchBuyFee fee);

        void onBatchBuyFailed();

        void setContentVisible(boolean visible);

        void showLoadError();

        void onDownloadStateChanged(boolean needDownload, String firstUncachedCode, String lastChapterCode);
    }

    interface Presenter {

        void attachView();

        void detach();

        void switchChapter(String code);

        void setCurrentChapter(String code, boolean prefetch);

        void refreshChapters();

        void loadCachedChapters();

        void prefetchPrev(String code);

        void prefetchNext(String code);

        void loadPrevChapter(String code);

        void loadNextChapter(String code);

        void loadDownloadModel();

        Books getBooks();

        void purchaseChapter(String chapterCode);

        void loadBookmarks();

        void reportChapter(String code);

        void purchaseBook(String chapterCode, boolean isLoadChapterForDirectories);

        void requestBatchPayFee(BatchPayChapter batchPayChapter);

        void requestBatchBuy(int count, String id);

        void requestBatchPayChapters();

        void addBookmark(Long time);

        void openChapter(String code, boolean forcedRead);

        void jumpToChapter(int chapterCode);

        void requestBindInfo();

        void downloadUncachedChapters();
    }
}
