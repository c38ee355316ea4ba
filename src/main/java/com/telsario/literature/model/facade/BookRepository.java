package com.telsario.literature.model.facade;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;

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
     * Private so the only instance is the one held by SingletonHolder.
     */
    private BookRepository() {
    }

    /**
     * The holder class is initialised, and INSTANCE built, on the first getInstance call; JVM
     * class initialisation makes this happen exactly once.
     */
    private static class SingletonHolder {
        private static final BookRepository INSTANCE = new BookRepository();
    }

    public static BookRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps the fee response to its detail. A null response or missing result becomes ApiException
     * "9999". A result with no detail becomes an ApiException carrying the server's code and
     * message. The return code is not checked, so any response that has a detail is returned.
     */
    public Observable<BatchBuyFee> getBatchBuyFee(int i, String str, String str1, String str2, String str3) {
        return BookApi.getInstance().getBatchBuyFee(i, str, str1, str2, str3).map(new Function<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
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
     * Uploads a one-element JSON array for this book. A null response does not throw: it yields a
     * ResultBean with "9999" and posts a failed BookShelfUpdateEvent. Only a "1" result saves the
     * book locally.
     */
    public Observable<ResultBean> uploadReadRecord(final Books books) {
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("novelid", books.bookId);
            jSONObject.put("chapterid", books.chapterId);
            jSONObject.put("chaptercode", books.chapterCode);
            jSONObject.put("position", books.readPosition);
            // Written into the caller's Books object while the request is built, so the new time
            // stays on it even if the upload later fails.
            books.recentReadTime = DateUtils.formatTime(System.currentTimeMillis());
            jSONObject.put("recentreadtime", books.recentReadTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jSONArray.put(jSONObject);
        return BookApi.getInstance().uploadReadRecords(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                if (resultData == null || resultData.result == null) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false, "添加失败"));
                    ResultBean resultBean = new ResultBean();
                    resultBean.setRetCode("9999");
                    resultBean.setRetMsg("网络错误");
                    return resultBean;
                }
                if ("1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().saveBook(books);
                    // The flag key is bookId + "_" + user name, e.g. "123_u1". After a successful
                    // upload it is cleared so removeBook no longer treats the book as cache-only.
                    if (AppSettings.getInstance().isSaved(books.bookId)) {
                        AppSettings.getInstance().putBoolean(books.bookId + "_" + UserManager.getInstance().getUserName(), false);
                    }
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, resultData.result.getRetMsg()));
                } else {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false, resultData.result.getRetMsg()));
                }
                return resultData.result;
            }
        });
    }

    public Observable<ListData<Books>> getBookListByType(String str, int i) {
        return BookApi.getInstance().getBookListByType(str, i).map(new ListResultFunc());
    }

    public Observable<ListData<Books>> getBookListByTypePaged(String str, int i, int i2) {
        return BookApi.getInstance().getBookListByTypePaged(str, i, i2).map(new ListResultFunc());
    }

    public Observable<BatchBuyFee> getBatchBuyFeeForNovel(String str, int i, String str2, String str3, String str4, String str5) {
        return BookApi.getInstance().getBatchBuyFeeForNovel(str, i, str2, str3, str4, str5).map(new Function<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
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
    public Observable<Books> getBookDetail(String str, String str2) {
        return BookApi.getInstance().getBookDetail(str, str2).map(new Function<BookDetailData, Books>() {
            @Override
            public Books apply(BookDetailData bookDetailData) throws Exception {
                if (bookDetailData == null || bookDetailData.getResult() == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (!"1".equals(bookDetailData.getResult().getRetCode())) {
                    throw new ApiException(bookDetailData.getResult().getRetCode(), bookDetailData.getResult().getRetMsg());
                } else if (bookDetailData.getBookDetail() == null) {
                    throw new ApiException("9999", "网络错误");
                } else {
                    BookDbManager.getInstance().saveBookDetail(bookDetailData.getBookDetail());
                    return bookDetailData.getBookDetail();
                }
            }
        });
    }

    public Observable<ListData<Books>> getBookListBySort(String str, String str2, int i) {
        return BookApi.getInstance().getBookListBySort(str, str2, i).map(new ListResultFunc());
    }

    /**
     * Page size and index are sent as strings, e.g. 20 becomes "20". Key spelling and case are
     * what the request carries.
     */
    public Observable<ListData<Books>> getBookListByFilter(String str, String str2, int i, int i2) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("ClassId", str);
        arrayMap.put("Sort", str2);
        arrayMap.put("PageSize", "" + i);
        arrayMap.put("PageIndex", "" + i2);
        return BookApi.getInstance().getBookListByParams(arrayMap).map(new ListResultFunc());
    }

    /**
     * Returns the raw ResultData unmapped; the caller has to read the return code itself.
     */
    public Observable<ResultData> submitBookSign(String str, String str2, String str3) {
        Map<String, String> hashMap = new ArrayMap<>();
        hashMap.put("Sign", str);
        hashMap.put("novelId", str2);
        hashMap.put("UN", str3);
        return BookApi.getInstance().submitBookSign(hashMap);
    }

    public Observable<ResultData> submitChapterSign(String str, String str2, String str3, String str4) {
        Map<String, String> hashMap = new ArrayMap<>();
        hashMap.put("Sign", str);
        hashMap.put("ChapterCode", str2);
        hashMap.put("novelId", str3);
        hashMap.put("UN", str4);
        return BookApi.getInstance().submitChapterSign(hashMap);
    }

    public Observable<ListData<Chapter>> getChapterList(String str, String str2, String str3, String str4, int i, int i2) {
        return BookApi.getInstance().getChapterList(str, str2, str3, str4, i, i2).map(new ListResultFunc());
    }

    /**
     * A null list sends "[]" to the server. Local rows for every id in the list are deleted only
     * when the server answers "1".
     */
    public Observable<ResultBean> removeBooksFromShelf(final List<String> list) {
        JSONArray jSONArray = new JSONArray();
        if (list != null) {
            // If put throws part way, the ids added before the failure are still in the array.
            try {
                for (String str : list) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("novelid", str);
                    jSONArray.put(jSONObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return BookApi.getInstance().removeBooks(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                if (resultData == null || resultData.result == null) {
                    throw new ApiException("9999", "网络错误");
                }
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

    public void clearBookCache(String str) {
        BookApi.getInstance().clearCache(str);
    }

    public void saveChapterProgress(String str, Books books, int i, String str2) {
        BookDbManager.getInstance().saveChapterProgress(str, books, i, str2);
    }

    /**
     * Saves reading progress off the calling path and then posts events. Progress is stored before
     * the events, so listeners that reread the database see it. Errors and completion are ignored.
     */
    public void saveBookAndNotify(final String str, final Books books, final int i, final String str2, final boolean z) {
        Observable.just(books).subscribeOn(Schedulers.io()).subscribe(new Observer<Books>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Books books) {
                // This books is the emitted value, the same object that was passed in.
                BookRepository.this.saveChapterProgress(str, books, i, str2);
                // Always posted, whether or not the book is on the shelf.
                EventBus.getDefault().post(new ShelfChangedEvent(true));
                // The shelf update is only announced when requested by z and the book is either in
                // the database or marked saved in settings.
                if (z && (BookDbManager.getInstance().hasBook(str) || AppSettings.getInstance().isSaved(str))) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }

    /**
     * Always asks for page 1 with 100 entries.
     */
    public Observable<ListData<Search>> getHotSearchWords() {
        return BookApi.getInstance().getHotSearchWords(1, 100).map(new ListResultFunc());
    }

    /**
     * Removal takes one of three paths. An empty id answers "0" straight away with no request. A
     * cached book still flagged for this user is unflagged locally and answers "1" with no
     * request. Anything else goes to the server.
     */
    public Observable<ResultBean> removeBook(final String str) {
        if (StringUtils.isEmpty(str)) {
            return new Observable<ResultBean>() {
                @Override
                protected void subscribeActual(Observer<? super ResultBean> nVar) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setRetCode("0");
                    resultBean.setRetMsg("失败");
                    nVar.onNext(resultBean);
                }
            };
        }
        List<Books> cachedBooks = AppSettings.getInstance().getCachedBooks();
        if (cachedBooks != null) {
            for (Books books : cachedBooks) {
                // getBoolean defaults to true, so a book with no flag stored for this user counts
                // as still flagged.
                if (str.equals(books.bookId) && AppSettings.getInstance().getBoolean(str + "_" + UserManager.getInstance().getUserName(), true)) {
                    AppSettings.getInstance().putBoolean(str + "_" + UserManager.getInstance().getUserName(), false);
                    // Posted while removeBook itself runs, before the returned result is
                    // subscribed to.
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, ""));
                    return new Observable<ResultBean>() {
                        @Override
                        protected void subscribeActual(Observer<? super ResultBean> nVar) {
                            ResultBean resultBean = new ResultBean();
                            resultBean.setRetCode("1");
                            resultBean.setRetMsg("成功");
                            nVar.onNext(resultBean);
                        }
                    };
                }
            }
        }
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("novelid", str);
            jSONArray.put(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On the server path the local row is deleted and the event posted only for return code
        // "1".
        return BookApi.getInstance().removeBooks(UserManager.getInstance().getUserName(), jSONArray.toString()).map(new Function<ResultData, ResultBean>() {
            @Override
            public ResultBean apply(ResultData resultData) throws Exception {
                if (resultData == null || resultData.result == null) {
                    throw new ApiException("9999", "网络错误");
                }
                if ("1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().deleteBook(str);
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, ""));
                }
                return resultData.result;
            }
        });
    }

    public Observable<ListData<Books>> getBookListRanked(String str, int i, int i2) {
        return BookApi.getInstance().getBookListRanked(str, i, i2).map(new ListResultFunc());
    }

    /**
     * Return code "10395" is accepted just like "1". A missing list is turned into an empty
     * ListData so callers need no null check.
     */
    public Observable<ListData<BatchPayChapter>> getBatchPayChapters(String str, String str2) {
        return BookApi.getInstance().getBatchPayChapters(str, str2, UserManager.getInstance().getUserName()).map(new Function<BaseListData<BatchPayChapter>, ListData<BatchPayChapter>>() {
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

    public Observable<ListData<ChapterChildModel>> getChildChapters(String str, String str2, String str3) {
        return BookApi.getInstance().getChildChapters(str, str2, str3).map(new ListResultFunc());
    }

    public Observable<ListData<Chapter>> getChapterListByRange(String str, String str2, String str3, String str4) {
        return BookApi.getInstance().getChapterListByRange(str, str2, str3, str4).map(new ListResultFunc());
    }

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

    public Observable<ListData<BookType>> getBookTypes(String str) {
        return BookApi.getInstance().getBookTypes(str).map(new ListResultFunc());
    }

    public Observable<ListData<Chapter>> getCachedChapters(String str, String str2, String str3, String str4) {
        return BookApi.getInstance().getCachedChapters(str, str2, str3, str4).map(new ListResultFunc());
    }

    public void removeBooksLocally(List<String> list) {
        BookDbManager.getInstance().removeBooksLocally(list);
    }

    public int getLocalBookCount() {
        return BookApi.getInstance().getLocalBookCount();
    }

    public Observable<BaseDetailData<ChapterRange>> getChapterRange(String str) {
        return BookApi.getInstance().getChapterRange(str);
    }

    public void saveUpdateChecks(List<UpdateCheck> list) {
        BookDbManager.getInstance().saveUpdateChecks(list);
    }

    /**
     * Fetches the shelf as page 1 of 100 for the current user. On "1" the list is written to the
     * database before being returned; a null inner list is passed on as null. Other codes throw
     * with the server's code and message.
     */
    public Observable<ListData<Books>> getBookShelf() {
        return BookApi.getInstance().getBookListRanked(UserManager.getInstance().getUserName(), 1, 100).map(new Function<BaseListData<Books>, ListData<Books>>() {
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

    /**
     * Same database check as isBookStored.
     */
    public boolean isBookDownloaded(String str) {
        return BookDbManager.getInstance().hasBook(str);
    }

    public List<Books> getLocalBooks() {
        return BookDbManager.getInstance().getLocalBooks();
    }

    public boolean isBookStored(String str) {
        return BookDbManager.getInstance().hasBook(str);
    }

    /**
     * With no read record the result is "0.00%". Otherwise the chapter code is turned into a
     * string and formatted against the chapter total.
     */
    public String getReadProgressPercent(String str) {
        BookReadRecord readRecord = BookDbManager.getInstance().getReadRecord(str);
        if (readRecord != null) {
            return ToastUtils.formatPercent("" + readRecord.chapterCode, readRecord.chapterTotal);
        }
        return "0.00%";
    }

    public List<BookReadRecord> getAllReadRecords() {
        return BookDbManager.getInstance().getAllReadRecords();
    }

    public BookReadRecord getReadRecord(String str) {
        return BookDbManager.getInstance().getReadRecord(str);
    }

    public void clearReadRecords() {
        BookDbManager.getInstance().clearReadRecords();
    }

    public Observable<ListData<UpdateCheck>> getUpdateChecks() {
        return BookApi.getInstance().getUpdateChecks().map(new ListResultFunc());
    }

    public void removeBookLocally(String str) {
        BookDbManager.getInstance().removeBookLocally(str);
    }

    public void markBookRead(String str) {
        BookDbManager.getInstance().markBookRead(str);
    }

    public boolean isBookRead(String str) {
        return BookDbManager.getInstance().isBookRead(str);
    }

    /**
     * Saves the keyword away from the caller; subscribe() starts it and nothing is returned to wait on.
     */
    public void clearKeywords() {
        BookDbManager.getInstance().clearKeywords();
    }

    public void saveKeywordInBackground(String str) {
        Observable.just(str).subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                BookDbManager.getInstance().saveKeyword(str);
            }
        }).subscribe();
    }

    /**
     * Starts two independent requests: shelf removal and subscription toggle. Neither waits for
     * the other, so their callbacks and events can arrive in either order. Failures of either are
     * ignored.
     */
    public void removeBookAndSync(final String str) {
        removeBook(str).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResultBean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ResultBean resultBean) {
                // removeBook may already have posted its own BookShelfUpdateEvent before this one.
                if (resultBean.isOk()) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
        // The id is concatenated unquoted; id 123 gives ` [ {"novelid":123}]`.
        String str2 = " [ {\"novelid\":" + str + "}]";
        UserRepository.getInstance().toggleSubscription(UserManager.getInstance().getUserName(), str2).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Boolean bool) {
                // The local copy is removed only after the toggle reports true.
                if (bool.booleanValue()) {
                    BookRepository.this.removeBookLocally(str);
                    EventBus.getDefault().post(new ShelfChangedEvent(false));
                }
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }

    /**
     * Same mapping as getBatchBuyFee: null response or result gives "9999", a missing detail
     * throws with the server's code, and the return code itself is not checked.
     */
    public Observable<ChapterDownloadModel> getChapterDownloadModel(String str) {
        return BookApi.getInstance().getChapterDownloadModel(str).map(new Function<BaseDetailData<ChapterDownloadModel>, ChapterDownloadModel>() {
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
