/*
 * Loads a book's chapter list from the local cache first, then syncs it with the server, so the
 * list can be shown twice when a cache exists. The chain reads the cached list and reports the
 * reading position and cached names. It shows any cached chapters on the main thread, then on io
 * either fetches the full list (empty cache) or fetches the changes since the stored request time
 * and merges them. Last, it shows the resulting list. mView is the only shared state, and each
 * step checks it because detachView may set it to null mid-request.
 */
package com.telsario.literature.ui.bookdetail.catalog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.model.data.local.ChapterCacheManager;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明: 小说章节列表
 */
public class ChapterListPresenterImpl implements ChapterListContract.ChapterListPresenter {
    private ChapterListContract.ChapterListView mView;

    private String mBookId;

    public ChapterListPresenterImpl(ChapterListContract.ChapterListView view, String bookId) {
        mView = view;

        mBookId = bookId;
    }

    @Override
    public void start() {
        loadChapters();
    }

    @Override
    public void detachView() {
        mView = null;
    }

    /**
     * Returns the saved reading record's chapterCode as text, or "" when the book has no record;
     * the view turns "" into "0".
     */
    public String getLastChapterCode(String bookId) {
        BookReadRecord record = BookDbManager.getInstance().getReadRecord(bookId);
        if (record != null) {
            return String.valueOf(record.chapterCode);
        }
        return "";
    }

    @Override
    public void loadChapters() {
        // The cache lookup and the map below run on the io scheduler set by subscribeOn, so these
        // view calls happen off the main thread and before any chapters are shown.
        ChapterCacheManager.getInstance().getChapterList(mBookId)
                .map(new Function<List<Chapter>, List<Chapter>>() {
                    @Override
                    public List<Chapter> apply(List<Chapter> chapters) throws Exception {
                        // Cached chapters still pass on when the view is gone, so the sync below
                        // continues.
                        if (mView == null) {
                            return chapters;
                        }
                        mView.showLastChapterCode(getLastChapterCode(mBookId));

                        // The names are sent before showChapters so that the adapter receives them
                        // with the chapter data.
                        mView.showChapterNames(ChapterCacheManager.getInstance().getCachedChapterNames(mBookId));

                        return chapters;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<Chapter>>() {
                    @Override
                    public void accept(List<Chapter> chapters) throws Exception {
                        if (mView == null) {
                            return;
                        }

                        // Only a non-empty cache is shown now; an empty cache waits for the
                        // network result, and the same list still flows on to the flatMap.
                        if (chapters != null && chapters.size() > 0) {
                            mView.showChapters(chapters);
                            mView.hideLoading();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Chapter>, ObservableSource<List<Chapter>>>() {
                    @Override
                    public ObservableSource<List<Chapter>> apply(List<Chapter> chapters) throws Exception {
                        // Nothing cached yet: fetch the whole chapter list
                        if (chapters == null || chapters.size() == 0) {
                            return BookRepository.getInstance()
                                    .getChapterList(mBookId, "", "asc", "", 1, Integer.MAX_VALUE)
                                    .map(new Function<ListData<Chapter>, List<Chapter>>() {
                                        @Override
                                        public List<Chapter> apply(ListData<Chapter> data) throws Exception {
                                            // A missing body yields an empty list, which
                                            // showChapters treats as no data.
                                            if (data == null || data.list == null) {
                                                return new ArrayList<>();
                                            }

                                            // Stores the list with the server's requestTime, which
                                            // the incremental branch reads on the next load.
                                            ChapterCacheManager.getInstance().saveChapterList(mBookId, data.requestTime, data.list);

                                            return data.list;
                                        }
                                    });
                        }

                        // Cached chapters exist: fetch only what changed since the last request time
                        return Observable.just(mBookId)
                                .map(new Function<String, String>() {
                                    @Override
                                    public String apply(String bookId) throws Exception {
                                        // This is the time stored by saveChapterList or
                                        // updateChapterList.
                                        return ChapterCacheManager.getInstance().getLastRequestTime(mBookId);
                                    }
                                })
                                .flatMap(new Function<String, ObservableSource<List<Chapter>>>() {
                                    @Override
                                    public ObservableSource<List<Chapter>> apply(String requestTime) throws Exception {
                                        return BookRepository.getInstance()
                                                .getChapterList(mBookId, "", "asc", requestTime, 1, Integer.MAX_VALUE)
                                                .flatMap(new Function<ListData<Chapter>, ObservableSource<List<Chapter>>>() {
                                                    @Override
                                                    public ObservableSource<List<Chapter>> apply(ListData<Chapter> data) throws Exception {
                                                        if (data == null || data.list == null) {
                                                            // An empty list here leaves the chapters already
                                                            // shown from the cache in place, since showChapters
                                                            // keeps them.
                                                            return Observable.just(new ArrayList<>());
                                                        }

                                                        // The changes are merged into the cache and the
                                                        // cache is read again, so the view gets the complete
                                                        // list rather than just the delta.
                                                        ChapterCacheManager.getInstance().updateChapterList(mBookId, data.requestTime, data.list);

                                                        return ChapterCacheManager.getInstance().reloadChapterList(mBookId);
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Chapter>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Chapter> chapters) {
                        if (mView == null) {
                            return;
                        }
                        mView.hideLoading();
                        // This second call replaces the cached display with the synced list, and
                        // the view reapplies its current sort order.
                        mView.showChapters(chapters);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (mView == null) {
                            return;
                        }

                        // ApiException carries a server message, and anything else is reported as
                        // a network error; cached chapters already shown stay on screen.
                        if (throwable instanceof ApiException) {
                            ToastUtils.showToast(mView.getContext(), ((ApiException) throwable).getErrorMessage());
                        } else {
                            ToastUtils.showToast(mView.getContext(), "网络错误");
                        }
                        // Ends the loading state, including the one started by onRetry.
                        mView.hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
