/*
 * Gives callers one entry point for book data by combining the remote book service (BookApi) with
 * the local database (BookDbManager) and settings (AppSettings). Network methods return RxJava
 * Observables; the hand-written mapping functions turn a null body or null result header into
 * ApiException with code "9999", report other failures with the server's own code and message, and
 * unwrap the detail or list on success. List endpoints delegate that unwrapping to ListResultFunc.
 * Several success paths first write to the database and post shelf events on the default EventBus,
 * so screens that listen learn of shelf changes. The fire-and-forget methods subscribe themselves
 * on the io scheduler; the local-only methods call BookDbManager directly on the caller's thread.
 */
package com.telsario.literature.model.facade;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.api.ListResultFunc;
import com.telsario.literature.event.AppEvents.BookShelfUpdateEvent;
import com.telsario.literature.event.AppEvents.ShelfChangedEvent;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.BookType;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterRange;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.Search;
import com.telsario.literature.model.bean.UpdateCheck;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.BookChapterData;
import com.telsario.literature.model.bean.gsonData.BookDetailData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.data.local.AppSettings;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.model.data.repository.BookApi;
import com.telsario.literature.utils.DateUtils;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍数据仓库，封装API调用和数据库操作，提供统一的数据访问入口
 */
public class BookRepository {

    /**
     * Private, so the only instance is the one created by SingletonHolder.
     */
    private BookRepository() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class SingletonHolder {
        private static final BookRepository INSTANCE = new BookRepository();
    }

    public static BookRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Gets the fee quote for buying batchBuyCount chapters. The return code is not checked, so any
     * response that has a detail counts as success. A result header without a detail becomes an
     * ApiException carrying the server's code and message.
     */
    public Observable<BatchBuyFee> getBatchBuyFee(int batchBuyCount, String batchBuyId, String chapterCode, String un, String novelId) {
        return BookApi.getInstance().getBatchBuyFee(batchBuyCount, batchBuyId, chapterCode, un, novelId).map(new Function<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
            @Override
            public BatchBuyFee apply(BaseDetailData<BatchBuyFee> baseDetailData) throws Exception {
                if (baseDetailData == null || baseDetailData.result == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (baseDetailData.detail == null) {
                    throw new ApiException(baseDetailData.result.getRetCode(), baseDetailData.result.getRetMsg());
                } else {
                    return baseDetailData.detail;
                }
            }
        });
    }

    /**
     * Sends the book's current reading position to addBookmark for the current user, as a
     * one-element JSON array. It stamps books.recentReadTime with the current time before any
     * request is made, so the caller's object changes even if the upload later fails.
     */
    public Observable<ResultBean> uploadReadRecord(final Books books) {
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("novelid", books.bookId);
            jSONObject.put("chapterid", books.chapterId);
            jSONObject.put("chaptercode", books.chapterCode);
            jSONObject.put("position", books.readPosition);
            // The formatted time is both stored on the book and sent, so the copy saved on success
            // matches what the server received.
            books.recentReadTime = DateUtils.formatTime(System.currentTimeMillis());
            jSONObject.put("recentreadtime", books.recentReadTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is appended even after a JSONException, so the request still goes out with
        // whatever fields were put before the failure.
        jSONArray.put(jSONObject);
        return BookApi.getInstance().addBookmark(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                // Unlike the other mappers, this one does not throw. It posts a failed shelf event
                // and emits a built ResultBean with code "9999", so subscribers see the network
                // error in onNext rather than in onError.
                if (resultData == null || resultData.result == null) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false, "添加失败"));
                    ResultBean resultBean = new ResultBean();
                    resultBean.setRetCode("9999");
                    resultBean.setRetMsg("网络错误");
                    return resultBean;
                }
                // Code "1" means success: the book is saved locally, and if settings mark it as
                // saved, the per-user key bookId_userName is set to false. For example, book "42"
                // for user "amy" writes "42_amy" = false.
                if ("1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().saveBook(books);
                    if (AppSettings.getInstance().isSaved(books.bookId)) {
                        AppSettings.getInstance().putBoolean(books.bookId + "_" + UserManager.getInstance().getUserName(), false);
                    }
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, resultData.result.getRetMsg()));
                } else {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false, resultData.result.getRetMsg()));
                }
                // The server's ResultBean is returned on both branches, so callers must inspect
                // the code themselves.
                return resultData.result;
            }
        });
    }

    /**
     * Keyword search, one page at a time; ListResultFunc does the unwrapping into ListData.
     */
    public Observable<ListData<Books>> getBookListByType(String keyword, int pageIndex) {
        return BookApi.getInstance().getBookListByType(keyword, pageIndex).map(new ListResultFunc());
    }

    /**
     * Same as getBookListByType, but filters by tag name and takes an explicit pageSize.
     */
    public Observable<ListData<Books>> getBookListByTypePaged(String tagName, int pageIndex, int pageSize) {
        return BookApi.getInstance().getBookListByTypePaged(tagName, pageIndex, pageSize).map(new ListResultFunc());
    }

    /**
     * Performs the batch purchase with the given sign. The response handling matches
     * getBatchBuyFee, so only the presence of a detail decides success.
     */
    public Observable<BatchBuyFee> batchBuy(String sign, int batchBuyCount, String batchBuyId, String chapterCode, String un, String novelId) {
        return BookApi.getInstance().batchBuy(sign, batchBuyCount, batchBuyId, chapterCode, un, novelId).map(new Function<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
            @Override
            public BatchBuyFee apply(BaseDetailData<BatchBuyFee> baseDetailData) throws Exception {
                if (baseDetailData == null || baseDetailData.result == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (baseDetailData.detail == null) {
                    throw new ApiException(baseDetailData.result.getRetCode(), baseDetailData.result.getRetMsg());
                } else {
                    return baseDetailData.detail;
                }
            }
        });
    }

    /**
     * Unlike the fee lookups, this one requires return code "1". A missing detail is a network
     * error ("9999") and touches no database; a present one is saved first.
     */
    public Observable<Books> getBookDetail(String un, String bookId) {
        return BookApi.getInstance().getBookDetail(un, bookId).map(new Function<BookDetailData, Books>() {
            @Override
            public Books apply(BookDetailData bookDetailData) throws Exception {
                if (bookDetailData == null || bookDetailData.getResult() == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (!"1".equals(bookDetailData.getResult().getRetCode())) {
                    throw new ApiException(bookDetailData.getResult().getRetCode(), bookDetailData.getResult().getRetMsg());
                } else if (bookDetailData.getBookDetail() == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    // The detail is saved before it is returned, so later local reads see the
                    // fresh copy. An exception thrown by the save reaches the subscriber's
                    // onError.
                    BookDbManager.getInstance().saveBookDetail(bookDetailData.getBookDetail());
                    return bookDetailData.getBookDetail();
                }
            }
        });
    }

    /**
     * Paged list filtered by sort type and special class type, unwrapped by ListResultFunc.
     */
    public Observable<ListData<Books>> getBookListBySort(String type, String classSpeType, int pageIndex) {
        return BookApi.getInstance().getBookListBySort(type, classSpeType, pageIndex).map(new ListResultFunc());
    }

    /**
     * Builds the query map with the keys ClassId, Sort, PageSize and PageIndex. The ints become
     * strings by concatenation, so pageSize 20 is sent as "20". It uses the same endpoint as the
     * public getBookListByParams.
     */
    public Observable<ListData<Books>> getBookListByFilter(String classId, String sort, int pageSize, int pageIndex) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("ClassId", classId);
        arrayMap.put("Sort", sort);
        arrayMap.put("PageSize", "" + pageSize);
        arrayMap.put("PageIndex", "" + pageIndex);
        return BookApi.getInstance().getBookListByParams(arrayMap).map(new ListResultFunc());
    }

    /**
     * Returns the raw ResultData without mapping, so the caller must check the return code. The
     * keys are sent with exactly the casing shown.
     */
    public Observable<ResultData> buyBook(String sign, String novelId, String un) {
        Map<String, String> options = new ArrayMap<>();
        options.put("Sign", sign);
        options.put("novelId", novelId);
        options.put("UN", un);
        return BookApi.getInstance().buyBook(options);
    }

    /**
     * Same raw pattern as buyBook, with ChapterCode added.
     */
    public Observable<ResultData> buyChapter(String sign, String chapterCode, String novelId, String un) {
        Map<String, String> options = new ArrayMap<>();
        options.put("Sign", sign);
        options.put("ChapterCode", chapterCode);
        options.put("novelId", novelId);
        options.put("UN", un);
        return BookApi.getInstance().buyChapter(options);
    }

    /**
     * Chapter page for a novel, starting from chapterCode in the given sort order, with recordTime
     * passed through; unwrapped by ListResultFunc.
     */
    public Observable<ListData<Chapter>> getChapterList(String novelId, String chapterCode, String sort, String recordTime, int pageIndex, int pageSize) {
        return BookApi.getInstance().getChapterList(novelId, chapterCode, sort, recordTime, pageIndex, pageSize).map(new ListResultFunc());
    }

    /**
     * Deletes several bookmarks in one request; a null list sends the empty JSON array "[]". The
     * same list object is later passed to the local delete, so it should stay unchanged until the
     * response arrives.
     */
    public Observable<ResultBean> removeBooksFromShelf(final List<String> list) {
        JSONArray jSONArray = new JSONArray();
        if (list != null) {
            try {
                for (String bookId : list) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("novelid", bookId);
                    jSONArray.put(jSONObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return BookApi.getInstance().deleteBookmark(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                if (resultData == null || resultData.result == null) {
                    throw new ApiException("9999", "网络错误");
                }
                // Local rows are removed only after the server confirms with "1"; any other code
                // leaves the database as is and is returned to the caller. Unlike removeBook, no
                // shelf event is posted here.
                if ("1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().deleteBooks(list);
                }
                return resultData.result;
            }
        });
    }

    public Observable<ListData<Books>> getBookListByParams(Map<String, String> map) {
        return BookApi.getInstance().getBookListByParams(map).map(new ListResultFunc());
    }

    /**
     * Void delegation: nothing here reports whether the deletion worked.
     */
    public void deleteKeyword(String word) {
        BookApi.getInstance().deleteKeyword(word);
    }

    /**
     * Writes the position and chapter code straight to the database on the caller's thread;
     * saveBookAndNotify wraps this same call on the io scheduler.
     */
    public void saveChapterProgress(String bookId, Books books, int position, String chapterCode) {
        BookDbManager.getInstance().saveChapterProgress(bookId, books, position, chapterCode);
    }

    /**
     * Saves reading progress on the io scheduler, so the caller returns at once. A
     * ShelfChangedEvent(true) follows every save. The Disposable is not kept, so the work cannot
     * be cancelled, and errors end in the empty onError.
     */
    public void saveBookAndNotify(final String bookId, final Books books, final int position, final String chapterCode, final boolean notifyShelf) {
        Observable.just(books).subscribeOn(Schedulers.io()).subscribe(new Observer<Books>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Books books) {
                // The emitted books is the same object that was passed in, because Observable.just
                // wraps it directly.
                saveChapterProgress(bookId, books, position, chapterCode);
                EventBus.getDefault().post(new ShelfChangedEvent(true));
                // The shelf update is only announced when requested by notifyShelf and the book is either in
                // the database or marked saved in settings.
                if (notifyShelf && (BookDbManager.getInstance().hasBook(bookId) || AppSettings.getInstance().isSaved(bookId))) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }

    /**
     * Fetches the first page of hot search words, with up to 100 entries.
     */
    public Observable<ListData<Search>> getHotSearchWords() {
        return BookApi.getInstance().getHotSearchWords(1, 100).map(new ListResultFunc());
    }

    /**
     * Removes a book from the shelf by one of three paths. An empty id yields a code "0" result
     * without any request. A cached book whose per-user flag bookId_userName reads true (the
     * default given when the key is absent) is only unflagged locally and yields code "1".
     * Otherwise the server bookmark is deleted.
     */
    public Observable<ResultBean> removeBook(final String bookId) {
        if (StringUtils.isEmpty(bookId)) {
            // Hand-built Observable that emits one result directly to the observer when it is
            // subscribed.
            return new Observable<ResultBean>() {
                @Override
                protected void subscribeActual(Observer<? super ResultBean> observer) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setRetCode("0");
                    resultBean.setRetMsg("失败");
                    observer.onNext(resultBean);
                }
            };
        }
        List<Books> cachedBooks = AppSettings.getInstance().getCachedBooks();
        if (cachedBooks != null) {
            for (Books books : cachedBooks) {
                // The first matching cached book decides the path; for bookId "42" and user "amy",
                // the key read is "42_amy".
                if (bookId.equals(books.bookId) && AppSettings.getInstance().getBoolean(bookId + "_" + UserManager.getInstance().getUserName(), true)) {
                    AppSettings.getInstance().putBoolean(bookId + "_" + UserManager.getInstance().getUserName(), false);
                    // This event is posted while the Observable is being built, before anyone
                    // subscribes, and even if nobody ever does.
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, ""));
                    return new Observable<ResultBean>() {
                        @Override
                        protected void subscribeActual(Observer<? super ResultBean> observer) {
                            ResultBean resultBean = new ResultBean();
                            resultBean.setRetCode("1");
                            resultBean.setRetMsg("成功");
                            observer.onNext(resultBean);
                        }
                    };
                }
            }
        }
        // Same single-element JSON array format as removeBooksFromShelf, for example
        // [{"novelid":"42"}].
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("novelid", bookId);
            jSONArray.put(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return BookApi.getInstance().deleteBookmark(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                if (resultData == null || resultData.result == null) {
                    throw new ApiException("9999", "网络错误");
                }
                // On code "1" the local row is deleted and a shelf update event follows; any other
                // code is returned unchanged and touches nothing locally.
                if ("1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().deleteBook(bookId);
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, ""));
                }
                return resultData.result;
            }
        });
    }

    /**
     * Bookmarks for the given user and page, with no local side effects, unlike getBookShelf.
     */
    public Observable<ListData<Books>> getBookmarkList(String un, int pageIndex, int pageSize) {
        return BookApi.getInstance().getBookmarkList(un, pageIndex, pageSize).map(new ListResultFunc());
    }

    /**
     * Unlike most list calls, return code "10395" is accepted alongside "1", and a missing list
     * becomes an empty ListData instead of an error. Callers therefore get an empty list, not
     * onError, in those cases.
     */
    public Observable<ListData<BatchPayChapter>> getBatchPayChapters(String chapterCode, String novelId) {
        return BookApi.getInstance().getBatchPayChapters(chapterCode, novelId, UserManager.getInstance().getUserName()).map(new Function<BaseListData<BatchPayChapter>, ListData<BatchPayChapter>>() {
            @Override
            public ListData<BatchPayChapter> apply(BaseListData<BatchPayChapter> baseListData) throws Exception {
                if (baseListData == null || baseListData.result == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (!"1".equals(baseListData.result.getRetCode()) && !"10395".equals(baseListData.result.getRetCode())) {
                    throw new ApiException(baseListData.result.getRetCode(), baseListData.result.getRetMsg());
                } else if (baseListData.list == null) {
                    return new ListData<>();
                } else {
                    return baseListData.list;
                }
            }
        });
    }

    public Observable<ListData<ChapterChildModel>> getChildChapters(String startNum, String endNum, String novelId) {
        return BookApi.getInstance().getChildChapters(startNum, endNum, novelId).map(new ListResultFunc());
    }

    public Observable<ListData<Chapter>> getChapterListByRange(String sign, String chapterCode, String novelId, String un) {
        return BookApi.getInstance().getChapterListByRange(sign, chapterCode, novelId, un).map(new ListResultFunc());
    }

    /**
     * Raw response with no mapping; the caller handles the result header.
     */
    public Observable<BookChapterData> getBookChapters(Map<String, String> map) {
        return BookApi.getInstance().getBookChapters(map);
    }

    public void saveBook(Books books) {
        BookDbManager.getInstance().saveBook(books);
    }

    public void saveReadRecords(List<BookReadRecord> list) {
        BookDbManager.getInstance().saveReadRecords(list);
    }

    public Observable<List<Search>> getSearchHistory() {
        return BookApi.getInstance().getSearchHistory();
    }

    public Observable<ListData<BookType>> getBookTypes(String classId) {
        return BookApi.getInstance().getBookTypes(classId).map(new ListResultFunc());
    }

    public Observable<ListData<Chapter>> getDownloadChaptersNew(String minChapterCode, String maxChapterCode, String novelId, String un) {
        return BookApi.getInstance().getDownloadChaptersNew(minChapterCode, maxChapterCode, novelId, un).map(new ListResultFunc());
    }

    public void deleteReadRecords(List<String> list) {
        BookDbManager.getInstance().deleteReadRecords(list);
    }

    public int getLocalBookCount() {
        return BookApi.getInstance().getLocalBookCount();
    }

    /**
     * Returns the wrapper unmapped, so the caller checks result and detail itself.
     */
    public Observable<BaseDetailData<ChapterRange>> getChapterRange(String novelId) {
        return BookApi.getInstance().getChapterRange(novelId);
    }

    public void saveUpdateChecks(List<UpdateCheck> list) {
        BookDbManager.getInstance().saveUpdateChecks(list);
    }

    /**
     * Loads the first 100 bookmarks of the current user and mirrors them into the database. On
     * code "1", saveBookList receives the inner list, or null when the response carries none, and
     * the outer ListData is returned. Any other code becomes an ApiException.
     */
    public Observable<ListData<Books>> getBookShelf() {
        return BookApi.getInstance().getBookmarkList(UserManager.getInstance().getUserName(), 1, 100).map(new Function<BaseListData<Books>, ListData<Books>>() {
            @Override
            public ListData<Books> apply(BaseListData<Books> baseListData) throws Exception {
                if (baseListData == null || baseListData.result == null) {
                    throw new ApiException("9999", "网络错误");
                }
                if ("1".equals(baseListData.result.getRetCode())) {
                    BookDbManager.getInstance().saveBookList(baseListData.list != null ? baseListData.list.list : null);
                    return baseListData.list;
                }
                throw new ApiException(baseListData.result.getRetCode(), baseListData.result.getRetMsg());
            }
        });
    }

    public boolean isBookDownloaded(String bookId) {
        return BookDbManager.getInstance().hasBook(bookId);
    }

    public List<Books> getLocalBooks() {
        return BookDbManager.getInstance().getLocalBooks();
    }

    /**
     * Same body as isBookDownloaded: both ask BookDbManager.hasBook.
     */
    public boolean isBookStored(String bookId) {
        return BookDbManager.getInstance().hasBook(bookId);
    }

    /**
     * Formats the saved chapter code against the chapter total with ToastUtils.formatPercent,
     * turning the code into a string first. When no record exists, it returns the fixed text
     * "0.00%".
     */
    public String getReadProgressPercent(String bookId) {
        BookReadRecord readRecord = BookDbManager.getInstance().getReadRecord(bookId);
        if (readRecord != null) {
            return ToastUtils.formatPercent("" + readRecord.chapterCode, readRecord.chapterTotal);
        }
        return "0.00%";
    }

    public List<BookReadRecord> getAllReadRecords() {
        return BookDbManager.getInstance().getAllReadRecords();
    }

    public BookReadRecord getReadRecord(String bookId) {
        return BookDbManager.getInstance().getReadRecord(bookId);
    }

    public void clearReadRecords() {
        BookDbManager.getInstance().clearReadRecords();
    }

    public Observable<ListData<UpdateCheck>> getUpdateChecks() {
        return BookApi.getInstance().getUpdateChecks().map(new ListResultFunc());
    }

    public void removeBookLocally(String bookId) {
        BookDbManager.getInstance().removeBookLocally(bookId);
    }

    public void markBookRead(String bookId) {
        BookDbManager.getInstance().markBookRead(bookId);
    }

    public boolean isBookRead(String bookId) {
        return BookDbManager.getInstance().isBookRead(bookId);
    }

    /**
     * Saves the keyword away from the caller; subscribe() starts it and nothing is returned to wait on.
     */
    public void clearKeywords() {
        // Runs on the caller's thread, unlike saveKeywordInBackground.
        BookDbManager.getInstance().clearKeywords();
    }

    /**
     * Writes the keyword on the io scheduler and drops the returned Disposable. subscribe() gets
     * no error callback, so an exception from saveKeyword goes to RxJava's global error handler.
     */
    public void saveKeywordInBackground(String word) {
        Observable.just(word).subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String word) throws Exception {
                BookDbManager.getInstance().saveKeyword(word);
            }
        }).subscribe();
    }

    /**
     * Starts two independent requests: shelf removal and read-record removal. Neither waits for
     * the other, so their callbacks and events can arrive in either order. Failures of either are
     * ignored.
     */
    public void removeBookAndSync(final String bookId) {
        // removeBook runs right here on the calling thread, including its cache check and any
        // event it posts; only the subscription moves to io. BookShelfUpdateEvent(false) is posted
        // on the main thread when the result is ok, whichever path removeBook took.
        removeBook(bookId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ResultBean resultBean) {
                if (resultBean.isOk()) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
        // The text is built by concatenation, so the id is inserted unquoted: bookId 42 gives " [
        // {"novelid":42}]".
        String jsonData = " [ {\"novelid\":" + bookId + "}]";
        UserRepository.getInstance().deleteReadRecordByJson(UserManager.getInstance().getUserName(), jsonData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Boolean bool) {
                // The local copy is removed only after the read-record removal reports true.
                if (bool) {
                    removeBookLocally(bookId);
                    EventBus.getDefault().post(new ShelfChangedEvent(false));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }

    /**
     * Same unwrapping rule as getBatchBuyFee: the return code is not checked, only whether a
     * detail is present.
     */
    public Observable<ChapterDownloadModel> getChapterDownloadModel(String novelId) {
        return BookApi.getInstance().getChapterDownloadModel(novelId).map(new Function<BaseDetailData<ChapterDownloadModel>, ChapterDownloadModel>() {
            @Override
            public ChapterDownloadModel apply(BaseDetailData<ChapterDownloadModel> baseDetailData) throws Exception {
                if (baseDetailData == null || baseDetailData.result == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (baseDetailData.detail == null) {
                    throw new ApiException(baseDetailData.result.getRetCode(), baseDetailData.result.getRetMsg());
                } else {
                    return baseDetailData.detail;
                }
            }
        });
    }
}
