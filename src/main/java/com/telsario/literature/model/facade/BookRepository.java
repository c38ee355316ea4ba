package com.telsario.literature.model.facade;

import android.support.v4.util.ArrayMap;

import b.a.b.b_2;
import b.a.d.d_2;
import b.a.d.e_2;
import b.a.h.a_2;
import b.a.i_2;
import b.a.n;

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
    public i_2<BatchBuyFee> getBatchBuyFee(int i, String str, String str1, String str2, String str3) {
        return BookApi.getInstance().getBatchBuyFee(i, str, str1, str2, str3).b(new e_2<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
            @Override
            public BatchBuyFee a(BaseDetailData<BatchBuyFee> baseDetailData) throws Exception {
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
    public i_2<ResultBean> uploadReadRecord(final Books books) {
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
        return BookApi.getInstance().uploadReadRecords(UserManager.getInstance().getUserName(), jSONArray.toString()).b(new e_2<ResultData, ResultBean>() {
            @Override
            public ResultBean a(ResultData resultData) throws Exception {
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

    public i_2<ListData<Books>> getBookListByType(String str, int i) {
        return BookApi.getInstance().getBookListByType(str, i).b(new ListResultFunc());
    }

    public i_2<ListData<Books>> getBookListByTypePaged(String str, int i, int i2) {
        return BookApi.getInstance().getBookListByTypePaged(str, i, i2).b(new ListResultFunc());
    }

    public i_2<BatchBuyFee> getBatchBuyFeeForNovel(String str, int i, String str2, String str3, String str4, String str5) {
        return BookApi.getInstance().getBatchBuyFeeForNovel(str, i, str2, str3, str4, str5).b(new e_2<BaseDetailData<BatchBuyFee>, BatchBuyFee>() {
            @Override
            public BatchBuyFee a(BaseDetailData<BatchBuyFee> baseDetailData) throws Exception {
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
     * Unlike the fee lookups, this one requires return code "1". A missing detail is returned as
     * is without touching the database; a present one is saved first.
     */
    public i_2<Books> getBookDetail(String str, String str2) {
        return BookApi.getInstance().getBookDetail(str, str2).b(new e_2<BookDetailData, Books>() {
            @Override
            public Books a(BookDetailData bookDetailData) throws Exception {
                if (bookDetailData == null || bookDetailData.getResult() == null) {
                    throw new ApiException("9999", "网络错误");
                } else if (!"1".equals(bookDetailData.getResult().getRetCode())) {
                    throw new ApiException(bookDetailData.getResult().getRetCode(), bookDetailData.getResult().getRetMsg());
                } else if (bookDetailData.getBookDetail() == null) {
                    return bookDetailData.getBookDetail();
                } else {
                    BookDbManager.getInstance().saveBookDetail(bookDetailData.getBookDetail());
                    return bookDetailData.getBookDetail();
                }
            }
        });
    }

    public i_2<ListData<Books>> getBookListBySort(String str, String str2, int i) {
        return BookApi.getInstance().getBookListBySort(str, str2, i).b(new ListResultFunc());
    }

    /**
     * Page size and index are sent as strings, e.g. 20 becomes "20". Key spelling and case are
     * what the request carries.
     */
    public i_2<ListData<Books>> getBookListByFilter(String str, String str2, int i, int i2) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("ClassId", str);
        arrayMap.put("Sort", str2);
        arrayMap.put("PageSize", "" + i);
        arrayMap.put("PageIndex", "" + i2);
        return BookApi.getInstance().getBookListByParams(arrayMap).b(new ListResultFunc());
    }

    /**
     * Returns the raw ResultData unmapped; the caller has to read the return code itself.
     */
    public i_2<ResultData> submitBookSign(String str, String str2, String str3) {
        Map<String, String> hashMap = new ArrayMap<>();
        hashMap.put("Sign", str);
        hashMap.put("novelId", str2);
        hashMap.put("UN", str3);
        return BookApi.getInstance().submitBookSign(hashMap);
    }

    public i_2<ResultData> submitChapterSign(String str, String str2, String str3, String str4) {
        Map<String, String> hashMap = new ArrayMap<>();
        hashMap.put("Sign", str);
        hashMap.put("ChapterCode", str2);
        hashMap.put("novelId", str3);
        hashMap.put("UN", str4);
        return BookApi.getInstance().submitChapterSign(hashMap);
    }

    public i_2<ListData<Chapter>> getChapterList(String str, String str2, String str3, String str4, int i, int i2) {
        return BookApi.getInstance().getChapterList(str, str2, str3, str4, i, i2).b(new ListResultFunc());
    }

    /**
     * A null list sends "[]" to the server. Local rows for every id in the list are deleted only
     * when the server answers "1".
     */
    public i_2<ResultBean> removeBooksFromShelf(final List<String> list) {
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
        return BookApi.getInstance().removeBooks(UserManager.getInstance().getUserName(), jSONArray.toString()).b(new e_2<ResultData, ResultBean>() {
            @Override
            public ResultBean a(ResultData resultData) throws Exception {
                if (resultData.result != null && "1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().deleteBooks(list);
                }
                return resultData.result;
            }
        });
    }

    public i_2<ListData<Books>> getBookListByParams(Map<String, String> map) {
        return BookApi.getInstance().getBookListByParams(map).b(new ListResultFunc());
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
        i_2.b(books).b(a_2.b()).b(new n<Books>() {
            @Override
            public void d_() {
            }

            @Override
            public void a(b_2 disposable) {
            }

            @Override
            public void a_(Books books) {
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
            public void a(Throwable th) {
            }
        });
    }

    /**
     * Always asks for page 1 with 100 entries.
     */
    public i_2<ListData<Search>> getHotSearchWords() {
        return BookApi.getInstance().getHotSearchWords(1, 100).b(new ListResultFunc());
    }

    /**
     * Removal takes one of three paths. An empty id answers "0" straight away with no request. A
     * cached book still flagged for this user is unflagged locally and answers "1" with no
     * request. Anything else goes to the server.
     */
    public i_2<ResultBean> removeBook(final String str) {
        if (StringUtils.isEmpty(str)) {
            return new i_2<ResultBean>() {
                @Override
                protected void a(n<? super ResultBean> nVar) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setRetCode("0");
                    resultBean.setRetMsg("失败");
                    nVar.a_(resultBean);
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
                    return new i_2<ResultBean>() {
                        @Override
                        protected void a(n<? super ResultBean> nVar) {
                            ResultBean resultBean = new ResultBean();
                            resultBean.setRetCode("1");
                            resultBean.setRetMsg("成功");
                            nVar.a_(resultBean);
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
        return BookApi.getInstance().removeBooks(UserManager.getInstance().getUserName(), jSONArray.toString()).b(new e_2<ResultData, ResultBean>() {
            @Override
            public ResultBean a(ResultData resultData) throws Exception {
                if (resultData != null && "1".equals(resultData.result.getRetCode())) {
                    BookDbManager.getInstance().deleteBook(str);
                    EventBus.getDefault().post(new BookShelfUpdateEvent(true, ""));
                }
                return resultData.result;
            }
        });
    }

    public i_2<ListData<Books>> getBookListRanked(String str, int i, int i2) {
        return BookApi.getInstance().getBookListRanked(str, i, i2).b(new ListResultFunc());
    }

    /**
     * Return code "10395" is accepted just like "1". A missing list is turned into an empty
     * ListData so callers need no null check.
     */
    public i_2<ListData<BatchPayChapter>> getBatchPayChapters(String str, String str2) {
        return BookApi.getInstance().getBatchPayChapters(str, str2, UserManager.getInstance().getUserName()).b(new e_2<BaseListData<BatchPayChapter>, ListData<BatchPayChapter>>() {
            @Override
            public ListData<BatchPayChapter> a(BaseListData<BatchPayChapter> baseListData) throws Exception {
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

    public i_2<ListData<ChapterChildModel>> getChildChapters(String str, String str2, String str3) {
        return BookApi.getInstance().getChildChapters(str, str2, str3).b(new ListResultFunc());
    }

    public i_2<ListData<Chapter>> getChapterListByRange(String str, String str2, String str3, String str4) {
        return BookApi.getInstance().getChapterListByRange(str, str2, str3, str4).b(new ListResultFunc());
    }

    public i_2<BookChapterData> getBookChapters(Map<String, String> map) {
        return BookApi.getInstance().getBookChapters(map);
    }

    public void saveBook(Books books) {
        BookDbManager.getInstance().saveBook(books);
    }

    public void saveReadRecords(List<BookReadRecord> list) {
        BookDbManager.getInstance().saveReadRecords(list);
    }

    public i_2<List<Search>> getSearchHistory() {
        return BookApi.getInstance().getSearchHistory();
    }

    public i_2<ListData<BookType>> getBookTypes(String str) {
        return BookApi.getInstance().getBookTypes(str).b(new ListResultFunc());
    }

    public i_2<ListData<Chapter>> getCachedChapters(String str, String str2, String str3, String str4) {
        return BookApi.getInstance().getCachedChapters(str, str2, str3, str4).b(new ListResultFunc());
    }

    public void removeBooksLocally(List<String> list) {
        BookDbManager.getInstance().removeBooksLocally(list);
    }

    public int getLocalBookCount() {
        return BookApi.getInstance().getLocalBookCount();
    }

    public i_2<BaseDetailData<ChapterRange>> getChapterRange(String str) {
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
    public i_2<ListData<Books>> getBookShelf() {
        return BookApi.getInstance().getBookListRanked(UserManager.getInstance().getUserName(), 1, 100).b(new e_2<BaseListData<Books>, ListData<Books>>() {
            @Override
            public ListData<Books> a(BaseListData<Books> baseListData) throws Exception {
                if (baseListData == null || baseListData.result == null) {
                    return baseListData.list;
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

    public i_2<ListData<UpdateCheck>> getUpdateChecks() {
        return BookApi.getInstance().getUpdateChecks().b(new ListResultFunc());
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
     * Saves the keyword away from the caller; g() starts it and nothing is returned to wait on.
     */
    public void saveKeywordInBackground(String str) {
        i_2.b(str).b(a_2.b()).a(new d_2<String>() {
            @Override
            public void a(String str) throws Exception {
                BookDbManager.getInstance().saveKeyword(str);
            }
        }).g();
    }

    /**
     * Starts two independent requests: shelf removal and subscription toggle. Neither waits for
     * the other, so their callbacks and events can arrive in either order. Failures of either are
     * ignored.
     */
    public void removeBookAndSync(final String str) {
        removeBook(str).b(a_2.b()).a(b.a.a.b.a_2.a()).b(new n<ResultBean>() {
            @Override
            public void d_() {
            }

            @Override
            public void a(b_2 disposable) {
            }

            @Override
            public void a_(ResultBean resultBean) {
                // removeBook may already have posted its own BookShelfUpdateEvent before this one.
                if (resultBean.isOk()) {
                    EventBus.getDefault().post(new BookShelfUpdateEvent(false));
                }
            }

            @Override
            public void a(Throwable th) {
            }
        });
        // The id is concatenated unquoted; id 123 gives ` [ {"novelid":123}]`.
        String str2 = " [ {\"novelid\":" + str + "}]";
        UserRepository.getInstance().toggleSubscription(UserManager.getInstance().getUserName(), str2).b(a_2.b()).a(b.a.a.b.a_2.a()).b(new n<Boolean>() {
            @Override
            public void d_() {
            }

            @Override
            public void a(b_2 disposable) {
            }

            @Override
            public void a_(Boolean bool) {
                // The local copy is removed only after the toggle reports true.
                if (bool.booleanValue()) {
                    BookRepository.this.removeBookLocally(str);
                    EventBus.getDefault().post(new ShelfChangedEvent(false));
                }
            }

            @Override
            public void a(Throwable th) {
            }
        });
    }

    /**
     * Same mapping as getBatchBuyFee: null response or result gives "9999", a missing detail
     * throws with the server's code, and the return code itself is not checked.
     */
    public i_2<ChapterDownloadModel> getChapterDownloadModel(String str) {
        return BookApi.getInstance().getChapterDownloadModel(str).b(new e_2<BaseDetailData<ChapterDownloadModel>, ChapterDownloadModel>() {
            @Override
            public ChapterDownloadModel a(BaseDetailData<ChapterDownloadModel> baseDetailData) throws Exception {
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
