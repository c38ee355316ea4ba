/*
 * Gives callers one singleton for reaching the ProductApi service built by ApiClient and for a few
 * local database queries. Most methods only forward their arguments. Some fill in fixed page
 * sizes, or the current user name from UserManager, which is read at call time. Network methods
 * return the service's Observable as it is. The keyword and shelf-count methods instead query
 * BookDbManager's tables directly, at once, on the calling thread.
 */
package com.telsario.literature.model.data.repository;

import android.database.Cursor;
import android.database.DatabaseUtils;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.model.api.ProductApi;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.BookType;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.ChapterChildModel;
import com.telsario.literature.model.bean.ChapterDownloadModel;
import com.telsario.literature.model.bean.ChapterRange;
import com.telsario.literature.model.bean.Search;
import com.telsario.literature.model.bean.UpdateCheck;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.BookChapterData;
import com.telsario.literature.model.bean.gsonData.BookDetailData;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.data.local.BookDbManager;
import com.telsario.literature.utils.DateUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pass-through over ProductApi, plus the search keywords and shelf count kept in BookDbManager.
 * Where the caller gives no user name, the current one is sent.
 */
public class BookApi {

    private ProductApi api;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BookApi() {
        // The service is created once, when the holder class first builds this instance.
        api = ApiClient.getInstance().create(ProductApi.class);
    }

    public static BookApi getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: BookApi and its service are built on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        private static final BookApi instance = new BookApi();
    }

    public Observable<BaseDetailData<BatchBuyFee>> getBatchBuyFee(int batchBuyCount, String batchBuyId, String chapterCode, String un, String novelId) {
        return api.getBatchBuyFee(batchBuyCount, batchBuyId, chapterCode, un, novelId);
    }

    public Observable<BaseDetailData<BatchBuyFee>> batchBuy(String sign, int batchBuyCount, String batchBuyId, String chapterCode, String un, String novelId) {
        return api.batchBuy(sign, batchBuyCount, batchBuyId, chapterCode, un, novelId);
    }

    public Observable<ResultData> addBookmark(String un, String jsonData) {
        return api.addBookmark(un, jsonData);
    }

    public Observable<ResultData> deleteBookmark(String un, String jsonData) {
        return api.deleteBookmark(un, jsonData);
    }

    /**
     * Keyword search, 20 books a page.
     */
    public Observable<BaseListData<Books>> getBookListByType(String keyword, int pageIndex) {
        // Fixed page size 20; pageIndex goes through unchanged.
        return api.searchNewBooks(keyword, pageIndex, 20);
    }

    public Observable<BaseListData<Books>> getBookListByTypePaged(String tagName, int pageIndex, int pageSize) {
        // Queries books by tag name, with the page size chosen by the caller.
        return api.getTagBooks(tagName, pageIndex, pageSize);
    }

    /**
     * Rank list, 20 books a page.
     */
    public Observable<BaseListData<Books>> getBookListBySort(String type, String classSpeType, int pageIndex) {
        // Same fixed page size of 20 as keyword search; type and classSpeType pass straight
        // through.
        return api.getRankList(type, classSpeType, pageIndex, 20);
    }

    public Observable<BaseListData<Books>> getBookListByParams(Map<String, String> options) {
        // The caller builds the whole parameter map; nothing is added here.
        return api.getNewBooks(options);
    }

    /**
     * The shelf of the given user.
     */
    public Observable<BaseListData<Books>> getBookmarkList(String un, int pageIndex, int pageSize) {
        // Takes the user name explicitly rather than reading it from UserManager.
        return api.getBookmarkList(un, pageIndex, pageSize);
    }

    public Observable<BookDetailData> getBookDetail(String un, String bookId) {
        return api.getBookDetail(un, bookId);
    }

    public Observable<ResultData> buyBook(Map<String, String> options) {
        // Orders a whole book; the map is forwarded unchanged.
        return api.getNovelOrder(options);
    }

    public Observable<ResultData> buyChapter(Map<String, String> options) {
        return api.getOrderChapter(options);
    }

    public Observable<BaseListData<Chapter>> getChapterList(String novelId, String chapterCode, String sort, String recordTime, int pageIndex, int pageSize) {
        return api.getNewChapterList(novelId, chapterCode, sort, recordTime, pageIndex, pageSize);
    }

    public Observable<BaseListData<Search>> getHotSearchWords(int pageIndex, int pageSize) {
        // The user name is read when this method is called, not when the Observable is subscribed.
        return api.getHotSearch(UserManager.getInstance().getUserName(), pageIndex, pageSize);
    }

    public Observable<BaseListData<BatchPayChapter>> getBatchPayChapters(String chapterCode, String novelId, String un) {
        return api.getBatchPayChapters(chapterCode, novelId, un);
    }

    public Observable<BaseListData<ChapterChildModel>> getChildChapters(String startNum, String endNum, String novelId) {
        // Inserts the current user name between the chapter range and the novel id, in the order
        // that ProductApi's method takes them.
        return api.getChapterList(startNum, endNum, UserManager.getInstance().getUserName(), novelId);
    }

    public Observable<BaseListData<Chapter>> getChapterListByRange(String sign, String chapterCode, String novelId, String un) {
        return api.downloadChapterBatch(sign, chapterCode, novelId, un);
    }

    public Observable<BaseListData<Chapter>> getDownloadChaptersNew(String minChapterCode, String maxChapterCode, String novelId, String un) {
        return api.getDownloadChaptersNew(minChapterCode, maxChapterCode, novelId, un);
    }

    public Observable<BookChapterData> getBookChapters(Map<String, String> options) {
        return api.getChapterContent(options);
    }

    public Observable<BaseListData<BookType>> getBookTypes(String classId) {
        return api.getSubClassList(classId);
    }

    public Observable<BaseDetailData<ChapterRange>> getChapterRange(String novelId) {
        // The current user name is filled in here, so callers give only the novel id.
        return api.getChapterRange(UserManager.getInstance().getUserName(), novelId);
    }

    /**
     * Updates of the current user's books as of now, first page of 100 (the shelf size).
     */
    public Observable<BaseListData<UpdateCheck>> getUpdateChecks() {
        // Sends the current time formatted by DateUtils and asks for page 1 with size 100, so at
        // most one page of 100 updates comes back.
        return api.getUpdateCheckList(UserManager.getInstance().getUserName(), DateUtils.formatTime(System.currentTimeMillis()), 1, 100);
    }

    public Observable<BaseDetailData<ChapterDownloadModel>> getChapterDownloadModel(String novelId) {
        return api.getDownloadList(UserManager.getInstance().getUserName(), novelId);
    }

    /**
     * Deletes the saved search keyword.
     */
    public void deleteKeyword(String word) {
        // Runs synchronously on the calling thread; deleting a word that was never saved removes
        // no rows.
        BookDbManager.getInstance().getWritableDatabase().delete("keywords", "word = ?", new String[]{word});
    }

    /**
     * Saved search keywords, newest first.
     */
    public Observable<List<Search>> getSearchHistory() {
        // Reads the keywords at once on the calling thread, then wraps the finished list in
        // Observable.just, so subscribers see this snapshot and no later changes.
        List<Search> list = new ArrayList<>();
        try (Cursor cursor = BookDbManager.getInstance().getReadableDatabase().rawQuery("SELECT word FROM keywords ORDER BY time DESC", null)) {
            while (cursor.moveToNext()) {
                Search search = new Search();
                // Only the name is filled; the time column is used only for ordering.
                search.name = cursor.getString(0);
                list.add(search);
            }
        }
        return Observable.just(list);
    }

    /**
     * Number of books on the shelf.
     */
    public int getLocalBookCount() {
        // queryNumEntries counts only rows with shelf = 1, so detail-only rows are left out; the
        // long result is cast to int.
        return (int) DatabaseUtils.queryNumEntries(BookDbManager.getInstance().getReadableDatabase(), "books", "shelf = 1");
    }
}
