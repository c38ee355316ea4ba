/*
 * Drives the chapter-download screen: loadChapterGroups reads the cached chapter list, refreshes
 * it from BookRepository, splits it into fixed-size groups and hands them to the view, while each
 * group's child chapters are also fetched in the background. loadAllGroupChapters instead requests
 * the children of many groups in one merged stream. It matches each response to its pending group
 * by start chapter code and re-requests unmatched groups until none remain, then reports success
 * or failure. Every child chapter gets its download flag from ChapterStore and is linked both ways
 * with its group. Work runs on io threads and view calls happen on the main thread.
 */
package com.telsario.literature.ui.downloadchapter;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterGroupModel;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.data.local.ChapterCacheManager;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.utils.AppLog;
import com.telsario.literature.utils.ChapterStore;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every result handler checks view first because detachView() sets it to null, so a response that
 * arrives after detach is dropped silently.
 */
public class DownloadChapterPresenter implements DownloadChapterContract.DownloadPresenter{
    /** tag*/
    private String tag = DownloadChapterPresenter.class.getSimpleName();
    /** 书籍id*/
    private String bookId;
    /** view对象*/
    private DownloadChapterContract.DownloadView view;
    /** 组分组数据*/
    private List<ChapterGroupModel> groups;
    /** 组大小*/
    private int groupSize = 20;

    /**
     * Only the merged group loads from loadGroupsInParallel are added here. The other requests in
     * this class are never added, so detachView does not cancel them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Groups whose child chapters have not yet arrived in the current loadAllGroupChapters run.
     * onNext removes a group once its response is matched, and onComplete re-requests whatever is
     * left.
     */
    private List<ChapterGroupModel> pendingGroups;
    /** 并发大小*/
    private int maxConcurrent = 20;
    /**
     * Set when loadAllGroupChapters starts and read only to log the elapsed time once every group
     * has loaded.
     */
    private Long startTime;

    /**
     * @param bookId 书的id
     * @param groupSize 以章节的多少进行分组的大小
     */
    public DownloadChapterPresenter(DownloadChapterContract.DownloadView view, String bookId, int groupSize) {
        // groupSize replaces the default of 20 and sets how many chapters go into each group built
        // by loadChapterGroups. The grouping divides by it, so it must be positive.
        super();
        this.view = view;
        this.bookId = bookId;
        this.groupSize = groupSize;
    }

    @Override
    public void start() {
        // Starting the presenter loads only the chapter groups and their children;
        // loadDownloadData and loadAllGroupChapters are separate calls.
        loadChapterGroups();
    }


    @Override
    public void detachView() {
        // Cleared first, so any callback already on its way finds no view.
        view = null;
        if (disposables != null && disposables.size() > 0) {
            // clear() disposes the merged group loads but leaves the composite usable, so a later
            // loadAllGroupChapters can add to it again.
            disposables.clear();
        }
    }



    /**
     * 加载下载数据
     */
    @Override
    public void loadDownloadData() {
        // Not tracked in disposables, so a result after detach is dropped only by the view checks
        // below. A null model produces no callback.
        BookRepository.getInstance().getChapterDownloadModel(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChapterDownloadModel>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null)
                            view.onDownloadDataError();

                    }

                    @Override
                    public void onNext(ChapterDownloadModel downloadModel) {
                        if (view == null) {
                            return;
                        }
                        if (downloadModel != null) {
                            view.showDownloadData(downloadModel);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
      }

    @Override
    public List<ChapterGroupModel> getGroups() {
        return groups;
    }


    /**
     * 加载具体的分组信息
     */
    @Override
    public void loadChildChapters(final String startCode, final String endCode, final int position, final boolean isDismissExpandableListView) {
        // Fetches one group's chapters for an expandable list entry and reports back with the same
        // position, so the view knows which entry the result or error belongs to.
        BookRepository.getInstance().getChildChapters(startCode, endCode, bookId).
                subscribeOn(Schedulers.io())
                .map(new Function<ListData<ChapterChildModel>, List<ChapterChildModel>>() {
                    @Override
                    public List<ChapterChildModel> apply(ListData<ChapterChildModel> data) throws Exception {
                        if (data != null && data.list != null) {
                            List<ChapterChildModel> list = data.list;
                            // Runs on the io thread inside map, so the ChapterStore lookups stay
                            // off the main thread. download becomes 1 when ToastUtils.isNotEmpty
                            // accepts the stored chapter, and such chapters start selected.
                            for (ChapterChildModel childModel : list) {
                                //  根据缓存判断是否已下载
                                childModel.download = ToastUtils.isNotEmpty(ChapterStore.getChapter(bookId, childModel.chapterCode, "yes")) ? 1 : 0;
                                if (childModel.isDownload()) {
                                    childModel.setSelected(true);
                                }
                                childModel.setDownloadChaptersData(childModel.toChapter(bookId, UserManager.getInstance().getUserId()));
                            }
                            return list;
                        }
                        // Returning null from map makes RxJava 2 signal an error, so a missing
                        // list ends in onChildChaptersError rather than onNext.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<List<ChapterChildModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<ChapterChildModel> list) {
                        if (view == null) {
                            return;
                        }
                        if (list != null) {
                            view.showChildChapters(list, position, isDismissExpandableListView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.onChildChaptersError(position);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 填充分组的子章节信息
     *
     * @param group
     */
    private void loadGroupChapters(final ChapterGroupModel group) {
        // Fills one group while loadChapterGroups builds the list. With no observeOn, the map and
        // its writes to the group run on an io thread. Errors are ignored, which leaves childs
        // unset for that group.
        BookRepository.getInstance().getChildChapters(group.minChapterCode, group.maxChapterCode, bookId).
                subscribeOn(Schedulers.io())
                .map(new Function<ListData<ChapterChildModel>, List<ChapterChildModel>>() {
                    @Override
                    public List<ChapterChildModel> apply(ListData<ChapterChildModel> data) throws Exception {
                        if (data != null && data.list != null) {
                            List<ChapterChildModel> list = data.list;
                            for (ChapterChildModel childModel : list) {
                                //  根据缓存判断是否已下载
                                childModel.download = ToastUtils.isNotEmpty(ChapterStore.getChapter(bookId, childModel.chapterCode, "yes")) ? 1 : 0;
                                if (childModel.isDownload()) {
                                    childModel.setSelected(true);
                                }
                                childModel.setDownloadChaptersData(childModel.toChapter(bookId, UserManager.getInstance().getUserId()));
                                // Child and group are registered as observers of each other, the
                                // same two-way pairing done in loadGroupsInParallel.
                                childModel.addObserver(group);
                                group.addObserver(childModel);
                            }
                            // Assigned only after every child is prepared, so childs is replaced
                            // in one step.
                            group.childs = list;
                            return list;
                        }
                        return null;
                    }
                })
                .subscribe(new Observer<List<ChapterChildModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<ChapterChildModel> list) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 更新下载状态
     *
     * @param loaded
     */
    private void reportGroupsLoaded(boolean loaded) {
        // Called from io-thread callbacks. Wrapping the flag in a stream is what moves the view
        // call onto the main thread.
        Observable.just(loaded)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (view == null) {
                            return;
                        }
                        if (aBoolean) {
                            view.onGroupsLoaded();
                        } else {
                            view.onGroupsLoadFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void loadAllGroupChapters(List<ChapterGroupModel> pendingGroups) {
        startTime=System.currentTimeMillis();
        // The argument is copied into the field, so later rounds remove matched groups without
        // touching the caller's list.
        if (this.pendingGroups == null) {
            this.pendingGroups = new ArrayList<ChapterGroupModel>();
        }
        this.pendingGroups.clear();
        this.pendingGroups.addAll(pendingGroups);
        // The first round requests every group at once: 7 groups give 7 concurrent requests. With
        // 0 groups the merged stream completes immediately and success is reported.
        maxConcurrent = pendingGroups.size();
        ObservableSource<ListData<ChapterChildModel>>[] remotes = new ObservableSource[maxConcurrent];

        // Requests are built from the argument list, which at this point holds the same groups in
        // the same order as pendingGroups.
        for (int i = 0; i < maxConcurrent; i++) {
            ChapterGroupModel group = pendingGroups.get(i);
            remotes[i] = BookRepository.getInstance().getChildChapters(group.minChapterCode, group.maxChapterCode, bookId);
        }

        loadGroupsInParallel(remotes);
    }

    private void loadGroupsInParallel(ObservableSource<ListData<ChapterChildModel>>[] remotes) {
        // A new subscriber is made for each round. RxJava's merge delivers onNext calls one at a
        // time on io threads, so the pendingGroups edits below run one after another within a
        // round.
        DisposableObserver<ListData<ChapterChildModel>> subscriber = new DisposableObserver<ListData<ChapterChildModel>>() {
            @Override
            public void onComplete() {
                // A round completes only after every request in it has answered. An empty pending
                // list then means every group was matched.
                if (pendingGroups == null || pendingGroups.size() <= 0) {
                    reportGroupsLoaded(true);
                    AppLog.d("dev","时间："+(System.currentTimeMillis()-startTime));
                    return;
                }
                // maxConcurrent only shrinks here, so each later round re-requests all groups
                // still pending. For example, 2 groups left out of 7 give a round of 2.
                if (maxConcurrent > pendingGroups.size()) {
                    maxConcurrent = pendingGroups.size();
                }

                ObservableSource<ListData<ChapterChildModel>>[] remotes = new ObservableSource[maxConcurrent];
                for (int i = 0; i < maxConcurrent; i++) {
                    ChapterGroupModel group = pendingGroups.get(i);
                    remotes[i] = BookRepository.getInstance().getChildChapters(group.minChapterCode,
                            group.maxChapterCode, bookId);
                }
                // The next round starts from inside onComplete, and each round adds one more
                // subscription to disposables.
                loadGroupsInParallel(remotes);
            }

            @Override
            public void onError(Throwable e) {
                // One failed request reports failure for the whole load, and clear() then disposes
                // every round's subscription held in disposables.
                reportGroupsLoaded(false);
                disposables.clear();
            }

            @Override
            public void onNext(ListData<ChapterChildModel> data) {
                AppLog.d("dev","thread:"+Thread.currentThread().getName());
                // A response with a null list cannot be matched to its group, so it fails the load
                // as a failed request does; left in pendingGroups it would be requested forever.
                if (data != null && data.list != null) {
                    // Responses arrive in completion order, not request order. The group is
                    // therefore found by comparing its minChapterCode with the response's
                    // startChapterCode, then removed so it is not requested again.
                    ChapterGroupModel group = null;
                    for (Iterator<ChapterGroupModel> it = pendingGroups.iterator(); it.hasNext(); ) {
                        ChapterGroupModel pendingGroup = it.next();
                        if (pendingGroup.minChapterCode.equals(data.startChapterCode)) {
                            group = pendingGroup;
                            //从列表中移除
                            it.remove();
                            break;
                        }
                    }
                    // A response whose start code matches no pending group is ignored. The groups
                    // still pending are requested again when the round completes.
                    if (group == null) return;
                    List<ChapterChildModel> groupChapters = data.list;
                    // Same preparation as loadGroupChapters, all on the io thread: the download
                    // flag from ChapterStore, selection of downloaded chapters, the Chapter copy
                    // and the two-way observer link.
                    for (ChapterChildModel childModel : groupChapters) {
                        //  根据缓存判断是否已下载
                        childModel.download = ToastUtils.isNotEmpty(ChapterStore.getChapter(bookId, childModel.chapterCode, "yes")) ? 1 : 0;
                        if (childModel.isDownload()) {
                            childModel.setSelected(true);
                        }
                        childModel.setDownloadChaptersData(childModel.toChapter(bookId, UserManager.getInstance().getUserId()));
                        childModel.addObserver(group);
                        group.addObserver(childModel);
                    }
                    group.childs = groupChapters;
                } else {
                    onError(new ApiException("9999", "网络错误"));
                }
            }
        };
        // 在io线程并行请求各分组的章节
        disposables.add(Observable.mergeArray(remotes).subscribeOn(Schedulers.io())
                .subscribeWith(subscriber));
    }


    /**
     * Chain: cached chapter list, then a refresh from the server, then grouping on io threads,
     * then display on the main thread. Called by start() and not tracked in disposables.
     */
    public void loadChapterGroups() {
        //先加载章节信息，然后进行章节的分组
        ChapterCacheManager.getInstance().getChapterList(bookId)//从数据库拿到原有的章节列表信息
                .map(new Function<List<Chapter>, List<Chapter>>() {
                    @Override
                    public List<Chapter> apply(List<Chapter> chapters) throws Exception {
                        return chapters;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Chapter>, ObservableSource<List<Chapter>>>() {//在数据库中拿到章节信息进行判断，看是否需要更新数据库
                    @Override
                    public ObservableSource<List<Chapter>> apply(final List<Chapter> chapterList) throws Exception {
                        // With a cache, only changes since the stored request time are fetched
                        // (ascending, page 1, size Integer.MAX_VALUE). Without one, the whole list
                        // is fetched with an empty request time.
                        if (chapterList != null && chapterList.size() != 0) {
                            //如果之前有缓存章节列表，那么就根据缓存列表时间进行章节列表的查询
                            return Observable.just(bookId)
                                    .map(new Function<String, String>() {
                                        @Override
                                        public String apply(String s) throws Exception {
                                            //根据书籍id拿到缓存章节时间
                                            return ChapterCacheManager.getInstance().getLastRequestTime(bookId);
                                        }
                                    })
                                    .flatMap(new Function<String, ObservableSource<List<Chapter>>>() {
                                        @Override
                                        public ObservableSource<List<Chapter>> apply(String requestTime) throws Exception {
                                            return BookRepository.getInstance().getChapterList(bookId, "", "asc", requestTime, 1, Integer.MAX_VALUE).flatMap(new Function<ListData<Chapter>, ObservableSource<List<Chapter>>>() {
                                                @Override
                                                public ObservableSource<List<Chapter>> apply(ListData<Chapter> data) throws Exception {
                                                    // When the server sends no list, the cached list is
                                                    // used as it is.
                                                    if (data == null || data.list == null) {
                                                        return Observable.just(chapterList);
                                                    }
                                                    //数据更新至本地
                                                    ChapterCacheManager.getInstance().updateChapterList(bookId, data.requestTime, data.list);
                                                    // After the changes are merged, the full list is
                                                    // read back from the cache, so grouping works on the
                                                    // whole updated list and not only on the changed
                                                    // chapters.
                                                    return ChapterCacheManager.getInstance().reloadChapterList(bookId);
                                                }
                                            });
                                        }
                                    });
                        } else {
                            //如果本地缓存章节为空，则直接进行网络请求章节
                            return BookRepository.getInstance().getChapterList(bookId, "", "asc", "", 1, Integer.MAX_VALUE)
                                    .map(new Function<ListData<Chapter>, List<Chapter>>() {
                                        @Override
                                        public List<Chapter> apply(ListData<Chapter> data) throws Exception {
                                            // An empty result gives zero groups rather than an
                                            // error, and nothing is saved.
                                            if (data == null || data.list == null) {
                                                return new ArrayList<Chapter>();
                                            }
                                            //数据更新至本地
                                            ChapterCacheManager.getInstance().saveChapterList(bookId, data.requestTime, data.list);
                                            return data.list;
                                        }
                                    });
                        }
                    }
                })
                .map(new Function<List<Chapter>, List<ChapterGroupModel>>() {
                    @Override
                    public List<ChapterGroupModel> apply(List<Chapter> response) throws Exception {
                        int listSize = response.size();//章节数
                        // Ceiling division: 45 chapters with groupSize 20 give 2 full groups plus
                        // 1 for the remaining 5, so 3.
                        int groupCount = listSize / groupSize;//分组数
                        //如果有余数表示最后一组不足n章，则加一组
                        if (listSize % groupSize > 0) {
                            groupCount++;
                        }
                        // The groups field is cleared and refilled on an io thread. This same list
                        // object is what the view receives and what getGroups returns.
                        if (groups == null) {
                            groups = new ArrayList<>();
                        } else {
                            groups.clear();
                        }

                        for (int i = 0; i < groupCount; i++) {
                            //表示最后一组数据不足n章
                            int toIndex = (groupSize * (i + 1)) >= response.size() ? response.size() : (groupSize * (i + 1));
                            int lastIndex = toIndex - 1;
                            ChapterGroupModel group = new ChapterGroupModel();
                            group.isDownload = true;
                            group.startNum = i * groupSize + 1;
                            group.name = (i * groupSize + 1) + " ~ " + (lastIndex + 1);
                            // The codes of the group's first and last chapter become the start and
                            // end codes of its child-chapter requests.
                            group.minChapterCode = response.get(groupSize * i).chapterCode;
                            group.maxChapterCode = response.get(lastIndex).chapterCode;
                            // This group's child-chapter request starts before the group is
                            // complete. isDownload is computed below on this thread while that
                            // request runs on another.
                            loadGroupChapters(group);
                            //查看是否全部缓存,任意一章未缓存则设为false
                            for (int j = i * groupSize; j <= lastIndex; j++) {
                                // isDownload starts true and turns false at the first chapter in
                                // the range whose stored content ToastUtils.isNotEmpty rejects. A
                                // group therefore counts as downloaded only when all its chapters
                                // are stored.
                                Chapter chapter = response.get(j);
                                if (!ToastUtils.isNotEmpty(ChapterStore.getChapter(bookId, chapter.chapterCode, "yes"))) {
                                    group.isDownload = false;
                                    break;
                                }
                            }
                            groups.add(group);
                        }
                        return groups;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChapterGroupModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<ChapterGroupModel> list) {
                        if (view == null) {
                            return;
                        }
                        view.showGroups(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // Errors only show a toast and the view gets no callback. An ApiException
                        // shows its own message, and anything else shows a fixed network-error
                        // text.
                        if (e instanceof ApiException) {
                            ToastUtils.showToast(ReaderApplication.context, ((ApiException) e).getErrorMessage());
                        } else {
                            ToastUtils.showToast(ReaderApplication.context, "网络错误");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }
}
