/*
 * Drives the reading screen for one book. It opens chapters from the shared in-memory maps in
 * ChapterStore, from cached chapter files through ChapterCacheManager, or from the server through
 * BookRepository, and writes fetched text to files. It keeps the current, previous and next slots
 * of ReaderPageState filled by prefetching neighbours in catalogue order, and it runs
 * single-chapter, auto, whole-book and batch purchases. Most work runs on RxJava chains that move
 * between the io scheduler and the Android main thread. detach only nulls view, so chains already
 * running still finish, and each checks view before touching it. The usual order is attachView,
 * then openChapter, which on a miss calls loadBookInfo, with refreshChapters or loadCachedChapters
 * loading the catalogue.
 */
package com.telsario.literature.ui.read;

import android.accounts.NetworkErrorException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.BindInfo;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.BooksMarkLocal;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterCache;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterRange;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BookChapterData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.model.data.local.ChapterCacheManager;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.ChapterStore;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.FileSaver;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;
import com.telsario.literature.utils.constants.CachePaths;
import com.telsario.literature.view.read.ReaderPageState;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReaderPresenter implements ReaderContract.Presenter {

    /**
     * Set by updateDownloadState: true when some catalogue chapter has no readable file on disk
     * and neither book copy reports itself free.
     */
    boolean needsDownload = false;
    /**
     * Book detail from the server, set by loadInitialChapters or loadBookInfo. getBooks falls back
     * to localBook while this is null.
     */
    public Books books;
    private ReaderContract.View view;
    /**
     * Catalogue in the order the server returned it (requests ask for "asc"). Neighbour lookups
     * walk list positions, so gaps in chapter codes do not matter to them. Lists that arrive empty
     * do not replace it, except in loadCachedChapters.
     */
    private List<Chapter> chapters;
    private String novelId;
    /**
     * Code of the chapter being opened, or Chapter.BOOKCOVERCODE for the cover. loadBookInfo may
     * clamp it into the server's chapter range.
     */
    private String currentCode;
    /**
     * Holds the current chapter plus the previous and next slots that the prefetch methods fill.
     * Its chapter code is the anchor most display decisions compare against.
     */
    private ReaderPageState readerState;
    /**
     * Set only by requestBatchPayChapters. requestBatchPayFee and requestBatchBuy send it as the
     * batch start, so it is null until a batch list has been fetched.
     */
    private String startChapterCode;
    /**
     * Empty when every catalogue chapter has a file, which downloadUncachedChapters reads as "nothing
     * to download".
     */
    private String firstUncachedCode;
    /**
     * Start chapter name from the same batch reply, passed to the view with the batch options.
     */
    private String startChapterName;
    /**
     * Code of the last catalogue entry, used as the upper end of downloadUncachedChapters.
     */
    private String lastChapterCode;
    /**
     * Numeric form of the current code. It is the fallback anchor in displayNextChapter and
     * displayPrevChapter while readerState has no chapter code yet, and loadBookInfo compares it
     * with the server's last-read chapter.
     */
    private int currentIndex;
    /**
     * Cleared after the first cross-device last-read prompt, so each presenter shows that prompt
     * at most once.
     */
    private boolean canPromptLastChapter = true;
    /**
     * Book row from the local database, read in attachView. It is null when the book was never
     * stored, and openChapter then must load book info before showing a chapter.
     */
    private Books localBook;
    private ChapterRange chapterRange;
    /**
     * Chapter range bounds, taken first from localBook and then from the server range in
     * loadBookInfo. 0 is the value before either is known, and prefetchNextChapters skips its end
     * check while maxChapterCode is 0.
     */
    private int minChapterCode = 0;
    private int maxChapterCode = 0;
    /**
     * Last-read chapter code from the server range reply, compared with currentIndex to decide
     * whether to offer a jump.
     */
    private int serverLastChapterCode = 0;
    /**
     * Set once loadBookInfo has been started. refreshChapters uses it to pick a full load or an
     * incremental one, and openChapter uses it to avoid a second book load.
     */
    private boolean hasLoaded = false;
    /**
     * Chapter last loaded into the main slot. loadChapter, loadChapterDetail and loadBookInfo
     * share it, and updateUserFee reads its fee when a reply has no user info.
     */
    private Chapter currentChapter;


    /**
     * chapterCode must be a decimal integer string, or Integer.parseInt throws
     * NumberFormatException.
     */
    public ReaderPresenter(ReaderContract.View readingView, String novelId, String chapterCode, ReaderPageState pageState) {
        this.view = readingView;
        this.novelId = novelId;
        this.currentCode = chapterCode;
        this.readerState = pageState;
        // A code such as "12" gives currentIndex 12. This numeric copy is what later range checks
        // compare.
        this.currentIndex=Integer.parseInt(currentCode);
    }

    @Override
    public void attachView() {
        // Synchronous database read on the caller's thread. The min and max codes are copied here
        // so the end-of-book checks work before the server range arrives.
        localBook = BookDbManager.getInstance().getBook(novelId);
        if (localBook != null) {
            minChapterCode = localBook.minChapterCode;
            maxChapterCode = localBook.maxChapterCode;
        }
        // Passed even when localBook is null, so the view must accept a null book. The true flag
        // marks the local copy, and the server copy is later sent with false.
        view.onBookLoaded(localBook,true);
    }

    @Override
    public void detach() {
        // Only drops the reference. Running chains still complete, and every callback that touches
        // the view checks for null first.
        view = null;
    }

    @Override
    public void switchChapter(String code) {
        // Reloading happens only when a read state is recorded for code and it is false, which
        // means the in-memory copy is locked. All slots and both shared maps are then wiped so the
        // copy fetched again by loadChapterDetail replaces the locked one. Neighbours are
        // prefetched whether or not that reload runs.
        if (ChapterStore.readStates != null && ChapterStore.readStates.get(code) != null) {
            if (!ChapterStore.readStates.get(code)) {
                readerState.clear();
                ChapterStore.chapterMap.clear();
                ChapterStore.readStates.clear();
                readerState.resetChapter(code);
                loadChapterDetail(code, "");
            }
        }
        prefetchPrev(code);
        prefetchNext(code);
    }

    @Override
    public void setCurrentChapter(String code, boolean prefetch) {
        // currentCode is updated before the load starts so the checks in openChapter and
        // loadBookInfo see the new chapter.
        currentCode = code;
        loadChapter(code, "", prefetch);
    }

    @Override
    public void refreshChapters() {
        // Before any book info has loaded, or with no local book, the book detail is fetched
        // together with the catalogue. Otherwise only the catalogue is refreshed.
        if (localBook == null || !hasLoaded) {
            loadInitialChapters();
        } else {
            refreshChapterList(novelId);
        }
    }

    /**
     * Shows the local catalogue first, then asks the server for either the full list or only the
     * changes since the last request, and shows the merged result. onChaptersLoaded can therefore
     * fire twice: once with the local list and once with the server result.
     */
    private void refreshChapterList(String novelId) {
        ChapterCacheManager.getInstance().getChapterList(novelId).map(new Function<List<Chapter>, List<Chapter>>() {
            @Override
            public List<Chapter> apply(List<Chapter> chapterList) throws Exception {
                if (view == null) return chapterList;
                // Runs before the first observeOn(main), on the thread the local list is emitted
                // on, so the view receives cached chapter names from that thread.
                view.onCacheInfoLoaded(ChapterCacheManager.getInstance().getCachedChapterNames(novelId));
                return chapterList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<Chapter>>() {
            @Override
            public void accept(List<Chapter> chapterList) throws Exception {
                if (view == null) return;
                // An empty local list is not shown. The flatMap below then fetches the whole
                // catalogue instead.
                if (chapterList != null && chapterList.size() > 0) {
                    chapters = chapterList;
                    view.onChaptersLoaded(chapters);
                }
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<List<Chapter>, ObservableSource<List<Chapter>>>() {
            @Override
            public ObservableSource<List<Chapter>> apply(List<Chapter> chapterList) throws Exception {
                // Without a local list the whole catalogue is fetched, otherwise only what changed since the last request
                if (chapterList == null || chapterList.size() == 0) {
                    return BookRepository.getInstance()
                            .getChapterList(novelId, "", "asc", "", 1, Integer.MAX_VALUE)
                            .map(new Function<ListData<Chapter>, List<Chapter>>() {
                                @Override
                                public List<Chapter> apply(ListData<Chapter> chapterListData) throws Exception {
                                    List<Chapter> list;
                                    if (chapterListData != null && chapterListData.list != null) {
                                        // The reply's requestTime is stored with the list, and
                                        // getLastRequestTime later returns it as the sinceTime for
                                        // incremental requests.
                                        ChapterCacheManager.getInstance().saveChapterList(novelId, chapterListData.requestTime, chapterListData.list);
                                        list = chapterListData.list;
                                    } else {
                                        list = new ArrayList<>();
                                    }
                                    return list;
                                }
                            });
                } else {
                    return Observable.just(novelId).map(new Function<String, String>() {
                        @Override
                        public String apply(String novelId) throws Exception {
                            // Runs on the io thread, after the observeOn(io) in front of this
                            // flatMap.
                            return ChapterCacheManager.getInstance().getLastRequestTime(novelId);
                        }
                    }).flatMap(new Function<String, ObservableSource<List<Chapter>>>() {
                        @Override
                        public ObservableSource<List<Chapter>> apply(String sinceTime) throws Exception {
                            return BookRepository.getInstance()
                                    .getChapterList(novelId, "", "asc", sinceTime, 1, Integer.MAX_VALUE)
                                    .flatMap(new Function<ListData<Chapter>, ObservableSource<List<Chapter>>>() {
                                        @Override
                                        public ObservableSource<List<Chapter>> apply(ListData<Chapter> chapterListData) throws Exception {
                                            if (chapterListData != null && chapterListData.list != null) {
                                                // The delta is merged into the stored list, and the
                                                // whole list is then read back so the view receives
                                                // the full catalogue, not only the changed entries.
                                                ChapterCacheManager.getInstance().updateChapterList(novelId, chapterListData.requestTime, chapterListData.list);
                                                return ChapterCacheManager.getInstance().reloadChapterList(novelId);
                                            } else {
                                                // With no data the result is an empty list.
                                                // handleResult then keeps the earlier catalogue, but
                                                // the view is still called with the empty list.
                                                return Observable.just(new ArrayList<Chapter>());
                                            }
                                        }
                                    });
                        }
                    });
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Chapter>>() {

                    @Override
                    public void onNext(List<Chapter> value) {
                        handleResult(value);
                    }


                    public void handleResult(List<Chapter> chapterList) {
                        if (view == null) return;
                        // An empty or null result keeps the previous catalogue so neighbour
                        // lookups keep working. updateDownloadState runs after every successful
                        // result.
                        if (chapterList != null && !chapterList.isEmpty()) {
                            chapters = chapterList;
                        }
                        view.onChaptersLoaded(chapterList);
                        updateDownloadState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        // Any failure, local or remote, reaches the view as a null catalogue.
                        view.onChaptersLoaded(null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Same catalogue pipeline as refreshChapterList, but zipped with a fresh book detail request.
     * zip needs one item from each source, so a failed detail request sends the whole chain to
     * onError and the view gets a null catalogue.
     */
    private void loadInitialChapters() {
        Observable.zip(BookRepository.getInstance().getBookDetail(getUserName(), novelId).subscribeOn(Schedulers.io()),
                ChapterCacheManager.getInstance().getChapterList(novelId).subscribeOn(Schedulers.io()),
                new BiFunction<Books, List<Chapter>, List<Chapter>>() {
                    @Override
                    public List<Chapter> apply(Books book, List<Chapter> chapterList) throws Exception {
                        // Stored before anything else, so getBooks prefers this server copy from
                        // now on.
                        books = book;
                        if (view != null) {
                            // Called from the thread the zip emits on, not through the main-thread
                            // scheduler.
                            view.onBookLoaded(book, false);
                        }
                        return chapterList;
                    }
                }).map(new Function<List<Chapter>, List<Chapter>>() {
            @Override
            public List<Chapter> apply(List<Chapter> chapterList) throws Exception {
                if (view == null) return chapterList;
                // The cached chapter names go to the view before the local list is shown.
                view.onCacheInfoLoaded(ChapterCacheManager.getInstance().getCachedChapterNames(novelId));
                return chapterList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<Chapter>>() {
            @Override
            public void accept(List<Chapter> chapterList) throws Exception {
                if (view == null) return;
                if (chapterList != null && chapterList.size() > 0) {
                    chapters = chapterList;
                    view.onChaptersLoaded(chapters);
                }
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<List<Chapter>, ObservableSource<List<Chapter>>>() {
            @Override
            public ObservableSource<List<Chapter>> apply(List<Chapter> chapterList) throws Exception {
                // The rest of this chain matches refreshChapterList: an empty local list triggers
                // a full fetch, otherwise a delta since the stored request time is merged and read
                // back.
                if (chapterList == null || chapterList.size() == 0) {
                    return BookRepository.getInstance()
                            .getChapterList(novelId, "", "asc", "", 1, Integer.MAX_VALUE)
                            .map(new Function<ListData<Chapter>, List<Chapter>>() {
                                @Override
                                public List<Chapter> apply(ListData<Chapter> chapterListData) throws Exception {
                                    List<Chapter> list;
                                    if (chapterListData != null && chapterListData.list != null) {
                                        ChapterCacheManager.getInstance().saveChapterList(novelId, chapterListData.requestTime, chapterListData.list);
                                        list = chapterListData.list;
                                    } else {
                                        list = new ArrayList<>();
                                    }
                                    return list;
                                }
                            });
                } else {
                    return Observable.just(novelId).map(new Function<String, String>() {
                        @Override
                        public String apply(String id) throws Exception {
                            return ChapterCacheManager.getInstance().getLastRequestTime(novelId);
                        }
                    }).flatMap(new Function<String, ObservableSource<List<Chapter>>>() {
                        @Override
                        public ObservableSource<List<Chapter>> apply(String sinceTime) throws Exception {
                            return BookRepository.getInstance()
                                    .getChapterList(novelId, "", "asc", sinceTime, 1, Integer.MAX_VALUE)
                                    .flatMap(new Function<ListData<Chapter>, ObservableSource<List<Chapter>>>() {
                                        @Override
                                        public ObservableSource<List<Chapter>> apply(ListData<Chapter> chapterListData) throws Exception {
                                            if (chapterListData != null && chapterListData.list != null) {
                                                ChapterCacheManager.getInstance().updateChapterList(novelId, chapterListData.requestTime, chapterListData.list);
                                                return ChapterCacheManager.getInstance().reloadChapterList(novelId);
                                            } else {
                                                return Observable.just(new ArrayList<Chapter>());
                                            }
                                        }
                                    });
                        }
                    });
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Chapter>>() {

                    @Override
                    public void onNext(List<Chapter> value) {
                        handleResult(value);
                    }


                    public void handleResult(List<Chapter> chapterList) {
                        if (view == null) return;
                        if (chapterList != null && !chapterList.isEmpty()) {
                            chapters = chapterList;
                        }
                        view.onChaptersLoaded(chapterList);
                        updateDownloadState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.onChaptersLoaded(null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void loadCachedChapters() {
        ChapterCacheManager.getInstance().getChapterList(novelId).map(new Function<List<Chapter>, List<Chapter>>() {
            @Override
            public List<Chapter> apply(List<Chapter> chapterList) throws Exception {
                // With the view gone the step returns null instead of the list.
                if (view == null) return null;
                view.onCacheInfoLoaded(ChapterCacheManager.getInstance().getCachedChapterNames(novelId));
                return chapterList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Chapter>>() {


                    @Override
                    public void onNext(List<Chapter> value) {
                        handleResult(value);
                    }

                    public void handleResult(List<Chapter> chapterList) {
                        if (view == null) return;
                        // Assigned unconditionally before the download state is recomputed, so an
                        // empty local list clears the catalogue used for neighbour lookups.
                        chapters = chapterList;
                        view.onChaptersLoaded(chapters);
                        updateDownloadState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void prefetchPrev(String code) {
        // The neighbour is found by catalogue position, so this is null for the first entry, for a
        // code not in the catalogue, or while no catalogue is loaded.
        final Chapter prevChapter = findAdjacentChapter(code, false);
        // Offline, the previous slot is cleared. Online, the server is asked for the chapter
        // before code.
        if (prevChapter == null) {
            if (!ToastUtils.isNetworkConnected(false)) {
                readerState.setPrevChapter(null);
            } else {
                loadAdjacentChapter("pre", code);
            }
        } else {

            // The lookup runs on the io thread, because just emits on the subscribing thread and
            // subscribeOn(io) is applied. Sources are tried in order: the shared in-memory map, a
            // cache record with a readable file, and then the bare catalogue entry. The Boolean
            // result is ignored; the chain only moves the file checks off the caller's thread.
            Observable.just(prevChapter.chapterCode).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) throws Exception {

                    Chapter storedChapter = ChapterStore.chapterMap.get(prevChapter.chapterCode);

                    ChapterCache cache = ChapterCacheManager.getInstance().getChapterCache(novelId, prevChapter.chapterCode);
                    // In-memory hit: the slot is filled at once. A newer server version triggers a
                    // refetch. Otherwise a locked copy with auto-buy on goes to buyIfAffordable,
                    // which checks the balance.
                    if (storedChapter != null) {
                        savePreviousChapter(code, storedChapter);
                        if (prevChapter.isUpdate()) {
                            loadAdjacentChapter("pre", code);
                        } else if (!storedChapter.isRead() && AppSettings.getInstance().isAutoBuy()) {
                            buyIfAffordable("pre", storedChapter.chapterCode);
                        }
                        return false;
                    } else if (cache != null) {
                        String readPath = ChapterStore.getChapterPath(novelId, prevChapter.chapterCode, "yes");
                        File file = new File(readPath);
                        if (file.exists()) {
                            storedChapter = cache.toChapter();
                            savePreviousChapter(code, storedChapter);
                            ChapterStore.chapterMap.put(storedChapter.chapterCode, storedChapter);
                            ChapterStore.readStates.put(storedChapter.chapterCode, storedChapter.isRead());
                            if (prevChapter.isUpdate()) {
                                loadAdjacentChapter("pre", code);
                            }
                            return false;
                        }
                    }
                    // Last resort: the catalogue entry, without content, is placed in the slot.
                    // The server is asked when no file exists at the path for the entry's isRead
                    // value, or when the entry reports an update.
                    if (prevChapter != null) {
                        savePreviousChapter(code, prevChapter);
                        String readPath = ChapterStore.getChapterPath(novelId, prevChapter.chapterCode, prevChapter.isRead);
                        File file = new File(readPath);
                        if (!file.exists() || prevChapter.isUpdate()) {
                            loadAdjacentChapter("pre", code);
                        }
                        return false;
                    }
                    return false;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {


                @Override
                public void onNext(Boolean value) {
                    handleResult(value);
                }

                public void handleResult(Boolean aBoolean) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }

    }

    @Override
    public void prefetchNext(String code) {
        Chapter nextChapter;
        // From the cover, the next chapter is the first catalogue entry.
        if (Chapter.BOOKCOVERCODE.equals(code)) {
            nextChapter = getFirstChapter();
        } else {
            nextChapter = findAdjacentChapter(code, true);
        }
        if (nextChapter == null) {
            if (!ToastUtils.isNetworkConnected(false)) {
                readerState.setNextChapter(null);
            } else {
                loadAdjacentChapter("next", code);
            }
        } else {
            final Chapter finalNextChapter = nextChapter;
            // Same lookup order as prefetchPrev. There is no observeOn here, so the observer also
            // runs on the io thread.
            Observable.just(nextChapter.chapterCode).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) throws Exception {
                    ChapterCache cache = ChapterCacheManager.getInstance().getChapterCache(novelId, finalNextChapter.chapterCode);
                    Chapter storedChapter = ChapterStore.chapterMap.get(finalNextChapter.chapterCode);
                    if (storedChapter != null) {
                        saveNextChapter(code, storedChapter);
                        if (finalNextChapter.isUpdate()) {
                            loadAdjacentChapter("next", code);
                        } else if (!storedChapter.isRead() && AppSettings.getInstance().isAutoBuy()) {
                            buyIfAffordable("next", finalNextChapter.chapterCode);
                        }
                        return false;
                    } else if (cache != null) {
                        String readPath = ChapterStore.getChapterPath(novelId, finalNextChapter.chapterCode, "yes");
                        File file = new File(readPath);
                        if (file.exists()) {
                            storedChapter = cache.toChapter();
                            saveNextChapter(code, storedChapter);
                            ChapterStore.chapterMap.put(storedChapter.chapterCode, storedChapter);
                            ChapterStore.readStates.put(storedChapter.chapterCode, storedChapter.isRead());
                            if (finalNextChapter.isUpdate()) {
                                loadAdjacentChapter("next", code);
                            }
                            return false;
                        }
                    }
                    // Catalogue fallback: the slot gets the entry at once, and the server fetch
                    // fills in the text later through loadAdjacentChapter.
                    if (finalNextChapter != null) {
                        saveNextChapter(code, finalNextChapter);
                        String readPath = ChapterStore.getChapterPath(novelId, finalNextChapter.chapterCode, finalNextChapter.isRead);
                        File file = new File(readPath);
                        if (!file.exists() || finalNextChapter.isUpdate()) {
                            loadAdjacentChapter("next", code);
                        }
                        return false;
                    }
                    return false;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {


                @Override
                public void onNext(Boolean value) {
                    handleResult(value);
                }

                public void handleResult(Boolean aBoolean) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }
    }

    @Override
    public void loadPrevChapter(String code) {
        loadChapter(code, "pre", true);
    }

    @Override
    public void loadNextChapter(String code) {
        loadChapter(code, "next", true);
    }

    /**
     * Loads a chapter into the main slot with mode "read". The reply is received on io, processed
     * on the main thread, written to disk on io, and displayed on the main thread. needPrefetch
     * then fills both neighbour slots around the loaded chapter.
     */
    private void loadChapter(final String code, final String direction, final boolean needPrefetch) {
        // "refresh_chapter" is only a local marker and is sent as an empty Direction; "pre" and
        // "next" are sent as given.
        final Map<String, String> parameters = buildRequestParams(code, "refresh_chapter".equals(direction) ? "" : direction, "read");
        // The cover needs no request: a cover chapter with an empty readPath is shown, and the
        // next slot is prefetched from currentCode. The view is used here without a null check.
        if (code.equals(Chapter.BOOKCOVERCODE)) {
            prefetchNext(currentCode);
            readerState.setPageIndex(0);

            currentChapter = createCoverChapter();
            currentChapter.readPath = "";
            showChapter(currentChapter);
            view.showChapterContent(currentChapter.readPath, currentChapter);
            return;
        }

        BookRepository.getInstance().getBookChapters(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BookChapterData, Boolean>() {
                    @Override
                    public Boolean apply(BookChapterData bookChapterData) throws Exception {
                        // The Boolean says whether the doOnNext and display steps below should
                        // run.
                        if (view == null) return false;
                        if (bookChapterData != null && bookChapterData.getChapterDetail() != null) {
                            currentChapter = bookChapterData.getChapterDetail();
                        } else {
                            // With no chapter detail, retCode "2" yields a placeholder chapter and
                            // the display steps still run. Any other code stops here with nothing
                            // shown.
                            if (bookChapterData.getResult().getRetCode().equals("2")) {
                                currentChapter = createPlaceholderChapter(code);
                                return true;
                            } else {
                                return false;
                            }
                        }
                        // Balances are replaced by the reply's user info, or reduced by
                        // currentChapter's fee when the reply has none.
                        updateUserFee(bookChapterData.getUserInfoDetail());
                        // The loaded copy becomes the shared in-memory entry, replacing any
                        // earlier locked copy with the same code.
                        ChapterStore.chapterMap.put(currentChapter.chapterCode, currentChapter);
                        ChapterStore.readStates.put(currentChapter.chapterCode, currentChapter.isRead());
                        // For a locked chapter with auto-buy on, a purchase is started while the
                        // locked page is still shown. autoBuyChapter reloads the chapter when
                        // the purchase succeeds.
                        if (!currentChapter.isRead() && isAutoPayEnabled()) {
                            autoBuyChapter(currentChapter.chapterCode, "refresh_chapter".equals(direction) ? direction : "");
                        }

                        // A refresh always reports the new copy to the view. A still-locked
                        // refresh then stops without writing or displaying, while a readable one
                        // goes on to the file write.
                        if ("refresh_chapter".equals(direction)) {
                            if (!bookChapterData.getChapterDetail().isRead()) {
                                view.onChapterRefreshed(bookChapterData.getChapterDetail());
                                return false;
                            }
                            view.onChapterRefreshed(bookChapterData.getChapterDetail());
                        }

                        return true;
                    }
                })
                .observeOn(Schedulers.io()).
                doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Placeholder chapters reach this step too. They have no content, so
                        // writeChapterFile skips them, but the path and state are still set.
                        if (aBoolean) {
                            writeChapterFile(currentChapter.content, currentChapter);
                            // The path is built with the chapter's isRead value, which is also the
                            // directory writeChapterFile used, so a locked and a readable copy of
                            // one chapter live in different places.
                            currentChapter.readPath = ChapterStore.getChapterPath(novelId, currentChapter.chapterCode, currentChapter.isRead);
                            // Clears the update marker so isUpdate checks do not trigger another
                            // fetch of the same version.
                            markChapterUpdated(currentChapter.chapterCode);
                            showChapter(currentChapter);
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {


                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    public void handleResult(Boolean aBoolean) {
                        if (view == null) return;
                        if (!aBoolean) {
                            return;
                        }
                        view.showChapterContent(currentChapter.readPath, currentChapter);
                        // jumpToChapter and setCurrentChapter(code, false) pass false, so only the
                        // main chapter loads.
                        if (needPrefetch) {
                            prefetchPrev(currentChapter.chapterCode);
                            prefetchNext(currentChapter.chapterCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    private void showChapter(Chapter chapter) {
        // The chapter and its file path are handed to the page state, which reloads its pages.
        readerState.setCurrentChapter(chapter);
        readerState.setReadPath(chapter.readPath);
        readerState.reload();
        // The state's chapter code moves only while readerState.isShowing() is true. Other code
        // compares against that chapter code.
        if (readerState.isShowing()) {
            readerState.setChapterCode(chapter.chapterCode);
        }
    }

    private void markChapterUpdated(String chapterCode) {
        // Besides the page state, the catalogue entry gets preUpdateTime set equal to updateTime.
        // Codes not in the catalogue only reach the page state.
        readerState.markUpdated(chapterCode);
        Chapter chapter = findChapterByCode(chapterCode);
        if (chapter != null) {
            chapter.preUpdateTime = chapter.updateTime;
        }
    }

    private Chapter createPlaceholderChapter(String code) {
        Chapter catalogueChapter = findChapterByCode(code);
        Chapter newChapter = new Chapter();
        // An empty code becomes "-2".
        newChapter.chapterCode = TextUtils.isEmpty(code) ? "-2" : code;
        newChapter.novelId = novelId;
        newChapter.isRead = "no";
        newChapter.isUndercarriage = true;
        // The name is copied from the catalogue when the code is listed, else it is left empty.
        newChapter.chapterName = catalogueChapter != null ? catalogueChapter.chapterName : "";
        return newChapter;
    }

    private Chapter createCoverChapter() {
        // Readable cover pseudo-chapter keyed by Chapter.BOOKCOVERCODE. Every caller sets an empty
        // readPath, since the cover has no text file.
        Chapter coverChapter = new Chapter();
        coverChapter.chapterName = "附章";
        coverChapter.isRead = "yes";
        coverChapter.chapterCode = Chapter.BOOKCOVERCODE;
        return coverChapter;
    }

    private Chapter findChapterByCode(String code) {
        // Linear scan returning the first entry whose code matches, or null when nothing matches
        // or no catalogue is loaded.
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        for (int i = 0; i < chapters.size(); ++i) {
            Chapter chapter = chapters.get(i);
            if (chapter.chapterCode.equals(code)) {
                return chapter;
            }
        }
        return null;
    }

    // next true looks for the following chapter, false for the preceding one
    private Chapter findAdjacentChapter(String code, boolean next) {
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        for (int i = 0; i < chapters.size(); ++i) {
            Chapter chapter = chapters.get(i);
            // Example: with codes ["5", "6", "8"], code "6" and next gives "8", code "8" and next
            // gives null because i + 1 equals the size, and an unlisted code gives null.
            if (chapter.chapterCode.equals(code)
                    && (next && i + 1 < chapters.size() || !next && i - 1 >= 0)) {
                chapter = chapters.get(next ? i + 1 : i - 1);
                return chapter;
            }
        }
        return null;
    }

    private Chapter getFirstChapter() {
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        return chapters.get(0);
    }

    private void updateUserFee(UserInfo userInfo) {
        if (userInfo != null) {
            // With user info in the reply, both balances take the server values.
            UserManager.getInstance().getUserInfo().userFee = userInfo.userFee;
            UserManager.getInstance().getUserInfo().ticketFee = userInfo.ticketFee;
        } else {
            // Without user info, the fee of currentChapter is subtracted. For example, userFee 100
            // and fee "30" leave 70. The fee must be a decimal integer string, or parseInt throws.
            UserManager.getInstance().getUserInfo().userFee = UserManager.getInstance().getUserInfo().userFee - Integer.parseInt(currentChapter.fee);
        }
    }

    private void writeChapterFile(String content, Chapter chapter) {
        // Empty or null content writes nothing and records no read, which is why placeholder
        // chapters never produce a file.
        if (chapter == null || TextUtils.isEmpty(content)) {
            return;
        }
        // Metadata of readable chapters is saved in the chapter cache first, which is what
        // getChapterCache later returns.
        if (chapter.isRead()) {
            ChapterCacheManager.getInstance().saveChapter(novelId, chapter);
        }
        String chapterCode = chapter.chapterCode;
        // The directory includes the isRead value, so readable and locked text of one chapter are
        // kept apart. getChapterPath(..., "yes") elsewhere looks only at the readable copy.
        String cachePath = CachePaths.chapterDir + chapter.isRead + "/" + novelId;
        content = trimTrailingSpaces(content);
        String chapterName = chapter.chapterName;
        // Drop a first line that only repeats the chapter name
        String tempString = content.replace("\r\n", "✿");
        if (tempString.contains("✿")) {
            String result = tempString.substring(0, tempString.indexOf("✿"));
            // Spaces are ignored when comparing, so a title line "Ch 1" matches the chapter name
            // "Ch1".
            if (result.replaceAll(" ", "").equals(chapterName.replaceAll(" ", ""))) {
                tempString = tempString.substring(result.length());

                // Removes the marker after the title line plus any whitespace that follows it, so
                // the text does not start with a blank line.
                tempString = tempString.replaceFirst("✿[\\s]*", "");
            }
        }
        // For example, "Ch 1\r\n  Text\r\n  More" with chapter name "Ch 1" first loses its title
        // line and the break after it, and then each break plus its indentation is folded into a
        // plain "\r\n", giving "Text\r\nMore".
        content = tempString.replaceAll("✿[\\s]*", "\r\n");


        try {
            // The file name is the chapter code. Only readable chapters leave a read record. Any
            // exception is swallowed, and callers still set readPath as if the file were written.
            FileSaver.saveFile(cachePath, chapterCode, content);
            if (chapter.isRead()) {
                ChapterCacheManager.getInstance().saveReadRecord(getUserId(), novelId, chapter.chapterId, chapter.chapterCode, chapter.chapterName);
            }
        } catch (Exception ignored) {
        }
    }

    public String trimTrailingSpaces(String content) {
        if (content == null) {
            return null;
        }
        // Strips all trailing whitespace, line breaks included: "abc \r\n" becomes "abc". null
        // comes back as null.
        return content.replaceAll("\\s+$", "");
    }

    private void saveNextChapter(String code, Chapter chapter) {
        // When code is the chapter the state is on, the chapter fills the next slot. Otherwise it
        // is kept among the state's other chapters.
        if (code.equals(readerState.getChapterCode())) {
            readerState.setNextChapter(chapter);
        } else {
            readerState.putChapter(chapter);
        }
        // Each filled slot starts the look-ahead further on.
        prefetchNextChapters(code);
    }

    /**
     * Mirror of saveNextChapter for the previous side, followed by the look-behind walk.
     */
    private void savePreviousChapter(String code, Chapter chapter) {
        if (code.equals(readerState.getChapterCode())) {
            readerState.setPrevChapter(chapter);
        } else {
            readerState.putChapter(chapter);
        }
        prefetchPrevChapter(code);
    }

    private void prefetchPrevChapter(String code) {
        String prevChapterCode;
        // Empty codes and the cover have nothing before them to fetch.
        if (TextUtils.isEmpty(code)) {
            return;
        }


        if (code.equals(Chapter.BOOKCOVERCODE)) {
            return;
        }

        Chapter prevChapter = findAdjacentChapter(code, false);
        if (prevChapter == null) {
            return;
        }
        prevChapterCode = prevChapter.chapterCode;

        // The loop runs once, covering the chapter two before code. Example: with catalogue ["3",
        // "4", "5"] and code "5", prevChapterCode is "4" and prefetchBefore("4") handles "3".
        for (int i = 0; i < 1; ++i) {
            prefetchBefore(prevChapterCode);
            Chapter chapter = findAdjacentChapter(prevChapterCode, false);
            if (chapter == null) {
                return;
            }
            prevChapterCode = chapter.chapterCode;
        }
    }

    private void prefetchNextChapters(String code) {
        // No look-ahead from the last chapter of the range. The check is skipped while
        // maxChapterCode is still 0.
        if (maxChapterCode != 0 && code.equals(String.valueOf(maxChapterCode))) {
            return;
        }
        String nextChapterCode = null;
        Chapter nextChapter = null;
        if (Chapter.BOOKCOVERCODE.equals(code)) {
            nextChapter = getFirstChapter();
        } else {
            nextChapter = findAdjacentChapter(code, true);
        }
        if (nextChapter == null) {
            return;
        }
        nextChapterCode = nextChapter.chapterCode;

        // Two passes reach two and three chapters ahead. Example: with ["1", "2", "3", "4"] and
        // code "1", the neighbour is "2", prefetchAfter("2") handles "3", and prefetchAfter("3")
        // handles "4".
        for (int i = 0; i < 2; ++i) {
            prefetchAfter(nextChapterCode);
            nextChapter = findAdjacentChapter(nextChapterCode, true);
            if (nextChapter == null) {
                return;
            }
            nextChapterCode = nextChapter.chapterCode;
        }
    }

    private boolean isAutoPayEnabled() {
        // Read on every call, so changing the setting takes effect on the next load.
        return AppSettings.getInstance().isAutoBuy();
    }

    /**
     * code is the anchor chapter whose next slot this fills. When needPrefetch is true the chapter
     * must be non-null, because its code is used for markChapterUpdated.
     */
    public void displayNextChapter(String code, Chapter chapter, boolean needPrefetch) {
        if (needPrefetch) {
            markChapterUpdated(chapter.chapterCode);
        }
        // The anchor is the state's chapter code, or currentIndex while the state has none.
        // Example: with no state code and currentIndex 7, code "7" fills the next slot.
        if (code.equals(TextUtils.isEmpty(readerState.getChapterCode()) ? String.valueOf(currentIndex) : readerState.getChapterCode())) {
            readerState.setNextChapter(chapter);
        } else if (needPrefetch) {
            // For other anchors the chapter is only added to the state, and only on prefetch
            // calls. loadAdjacentChapter's end-of-book calls pass null with false and change
            // nothing here.
            readerState.addChapter(chapter);
        }
        if (chapter == null) {
            return;
        }
        // The chapter is shown only when it is itself the state's current chapter, which happens
        // when the reader moved onto it while it was loading.
        if (!chapter.chapterCode.equals(TextUtils.isEmpty(readerState.getChapterCode()) ? String.valueOf(currentIndex) : readerState.getChapterCode())) {
            return;
        }
        chapter.readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, chapter.isRead);
        showChapter(chapter);
        // showChapter ran on the calling thread. Only the view call is moved to the main thread
        // here.
        Observable.just(chapter).observeOn(AndroidSchedulers.mainThread()).
                map(new Function<Chapter, Boolean>() {
                    @Override
                    public Boolean apply(Chapter chapter) throws Exception {
                        if (view != null) {
                            view.showChapterContent(chapter.readPath, chapter);
                        }
                        return false;
                    }
                }).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {


                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    public void handleResult(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Mirror of displayNextChapter for the previous slot.
     */
    public void displayPrevChapter(String code, Chapter chapter, boolean needPrefetch) {
        // Calls with needPrefetch false may pass a null chapter: it clears the previous slot when
        // code is the anchor and then returns below.
        if (needPrefetch) {
            markChapterUpdated(chapter.chapterCode);
        }
        if (code.equals(TextUtils.isEmpty(readerState.getChapterCode()) ? String.valueOf(currentIndex) : readerState.getChapterCode())) {
            readerState.setPrevChapter(chapter);
        } else if (needPrefetch) {
            readerState.addChapter(chapter);
        }
        if (chapter == null) {
            return;
        }
        if (!chapter.chapterCode.equals(TextUtils.isEmpty(readerState.getChapterCode()) ? String.valueOf(currentIndex) : readerState.getChapterCode())) {
            return;
        }
        chapter.readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, chapter.isRead);
        showChapter(chapter);
        Observable.just(chapter).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Chapter, Boolean>() {
                    @Override
                    public Boolean apply(Chapter chapter) throws Exception {
                        if (view != null) {
                            view.showChapterContent(chapter.readPath, chapter);
                        }
                        return false;
                    }
                }).observeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {


                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    public void handleResult(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Fetches the chapter before or after code with mode "download" and places it in the matching
     * slot. A locked reply with auto-pay on goes straight to confirmChapterPurchase, without the
     * balance check in buyIfAffordable.
     */
    public void loadAdjacentChapter(final String fetchDirection, final String code) {
        // Nothing comes before the cover, so the previous slot is cleared.
        if (code.equals(Chapter.BOOKCOVERCODE) && fetchDirection.equals("pre")) {
            displayPrevChapter(code, null, false);
            return;
        }
        // Before chapter "0" comes the cover, built locally with no request.
        if (code.equals("0") && fetchDirection.equals("pre")) {
            displayPrevChapter(code, createCoverChapter(), false);
            return;
        }

        // Past the last chapter of the range there is no next one. With maxChapterCode still 0,
        // code "0" also stops here.
        if (code.equals(maxChapterCode + "") && fetchDirection.equals("next")) {
            displayNextChapter(code, null, false);
            return;
        }
        // Direction "pre" or "next" makes the server return the neighbour of code, not code
        // itself.
        Map<String, String> parameters = buildRequestParams(code, fetchDirection, "download");
        // The chapter after the cover is the first of the range, requested directly with an empty
        // direction.
        if (code.equals(Chapter.BOOKCOVERCODE) && fetchDirection.equals("next")) {
            parameters = buildRequestParams(minChapterCode + "", "", "download");
        }
        // There is no observeOn, so the map and the display calls run on the thread the reply
        // arrives on. The display methods move only their view call to the main thread.
        BookRepository.getInstance().getBookChapters(parameters)
                .subscribeOn(Schedulers.io())
                .map(new Function<BookChapterData, Boolean>() {
                    @Override
                    public Boolean apply(BookChapterData bookChapterData) throws Exception {
                        if (bookChapterData != null && bookChapterData.getChapterDetail() != null) {
                            Chapter newChapter = bookChapterData.getChapterDetail();
                            updateUserFee(bookChapterData.getUserInfoDetail());
                            boolean isRead = newChapter.isRead();
                            ChapterStore.readStates.put(newChapter.chapterCode, isRead);
                            ChapterStore.chapterMap.put(newChapter.chapterCode, newChapter);

                            // The text is written before display, so the path the display methods
                            // compute points at a file that now exists when the write succeeded.
                            writeChapterFile(newChapter.content, newChapter);
                            if (!isRead && isAutoPayEnabled()) {
                                confirmChapterPurchase(fetchDirection, newChapter.chapterCode);
                            }
                            // Any direction other than "next" is treated as "pre".
                            if ("next".equals(fetchDirection)) {
                                displayNextChapter(code, newChapter, true);
                            } else {
                                displayPrevChapter(code, newChapter, true);
                            }

                            return false;
                        } else if (bookChapterData.getResult().getRetCode().equals("2")) {
                            // The placeholder stands for the neighbour asked for, not for code.
                            String neighbourCode = code.equals(Chapter.BOOKCOVERCODE) ? minChapterCode + "" : String.valueOf(Integer.parseInt(code) + ("next".equals(fetchDirection) ? 1 : -1));
                            if ("next".equals(fetchDirection)) {
                                setNextPlaceholder(neighbourCode);
                            } else {
                                setPrevPlaceholder(neighbourCode);
                            }
                            return false;
                        }
                        return false;
                    }
                }).subscribe(new Observer<Boolean>() {


                    @Override
                    public void onNext(Boolean value) {
                        handleResult(value);
                    }

                    public void handleResult(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Common parameters for chapter requests. UN carries the user name from getUserName.
     */
    private Map<String, String> buildRequestParams(String code, String direction, String mode) {
        // Callers choose mode "read" for the main slot and "download" for neighbours and
        // refetches. Position is always "1".
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("Mode", mode);
        parameters.put("Position", "1");
        parameters.put("ChapterCode", code);
        parameters.put("Direction", direction);
        parameters.put("UN", getUserName());
        parameters.put("NovelId", novelId);
        return parameters;
    }

    private String getUserName() {
        return UserManager.getInstance().getUserName();
    }

    /**
     * Returns the user id. It is used as the user argument of the read record.
     */
    private String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    /**
     * Buys one chapter without checking the balance. On a success code the chapter is fetched
     * again and slotted beside its neighbour.
     */
    public void confirmChapterPurchase(final String direction, final String code) {
        String userName = getUserName();
        // The signed key is user name, novel id, chapter code and salt joined by '|', for example
        // "u|9|12|" followed by the salt.
        String signKey = userName + '|' + novelId + '|' + code + '|' + AppConfig.signSalt;
        String sign = DownloadRecorder.sign(signKey);
        BookRepository.getInstance().buyChapter(sign, code, novelId, AppConfig.encodeUserName(getUserName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultData>() {

                    @Override
                    public void onNext(ResultData value) {
                        handleResult(value);
                    }


                    public void handleResult(ResultData resultData) {
                        if (view == null) return;
                        if (resultData == null || resultData.result == null) {
                            return;
                        }
                        ResultBean resultBean = resultData.result;
                        // On retCode "1" or "11060" the chapter is fetched again. Other codes and
                        // errors show nothing here, unlike autoBuyChapter and purchaseChapter.
                        if (resultBean.getRetCode().equals("1") || resultBean.getRetCode().equals("11060")) {
                            fetchChapter(direction, code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Refetches a bought chapter and slots it beside its neighbour. No auto-pay happens here, so
     * a still-locked reply is shown locked and no further purchase is made.
     */
    private void fetchChapter(final String direction, final String code) {
        Map<String, String> parameters = buildRequestParams(code, "", "download");
        // The display methods take the code of the chapter this one neighbours: the cover before
        // the first chapter, else the chapter before it ("next") or after it ("pre").
        final String anchorCode = "next".equals(direction) && code.equals(minChapterCode + "") ? Chapter.BOOKCOVERCODE : String.valueOf(Integer.parseInt(code) + ("next".equals(direction) ? -1 : 1));

        BookRepository.getInstance().getBookChapters(parameters)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BookChapterData>() {

            @Override
            public void onNext(BookChapterData value) {
                handleResult(value);
            }


            public void handleResult(BookChapterData bookChapterData) {
                if (view == null) return;
                // A reply without chapter detail leaves the slots as they are.
                if (bookChapterData == null || bookChapterData.getChapterDetail() == null) {
                    return;
                }
                Chapter chapter = bookChapterData.getChapterDetail();
                updateUserFee(bookChapterData.getUserInfoDetail());
                boolean isRead = chapter.isRead();
                ChapterStore.readStates.put(chapter.chapterCode, isRead);
                ChapterStore.chapterMap.put(chapter.chapterCode, chapter);
                // Unlike loadAdjacentChapter, this write runs on the main thread, because the
                // observer is on the main thread.
                writeChapterFile(chapter.content, chapter);
                if ("next".equals(direction)) {
                    displayNextChapter(anchorCode, chapter, true);
                } else {
                    displayPrevChapter(anchorCode, chapter, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * Auto-purchase for the main-slot chapter, signed like confirmChapterPurchase. On success
     * loadChapterDetail reloads the chapter, and it displays the chapter only if it is still
     * current. direction is passed through, so a refresh stays a refresh.
     */
    public void autoBuyChapter(final String chapterCode, final String direction) {

        String userName = getUserName();
        String signKey = userName + '|' + novelId + '|' + chapterCode + '|' + AppConfig.signSalt;
        String sign = DownloadRecorder.sign(signKey);

        BookRepository.getInstance().buyChapter(sign, chapterCode, novelId, AppConfig.encodeUserName(getUserName())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultData>() {

            @Override
            public void onNext(ResultData value) {
                handleResult(value);
            }


            public void handleResult(ResultData resultData) {
                if (view == null) return;
                if (resultData == null || resultData.result == null) {
                    return;
                }
                ResultBean resultBean = resultData.result;
                // On retCode "1" or "11060" the chapter is reloaded. loadChapterDetail starts no
                // purchase itself, so a purchase cannot repeat in a loop.
                if (resultBean.getRetCode().equals("1") || resultBean.getRetCode().equals("11060")) {
                    loadChapterDetail(chapterCode, direction);
                    return;
                }
                // A refused purchase is reported only while its chapter is the one on screen.
                if (view != null && chapterCode.equals(readerState.getChapterCode())) {
                    view.showPurchaseFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view == null) return;
                // ApiException code "9999" and UnknownHostException show a server error. Any other
                // error shows a purchase failure, whatever chapter is on screen.
                if (e instanceof ApiException) {
                    if ("9999".equals(((ApiException) e).getCode())) {
                        view.showServerError();
                        return;
                    }
                } else if (e instanceof UnknownHostException) {
                    view.showServerError();
                    return;
                }
                view.showPurchaseFailed();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });


    }

    /**
     * Like loadChapter without auto-buy and without neighbour prefetch. Purchase flows use it
     * after a purchase succeeds, and switchChapter uses it to reload a chapter held locked in
     * memory.
     */
    private void loadChapterDetail(final String chapterCode, final String direction) {
        final Map<String, String> parameters = buildRequestParams(chapterCode, "refresh_chapter".equals(direction) ? "" : direction, "read");
        // The cover takes the same local path as in loadChapter.
        if (chapterCode.equals(Chapter.BOOKCOVERCODE)) {
            prefetchNext(currentCode);
            readerState.setPageIndex(0);

            currentChapter = createCoverChapter();
            currentChapter.readPath = "";
            showChapter(currentChapter);
            view.showChapterContent(currentChapter.readPath, currentChapter);
            return;
        }
        BookRepository.getInstance().getBookChapters(parameters)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<BookChapterData, Boolean>() {
            @Override
            public Boolean apply(BookChapterData bookChapterData) throws Exception {
                if (view == null) return false;
                if (bookChapterData != null && bookChapterData.getChapterDetail() != null) {
                    currentChapter = bookChapterData.getChapterDetail();
                } else {
                    // retCode "2" without detail gives a placeholder, as in loadChapter.
                    if (bookChapterData.getResult().getRetCode().equals("2")) {
                        currentChapter = createPlaceholderChapter(chapterCode);
                        return true;
                    } else {
                        return false;
                    }
                }
                updateUserFee(bookChapterData.getUserInfoDetail());
                ChapterStore.chapterMap.put(currentChapter.chapterCode, currentChapter);
                ChapterStore.readStates.put(currentChapter.chapterCode, currentChapter.isRead());

                if ("refresh_chapter".equals(direction)) {
                    if (!bookChapterData.getChapterDetail().isRead()) {
                        view.onChapterRefreshed(bookChapterData.getChapterDetail());
                        return false;
                    }
                    view.onChapterRefreshed(bookChapterData.getChapterDetail());
                }
                return true;
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    writeChapterFile(currentChapter.content, currentChapter);
                    currentChapter.readPath = ChapterStore.getChapterPath(novelId, currentChapter.chapterCode, currentChapter.isRead);
                    markChapterUpdated(currentChapter.chapterCode);
                    showChapter(currentChapter);

                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {


            @Override
            public void onNext(Boolean value) {
                handleResult(value);
            }

            public void handleResult(Boolean aBoolean) {
                if (view == null) return;
                if (!aBoolean) {
                    return;
                }
                // Shown only if the reader is still on this chapter. Otherwise the new copy stays
                // in the state and the shared maps.
                if (currentChapter.chapterCode.equals(readerState.getChapterCode())) {
                    view.showChapterContent(currentChapter.readPath, currentChapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    public void setNextPlaceholder(String code) {
        // code is the chapter the server reported with retCode "2". Its update marker is cleared
        // as for a real load.
        markChapterUpdated(code);
        // The placeholder takes the next slot only if it is the catalogue neighbour of the state's
        // chapter. Otherwise it is added among the state's other chapters.
        Chapter nextChapter = findAdjacentChapter(readerState.getChapterCode(), true);
        Chapter placeholder = createPlaceholderChapter(code);
        if (nextChapter != null && nextChapter.chapterCode.equals(code)) {
            readerState.setNextChapter(placeholder);
        } else {
            readerState.addChapter(placeholder);
        }
        // If the reader is already on that chapter, the placeholder is shown with an empty path,
        // and the view call is moved to the main thread.
        if (code.equals(readerState.getChapterCode())) {
            placeholder.readPath = "";
            showChapter(placeholder);
            Observable.just(placeholder).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Chapter>() {


                @Override
                public void onNext(Chapter value) {
                    handleResult(value);
                }

                public void handleResult(Chapter chapter) {
                    if (view == null) return;
                    view.showChapterContent(chapter.readPath, chapter);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }
    }

    /**
     * Mirror of setNextPlaceholder for the previous slot.
     */
    public void setPrevPlaceholder(String code) {
        markChapterUpdated(code);
        Chapter prevChapter = findAdjacentChapter(readerState.getChapterCode(), false);
        Chapter placeholder = createPlaceholderChapter(code);
        if (prevChapter != null && prevChapter.chapterCode.equals(code)) {
            readerState.setPrevChapter(placeholder);
        } else {
            readerState.addChapter(placeholder);
        }
        if (code.equals(readerState.getChapterCode())) {
            placeholder.readPath = "";
            showChapter(placeholder);
            Observable.just(placeholder).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Chapter>() {


                @Override
                public void onNext(Chapter value) {
                    handleResult(value);
                }

                public void handleResult(Chapter chapter) {
                    if (view == null) return;
                    view.showChapterContent(chapter.readPath, chapter);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }
    }

    @Override
    public void loadDownloadModel() {
        // Asks the server for the download options of this book. A null model is ignored.
        BookRepository.getInstance()
                .getChapterDownloadModel(novelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ChapterDownloadModel>() {

            @Override
            public void onNext(ChapterDownloadModel value) {
                handleResult(value);
            }

            public void handleResult(ChapterDownloadModel model) {
                if (view == null) return;
                if (model != null) {
                    view.onDownloadModelLoaded(model);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors show a toast through the application context, even after detach.
                ToastUtils.showToast(ReaderApplication.instance, "下载失败");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    @Override
    public Books getBooks() {
        // The server copy is preferred, and the database copy serves until it arrives.
        if (books == null) {
            return localBook;
        }
        return books;
    }

    /**
     * Buy requested from the page. It is signed like the other single-chapter purchases.
     */
    @Override
    public void purchaseChapter(final String chapterCode) {
        String userName = getUserName();
        String signKey = userName + '|' + novelId + '|' + chapterCode + '|' + AppConfig.signSalt;
        String sign = DownloadRecorder.sign(signKey);
        BookRepository.getInstance().buyChapter(sign, chapterCode, novelId, AppConfig.encodeUserName(getUserName())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultData>() {


                    @Override
                    public void onNext(ResultData value) {
                        handleResult(value);
                    }

                    public void handleResult(ResultData resultData) {
                        if (view == null) return;
                        if (resultData == null || resultData.result == null) {
                            return;
                        }
                        ResultBean resultBean = resultData.result;
                        // On success the chapter is reloaded and both neighbours are prefetched
                        // around it.
                        if (resultBean.getRetCode().equals("1") || resultBean.getRetCode().equals("11060")) {
                            loadChapterDetail(chapterCode, "");
                            prefetchPrev(chapterCode);
                            prefetchNext(chapterCode);
                            return;
                        }
                        // Any other code shows a purchase failure, whatever chapter is current.
                        if (view != null) {
                            view.showPurchaseFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        if (e instanceof ApiException) {
                            if ("9999".equals(((ApiException) e).getCode())) {
                                view.showServerError();
                                return;
                            }
                        } else if (e instanceof UnknownHostException) {
                            view.showServerError();
                            return;
                        }
                        view.showPurchaseFailed();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void loadBookmarks() {
        // Database read moved to io. The list goes to the view unchanged, null or empty included.
        Observable.just(novelId).map(new Function<String, List<BooksMarkLocal>>() {
            @Override
            public List<BooksMarkLocal> apply(String novelId) throws Exception {
                return BookDbManager.getInstance().getBookmarks(novelId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<BooksMarkLocal>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(List<BooksMarkLocal> value) {
                handleResult(value);
            }

            public void handleResult(List<BooksMarkLocal> bookmarks) {
                if (view == null) return;
                view.onBookmarksLoaded(bookmarks);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }


        });

    }

    @Override
    public void reportChapter(String code) {
        // Reports the chapter to the server as this user's last chapter of the book. The result
        // and errors are ignored.
        UserRepository.getInstance().addLastChapter(getUserName(), code, novelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            @Override
            public void onNext(Boolean value) {

                handleResult(value);
            }


            public void handleResult(Boolean reported) {
                if (view == null) return;
            }

            @Override
            public void onError(Throwable e) {
                if (view == null) return;
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    @Override
    public void purchaseBook(final String chapterCode, final boolean isLoadChapterForDirectories) {
        String userName = getUserName();
        // The whole-book signature has no chapter code: user name, novel id and salt joined by
        // '|'.
        String signKey = userName + '|' + novelId + '|' + AppConfig.signSalt;
        String sign = DownloadRecorder.sign(signKey);

        BookRepository.getInstance().buyBook(sign, novelId, AppConfig.encodeUserName(getUserName())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultData>() {


            @Override
            public void onNext(ResultData value) {
                handleResult(value);
            }

            public void handleResult(ResultData resultData) {
                // This callback does not check view before using readerState. It checks view only
                // before the view calls.
                if (resultData == null || resultData.result == null) {
                    return;
                }
                ResultBean resultBean = resultData.result;
                // On retCode "1", "11060" or "11070", all slots and both shared maps are cleared
                // so no locked copy is reused, and the state restarts at chapterCode.
                if (resultBean.getRetCode().equals("1") || resultBean.getRetCode().equals("11060")
                        || resultBean.getRetCode().equals("11070")) {
                    readerState.clear();
                    ChapterStore.chapterMap.clear();
                    ChapterStore.readStates.clear();
                    readerState.resetChapter(chapterCode);
                    // The catalogue still marks the bought chapters locked; with them readable
                    // the prefetch asks the server instead of taking a locked copy.
                    if (chapters != null) {
                        for (Chapter chapter : chapters) {
                            chapter.isRead = "yes";
                        }
                    }
                    // The chapter is reloaded and both neighbours are prefetched, as after a
                    // single purchase.
                    loadChapterDetail(chapterCode, "");
                    prefetchPrev(chapterCode);
                    prefetchNext(chapterCode);
                    // Only callers that pass isLoadChapterForDirectories are told the book was
                    // reloaded.
                    if (view != null && isLoadChapterForDirectories) {
                        view.onBookReloaded();
                    }
                } else if (view != null) {
                    view.showPurchaseFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view == null) return;
                if (e instanceof ApiException) {
                    if ("9999".equals(((ApiException) e).getCode())) {
                        view.showServerError();
                        return;
                    }
                } else if (e instanceof UnknownHostException) {
                    view.showServerError();
                    return;
                }
                view.showPurchaseFailed();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * Fetches book detail and chapter range together. Both must arrive: a missing range returns
     * false and leaves the book unset, even if the detail came back. With withChapter true the
     * current chapter is also loaded. With false only the book data and the range are refreshed.
     */
    private void loadBookInfo(final boolean withChapter) {
        Observable<Books> bookDetailObs = BookRepository.getInstance().getBookDetail(getUserName(), novelId).subscribeOn(Schedulers.io());
        Observable<BaseDetailData<ChapterRange>> chapterRangeObs = BookRepository.getInstance().getChapterRange(novelId).subscribeOn(Schedulers.io());
        // Both requests run on io, and the zip combines them on the thread of the later reply. The
        // view is called from there, before any observeOn(main).
        Observable.zip(bookDetailObs, chapterRangeObs, new BiFunction<Books, BaseDetailData<ChapterRange>, Boolean>() {
            @Override
            public Boolean apply(Books books, BaseDetailData<ChapterRange> rangeData) throws Exception {
                // The range is stored even when the book detail turns out null.
                if (rangeData != null && rangeData.detail != null) {
                    chapterRange = rangeData.detail;
                } else {
                    return false;
                }
                // With a null detail nothing else happens and false is returned.
                if (books != null) {
                    books.minChapterCode = rangeData.detail.minChaptercode;
                    books.maxChapterCode = rangeData.detail.maxChaptercode;
                    minChapterCode = books.minChapterCode;
                    maxChapterCode = books.maxChapterCode;
                    serverLastChapterCode = chapterRange.lastChapterCode;
                    ReaderPresenter.this.books = books;
                    view.onBookLoaded(books,false);
                    // The cover is never clamped. Example: currentIndex 0 with min 1 sets
                    // currentCode "1", and 250 with max 200 sets "200". currentIndex itself is
                    // updated only in handleResult.
                    if (!currentCode.equals(Chapter.BOOKCOVERCODE)) {
                        if(currentIndex<minChapterCode)
                            currentCode=minChapterCode+"";
                        if(currentIndex>maxChapterCode)
                            currentCode=maxChapterCode+"";
                    }
                    if (withChapter) {
                        // The cover is set up here and true is returned, so handleResult shows it
                        // on the main thread.
                        if (currentCode.equals(Chapter.BOOKCOVERCODE)) {
                            prefetchNext(currentCode);
                            readerState.setPageIndex(0);

                            currentChapter = createCoverChapter();
                            currentChapter.readPath = "";
                            showChapter(currentChapter);

                            return true;
                        }
                        // loadChapter displays on its own, so this path returns false.
                        loadChapter(currentCode, "", true);
                    }
                }
                return false;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {


            @Override
            public void onNext(Boolean value) {
                handleResult(value);
            }

            public void handleResult(Boolean aBoolean) {
                if (view == null) return;
                // currentCode is parsed again, so a clamped code is also reflected in
                // currentIndex.
                currentIndex=Integer.parseInt(currentCode);

                // Offer to jump to the chapter last read on another client
                if (canPromptLastChapter && chapterRange != null && serverLastChapterCode > -1) {
                    // The prompt needs a recorded client id that is neither "0" nor this install's
                    // ReaderApplication.clientId, and a last chapter different from the one being
                    // opened.
                    if (!"0".equals(chapterRange.lastClientID) && !ReaderApplication.clientId.equals(chapterRange.lastClientID) &&
                            serverLastChapterCode != currentIndex) {
                        view.showLastReadPrompt(serverLastChapterCode, chapterRange.chapterName);
                        canPromptLastChapter = false;
                    }
                }
                // true comes back only from the cover branch, whose currentChapter was set in the
                // zip.
                if (aBoolean) {
                    view.showChapterContent(currentChapter.readPath, currentChapter);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view == null) {
                    return;
                }
                // A NetworkErrorException is shown only when this load was meant to display a
                // chapter. The ApiException code "10392" reports a book error either way.
                if (withChapter && e instanceof NetworkErrorException) {
                    view.showNetworkError();
                } else if (e instanceof ApiException) {
                    // Other ApiException codes show a network error only when a chapter was to be
                    // displayed. Exceptions that are neither type show nothing.
                    if ("10392".equals(((ApiException) e).getCode())) {
                        view.onBookError(0);
                    } else if (withChapter) {
                        view.showNetworkError();
                    }

                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    private void loadBindInfo() {
        // The token is read from the view when the call is made, so the view must still be
        // attached at that moment.
        UserRepository.getInstance().getBindPhoneFee(view.getUserToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseDetailData<BindInfo>>() {


                    @Override
                    public void onNext(BaseDetailData<BindInfo> value) {
                        handleResult(value);
                    }

                    public void handleResult(BaseDetailData<BindInfo> data) {
                        if (view == null) return;
                        // No detail, and any error, both reach the view as null bind info.
                        if (data != null && data.detail != null) {
                            view.onBindInfoLoaded(data.detail);
                            return;
                        }
                        view.onBindInfoLoaded(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.onBindInfoLoaded(null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void requestBatchPayFee(final BatchPayChapter batchPayChapter) {
        // Needs startChapterCode from a prior requestBatchPayChapters reply. The view also gets
        // the chosen option's rebate.
        BookRepository.getInstance().getBatchBuyFee(batchPayChapter.count, batchPayChapter.id, startChapterCode, getUserName(), novelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BatchBuyFee>() {


                    @Override
                    public void onNext(BatchBuyFee value) {
                        handleResult(value);
                    }

                    public void handleResult(BatchBuyFee batchBuyFeeData) {
                        if (batchBuyFeeData == null || view == null) {
                            return;
                        }
                        view.onBatchPayFeeLoaded(batchBuyFeeData, batchPayChapter.getRebate());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors show a toast through the application context, even after detach.
                        ToastUtils.showToast(ReaderApplication.instance, "获取金额失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void requestBatchBuy(final int count, String id) {
        String userName = getUserName();
        // Signed like a whole-book purchase: user name, novel id and salt, with no chapter code.
        String signKey = userName + '|' + novelId + '|' + AppConfig.signSalt;
        String sign = DownloadRecorder.sign(signKey);

        BookRepository.getInstance().batchBuy(sign, count, id, startChapterCode, AppConfig.encodeUserName(getUserName()), novelId)
                .subscribeOn(Schedulers.io())
                .map(new Function<BatchBuyFee, BatchBuyFee>() {
                    @Override
                    public BatchBuyFee apply(BatchBuyFee batchBuyFee) throws Exception {
                        if (batchBuyFee != null) {
                            // The bought range, from startChapterCode to the reply's
                            // maxChapterCode, is recorded on io before the view hears of it.
                            ReaderApplication.instance.recordBoughtChapters(novelId, startChapterCode, batchBuyFee.maxChapterCode);
                        }
                        return batchBuyFee;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BatchBuyFee>() {


                    @Override
                    public void onNext(BatchBuyFee value) {
                        handleResult(value);
                    }

                    public void handleResult(BatchBuyFee batchBuyFee) {
                        if (batchBuyFee == null || view == null) {
                            return;
                        }
                        view.onBatchBought(batchBuyFee);
                        return;

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            // Any error, including a null result, ends as onBatchBuyFailed while a
                            // view is attached.
                            view.onBatchBuyFailed();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void requestBatchPayChapters() {

        // Batch options start from the chapter the state is on.
        BookRepository.getInstance().getBatchPayChapters(readerState.getChapterCode(), novelId)
                .map(new Function<ListData<BatchPayChapter>, List<BatchPayChapter>>() {
                    @Override
                    public List<BatchPayChapter> apply(ListData<BatchPayChapter> batchPayChapterListData) throws Exception {
                        if (batchPayChapterListData == null ||
                                batchPayChapterListData.list == null ||
                                batchPayChapterListData.list.isEmpty()) {
                            return new ArrayList<>();
                        }

                        // Options larger than what can still be bought are dropped; 0 means "all remaining"
                        int canBuyCount = batchPayChapterListData.getCanBuyChapterCount();
                        Iterator<BatchPayChapter> iterator = batchPayChapterListData.list.iterator();
                        while (iterator.hasNext()) {
                            BatchPayChapter payChapter = iterator.next();
                            // Example: canBuyCount 15 with option counts [10, 20, 0] gives 0
                            // becoming 15 and 20 being removed, leaving [10, 15].
                            if (payChapter.count == 0) {
                                payChapter.count = canBuyCount;
                            }

                            if (payChapter.count > canBuyCount) {
                                iterator.remove();
                            }
                        }

                        // Balances and the batch start point are taken from this reply.
                        // requestBatchPayFee and requestBatchBuy rely on startChapterCode set
                        // here.
                        UserManager.getInstance().getUserInfo().userFee = !TextUtils.isEmpty(batchPayChapterListData.fee) ? Integer.parseInt(batchPayChapterListData.fee) : UserManager.getInstance().getUserInfo().userFee;
                        UserManager.getInstance().getUserInfo().ticketFee = !TextUtils.isEmpty(batchPayChapterListData.ticketFee) ? Integer.parseInt(batchPayChapterListData.ticketFee) : UserManager.getInstance().getUserInfo().ticketFee;
                        startChapterCode = batchPayChapterListData.startChapterCode;
                        startChapterName = batchPayChapterListData.startChapterName;
                        // When a single option is left, its rebate is cleared and its id set to
                        // "-1".
                        if (batchPayChapterListData.list != null && batchPayChapterListData.list.size() == 1) {
                            batchPayChapterListData.list.get(0).rebate = "";
                            batchPayChapterListData.list.get(0).id = "-1";
                        }
                        return batchPayChapterListData.list;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<BatchPayChapter>>() {


                    @Override
                    public void onNext(List<BatchPayChapter> value) {
                        handleResult(value);
                    }

                    public void handleResult(List<BatchPayChapter> batchPayChapters) {
                        // An empty list shows a toast instead of the options, even with no view
                        // attached.
                        if (batchPayChapters != null && batchPayChapters.size() == 0) {
                            ToastUtils.showToast(ReaderApplication.instance, "没有可购买的章节！");
                            return;
                        }
                        if (view != null) {
                            view.onBatchPayChaptersLoaded(batchPayChapters, startChapterName);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showPurchaseFailed();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    @Override
    public void addBookmark(Long time) {
        // The database write runs on the caller's thread, then the list is reloaded on io.
        BookDbManager.getInstance().addBookmark(time);
        loadBookmarks();
    }

    /**
     * Shows a chapter from the fastest source available, then fills both neighbour slots. It loads
     * book info on the first open when it is missing.
     */
    @Override
    public void openChapter(String code, final boolean forcedRead) {
        // An empty code opens the cover.
        if (TextUtils.isEmpty(code)) {
            code = Chapter.BOOKCOVERCODE;
        }
        currentCode = code;
        // The shared current code is set at once, before any source is tried.
        ChapterStore.currentChapterCode = code;
        // The catalogue entry is looked up on the calling thread, before the chain moves to io.
        final Chapter catalogueChapter = findChapterByCode(currentCode);

        // Sources are tried in turn: cover page, in-memory chapters, cached chapters, then the catalogue entry
        Observable.just(currentCode).map(new Function<String, Chapter>() {
            @Override
            public Chapter apply(String chapterCode) throws Exception {
                // The cover is built locally only when a local book exists. Otherwise the code
                // passes on through the stages below, and when none yields a chapter it ends in a
                // book info load.
                if (chapterCode.equals(Chapter.BOOKCOVERCODE) && localBook != null) {
                    readerState.setPageIndex(0);
                    Chapter coverChapter = createCoverChapter();
                    coverChapter.readPath = "";
                    showChapter(coverChapter);
                    return coverChapter;
                }
                // The error chapter is only a "not found yet" marker handed from stage to stage.
                // Each later stage acts only while it is still set.
                return Chapter.getErrorChapter();
            }
        }).map(new Function<Chapter, Chapter>() {
            @Override
            public Chapter apply(Chapter chapter) throws Exception {
                if (chapter.isErrorChapter()) {
                    // Memory stage: the stored copy is shown with a path matching its isRead
                    // value. A newer catalogue version is then fetched without prefetch.
                    Chapter storedChapter = ChapterStore.chapterMap.get(currentCode);
                    if (storedChapter != null) {
                        storedChapter.readPath = ChapterStore.getChapterPath(novelId, currentCode, storedChapter.isRead);
                        showChapter(storedChapter);
                        if (catalogueChapter != null && catalogueChapter.isUpdate()) {
                            setCurrentChapter(currentCode, false);
                        }

                        // A locked in-memory chapter with auto-buy on starts a purchase right
                        // away. Its success reloads the chapter through loadChapterDetail,
                        // which puts the bought copy in memory: that copy is the one shown.
                        if (!storedChapter.isRead() && isAutoPayEnabled()) {
                            autoBuyChapter(currentCode, "");
                        }
                        return ChapterStore.chapterMap.get(currentCode);
                    } else {
                        return Chapter.getErrorChapter();
                    }
                } else {
                    return chapter;
                }
            }
        }).map(new Function<Chapter, Chapter>() {
            @Override
            public Chapter apply(Chapter chapter) throws Exception {
                if (chapter.isErrorChapter()) {
                    // Cache stage: the cached metadata is shown at the readable path even when
                    // that file is missing. Only with the file present does the chapter also enter
                    // the shared maps as readable.
                    ChapterCache cache = ChapterCacheManager.getInstance().getChapterCache(novelId, currentCode);
                    if (cache == null) {
                        return Chapter.getErrorChapter();
                    } else {
                        Chapter cachedChapter;
                        String chapterPath = ChapterStore.getChapterPath(novelId, currentCode, "yes");
                        File chapterFile = new File(chapterPath);
                        cachedChapter = cache.toChapter();
                        cachedChapter.readPath = chapterPath;
                        if (chapterFile.exists()) {
                            ChapterStore.chapterMap.put(cachedChapter.chapterCode, cachedChapter);
                            ChapterStore.readStates.put(cachedChapter.chapterCode, true);
                        }

                        showChapter(cachedChapter);
                        // Online, the server is asked when the catalogue reports an update or the
                        // readable file is missing.
                        if (ToastUtils.isNetworkConnected(false) && ((catalogueChapter != null && catalogueChapter.isUpdate()) || !chapterFile.exists())) {
                            setCurrentChapter(currentCode, false);
                        }
                        return cachedChapter;
                    }
                } else {
                    return chapter;
                }
            }
        }).map(new Function<Chapter, Chapter>() {
            @Override
            public Chapter apply(Chapter chapter) throws Exception {
                if (chapter.isErrorChapter()) {
                    if (catalogueChapter != null) {
                        // Catalogue stage: forcedRead points at the readable copy regardless of
                        // the entry's own isRead.
                        String readPath = ChapterStore.getChapterPath(novelId, currentCode, forcedRead ? "yes" : catalogueChapter.isRead);
                        catalogueChapter.readPath = readPath;
                        showChapter(catalogueChapter);
                        // Online, the server is asked when the catalogue reports an update or no
                        // file exists at that path.
                        if (ToastUtils.isNetworkConnected(false) && (catalogueChapter.isUpdate() || !new File(readPath).exists())) {
                            setCurrentChapter(currentCode, false);
                        }

                        return catalogueChapter;
                    } else {
                        return Chapter.getErrorChapter();
                    }
                } else {
                    return chapter;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Chapter>() {


                    @Override
                    public void onNext(Chapter chapter) {
                        handleResult(chapter);
                    }

                    public void handleResult(Chapter chapter) {
                        if (view == null) return;
                        // Results apply only while the state is still on this code. Otherwise only
                        // the neighbours are prefetched.
                        if (currentCode.equals(readerState.getChapterCode())) {
                            // Nothing found: offline shows a network error. Online hides the
                            // content and loads it, the first time through loadBookInfo(true) so
                            // the range and detail arrive as well.
                            if (chapter.isErrorChapter()) {
                                if (!ToastUtils.isNetworkConnected(false)) {
                                    view.showNetworkError();
                                } else {
                                    view.setContentVisible(false);
                                    if (hasLoaded) {
                                        view.showLoading();
                                        setCurrentChapter(currentCode, true);
                                    } else {
                                        view.showLoading();
                                        loadBookInfo(true);
                                        hasLoaded = true;
                                    }
                                }
                                return;
                            } else {
                                // A found chapter is shown when book info is loaded or a local
                                // book exists. The first such open also refreshes book info in the
                                // background without reloading the chapter.
                                if (hasLoaded || localBook != null) {
                                    if (!hasLoaded) {
                                        loadBookInfo(false);
                                        hasLoaded = true;
                                    }
                                    view.showChapterContent(chapter.readPath, chapter);
                                } else {
                                    // Without a local book and before any load, the found copy is
                                    // not shown. loadBookInfo(true) fetches and shows it instead.
                                    view.showLoading();
                                    loadBookInfo(true);
                                    hasLoaded = true;
                                    return;
                                }
                            }

                        }
                        // Paths that returned above skip this step, and their later loadChapter
                        // call prefetches itself. The cover has no previous chapter.
                        prefetchNext(currentCode);
                        if (!Chapter.BOOKCOVERCODE.equals(currentCode)) {
                            prefetchPrev(currentCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.showLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * The chapter is loaded as a refresh without neighbour prefetch.
     */
    @Override
    public void jumpToChapter(int chapterCode) {
        // Both forms of the current chapter are updated before the request, so the display checks
        // see the new target.
        currentIndex=chapterCode;
        currentCode=chapterCode+"";
        loadChapter(currentCode, "refresh_chapter", false);
    }

    @Override
    public void requestBindInfo() {
        loadBindInfo();
    }

    /**
     * Synchronous counterpart of prefetchNext for the chapter after code. code is the anchor
     * passed to displayNextChapter. It runs on the caller's thread, which is io when reached from
     * prefetchNext.
     */
    public void prefetchAfter(final String code) {

        final Chapter chapter  = findAdjacentChapter(code, true);
        if (chapter == null) {
            return;
        }
        // Memory hit: it is displayed at once, then fetched again if updated. Otherwise a locked
        // copy with auto-buy on goes to buyIfAffordable.
        Chapter chapterDetail = ChapterStore.chapterMap.get(chapter.chapterCode);
        if (chapterDetail != null){
            displayNextChapter(code, chapterDetail, true);
            if (chapterDetail.isUpdate()) {
                loadAdjacentChapter("next", code);
            } else if (!chapterDetail.isRead() && AppSettings.getInstance().isAutoBuy()) {
                buyIfAffordable("next", chapter.chapterCode);
            }

            return;
        }

        // A cache record counts only with a readable file present. It is then added to both shared
        // maps.
        ChapterCache cache = ChapterCacheManager.getInstance().getChapterCache(novelId, chapter.chapterCode);
        if (cache != null) {
            String readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, "yes");
            File file = new File(readPath);
            if (file.exists()) {
                chapterDetail = cache.toChapter();
                displayNextChapter(code, chapterDetail, true);
                ChapterStore.chapterMap.put(chapter.chapterCode, chapterDetail);
                ChapterStore.readStates.put(chapter.chapterCode, chapterDetail.isRead());
                if (chapter.isUpdate()){
                    loadAdjacentChapter("next", code);
                }

                return;
            }
        }
        // Fallback: the content-less catalogue entry fills the slot, and the server is asked when
        // no file exists at the entry's path or it reports an update.
        if (chapter != null) {
            displayNextChapter(code, chapter, true);
            String readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, chapter.isRead);
            File file = new File(readPath);
            if (!file.exists() || chapter.isUpdate()) {
                loadAdjacentChapter("next", code);
            }

        }
    }

    /**
     * Mirror of prefetchAfter for the chapter before code, using displayPrevChapter and direction
     * "pre".
     */
    public void prefetchBefore(final String code) {

        final Chapter chapter  = findAdjacentChapter(code, false);
        if (chapter == null) {
            return;
        }
        Chapter chapterDetail = ChapterStore.chapterMap.get(chapter.chapterCode);
        if (chapterDetail != null){
            displayPrevChapter(code, chapterDetail, true);
            if (chapterDetail.isUpdate()) {
                loadAdjacentChapter("pre", code);
            } else if (!chapterDetail.isRead() && AppSettings.getInstance().isAutoBuy()) {
                buyIfAffordable("pre", chapterDetail.chapterCode);
            }

            return;
        }

        ChapterCache cache = ChapterCacheManager.getInstance().getChapterCache(novelId, chapter.chapterCode);
        if (cache != null) {
            String readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, "yes");
            File file = new File(readPath);
            if (file.exists()) {
                chapterDetail = cache.toChapter();
                displayPrevChapter(code, chapterDetail, true);
                ChapterStore.chapterMap.put(chapter.chapterCode, chapterDetail);
                ChapterStore.readStates.put(chapter.chapterCode, chapterDetail.isRead());
                if (chapter.isUpdate()){
                    loadAdjacentChapter("pre", code);
                }

                return;
            }
        }
        if (chapter != null) {
            displayPrevChapter(code, chapter, true);
            String readPath = ChapterStore.getChapterPath(novelId, chapter.chapterCode, chapter.isRead);
            File file = new File(readPath);
            if (!file.exists() || chapter.isUpdate()) {
                loadAdjacentChapter("pre", code);
            }

        }
    }

    // Finds the first chapter whose file is not on disk yet, unless the book is free
    public void updateDownloadState() {
        // All three results are reset on every call, so a missing catalogue reports nothing to
        // download.
        firstUncachedCode = "";
        lastChapterCode = "";
        needsDownload = false;
        if (chapters != null && chapters.size() > 0) {
            // The last catalogue entry bounds the download range.
            lastChapterCode = chapters.get(chapters.size() - 1).chapterCode;
            for (Chapter chapter : chapters) {
                // Only the readable path is checked, so a chapter with just a locked copy counts
                // as missing. Example: codes ["1", "2", "3"] with files for "1" and "3" give
                // firstUncachedCode "2", lastChapterCode "3" and needsDownload true.
                if (!ToastUtils.fileExists(ChapterStore.getChapterPath(novelId, chapter.chapterCode, "yes"))) {
                    needsDownload = true;
                    firstUncachedCode = chapter.chapterCode;
                    break;
                }
            }
        }
        // A free book clears only the flag. firstUncachedCode stays set, so
        // downloadUncachedChapters can still start a download.
        if ((localBook != null && localBook.isFree()) ||
                (books != null && books.isFree())) {
            needsDownload = false;
        }
        // The view is used without a null check. Each caller in this class reaches this point only
        // after its own view check.
        view.onDownloadStateChanged(needsDownload, firstUncachedCode, lastChapterCode);
    }

    @Override
    public void downloadUncachedChapters() {
        // Empty, or still null before updateDownloadState has run, means nothing is downloaded.
        if(TextUtils.isEmpty(firstUncachedCode)){
            return;
        }
        // The application downloads the range from the first missing chapter to the last catalogue
        // chapter.
        ReaderApplication.instance.downloadChapters(novelId,firstUncachedCode,lastChapterCode);
    }

    public void buyIfAffordable(String direction, String chapterCode) {
        // The application-wide autoBuy flag must also be set, on top of the settings check each
        // caller makes.
        if (!ReaderApplication.autoBuy) {
            return;
        }

        // The chapter must be in the shared map and have a numeric fee. Callers pass codes they
        // have just read from that map.
        Chapter chapter = ChapterStore.chapterMap.get(chapterCode);
        int amount = Integer.parseInt(chapter.fee);
        // Example: fee "30" with userFee 20 and ticketFee 15 buys, since 30 is not above 35. Fee
        // "40" skips the purchase.
        if (amount > UserManager.getInstance().getUserInfo().userFee + UserManager.getInstance().getUserInfo().ticketFee) {
            return;
        }
        // The purchase refetches the chapter into its slot on success.
        confirmChapterPurchase(direction, chapterCode);
    }


}
