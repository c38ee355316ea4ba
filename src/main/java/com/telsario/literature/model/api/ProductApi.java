package com.telsario.literature.model.api;

import io.reactivex.Observable;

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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * 产品相关接口
 *
 */
public interface ProductApi {
    //批量购买
    @GET(value = "/Product/BatchBuy/buy.aspx")
    Observable<BaseDetailData<BatchBuyFee>> batchBuy(@Query(value = "Sign") String sign,
                                                      @Query(value = "BatchBuyCount") int BatchBuyCount,
                                                      @Query(value = "BatchBuyId") String BatchBuyId,
                                                      @Query(value = "ChapterCode") String ChapterCode,
                                                      @Query(value = "UN") String UN,
                                                      @Query(value = "NovelId") String NovelId);

    //搜索热词
    @GET(value = "Product/HotSearch/List.aspx")
    Observable<BaseListData<Search>> getHotSearch(@Query(value = "UN") String un,
                                                   @Query(value = "PageIndex") int PageIndex,
                                                   @Query(value = "PageSize") int PageSize);

    //获取批量购买费用
    @GET(value = "/Product/BatchBuy/GetFee.aspx")
    Observable<BaseDetailData<BatchBuyFee>> getBatchBuyFee(@Query(value = "BatchBuyCount") int BatchBuyCount,
                                                            @Query(value = "BatchBuyId") String BatchBuyId,
                                                            @Query(value = "ChapterCode") String ChapterCode,
                                                            @Query(value = "UN") String UN,
                                                            @Query(value = "NovelId") String NovelId);

    //获取批量购买章节信息
    @GET(value = "/Product/BatchBuy/GetBuyInfos.aspx")
    Observable<BaseListData<BatchPayChapter>> getBatchPayChapters(@Query(value = "ChapterCode") String ChapterCode,
                                                                   @Query(value = "NovelId") String NovelId,
                                                                   @Query(value = "UN") String un);

    //获取小说章节列表
    @GET(value = "/Product/BatchDownLoad/ChapterList.aspx")
    Observable<BaseListData<ChapterChildModel>> getChapterList(@Query(value = "StartNum") String StartNum,
                                                                @Query(value = "EndNum") String EndNum,
                                                                @Query(value = "un") String un,
                                                                @Query(value = "novelid") String novelid);


    //获取二级分类
    @GET(value = "/Product/Class/SubClassList.aspx")
    Observable<BaseListData<BookType>> getSubClassList(@Query(value = "ClassId") String ClassId);

    //批量下载章节
    @FormUrlEncoded
    @POST(value = "/Product/BatchDownLoad/DownLoadChapter.aspx")
    Observable<BaseListData<Chapter>> downloadChapterBatch(@Field(value = "Sign") String sign,
                                                    @Field(value = "ChapterCode") String ChapterCode,
                                                    @Field(value = "novelid") String novelid,
                                                    @Field(value = "un") String un);
    /**
     * 获取下载小说信息列表
     *
     * @param un 用户名
     * @param novelId 小说ID
     */
   @GET(value = "/Product/BatchDownLoad/list.aspx")
    Observable<BaseDetailData<ChapterDownloadModel>> getDownloadList(@Query(value = "UN") String un, @Query(value = "novelid") String novelId);

    /**
     * 获取下载的章节列表
     *
     * @param MinChapterCode 最小章节标志
     * @param MaxChapterCode 最大章节标志
     * @param novelid        小说ID
     * @param un             用户名
     */
   @GET(value = "/Product/BatchDownLoad/DownLoadNew.aspx")
   Observable<BaseListData<Chapter>> getDownloadChaptersNew(@Query(value = "MinChapterCode") String MinChapterCode,
                                                           @Query(value = "MaxChapterCode") String MaxChapterCode,
                                                           @Query(value = "NovelId") String novelid,
                                                           @Query(value = "UN") String un);

    /**
     * 获取章节范围(批量下载)
     *
     * @param un            用户名
     * @param novelId       小说标识
     */
    @GET(value = "Product/Chapter/Range.aspx")
    Observable<BaseDetailData<ChapterRange>> getChapterRange(@Query(value = "UN") String un,
                                                              @Query(value = "NovelId") String novelId);

    /**
     * 获取书籍信息(详情)
     *
     * @param un      用户名
     * @param bookId  书籍ID
     */
    @GET(value = "Product/Detail.aspx")
    Observable<BookDetailData> getBookDetail(@Query(value = "UN") String un,
                                              @Query(value = "novelid") String bookId);

    /**
     * 按关键字获取书籍列表
     *
     * @param Keyword   关键字
     * @param PageIndex 页码
     * @param PageSize  每页数量
     */
    @GET(value = "Product/NewList.aspx")
    Observable<BaseListData<Books>> searchNewBooks(@Query(value = "Keyword") String Keyword,
                                                    @Query(value = "PageIndex") int PageIndex,
                                                    @Query(value = "PageSize") int PageSize);

    /**
     * 获取书籍列表
     *
     * @param options  参数
     */
    @GET(value = "Product/NewList.aspx")
    Observable<BaseListData<Books>> getNewBooks(@QueryMap Map<String, String> options);


    /**
     * 获取标签书籍
     *
     * @param TagName   标签名称
     * @param PageIndex 页码
     * @param PageSize  每页数量
     */
    @GET(value = "Product/TagBookList.aspx")
    Observable<BaseListData<Books>> getTagBooks(@Query(value = "TagName") String TagName,
                                                 @Query(value = "PageIndex") int PageIndex,
                                                 @Query(value = "PageSize") int PageSize);

    /**
     * 获取章节列表
     */
    @GET(value = "Product/Chapter/NewList.aspx")
    Observable<BaseListData<Chapter>> getNewChapterList(@Query(value = "NovelId") String NovelId,
                                                         @Query(value = "ChapterCode") String ChapterCode,
                                                         @Query(value = "Sort") String Sort,
                                                         @Query(value = "RecordTime") String RecordTime,
                                                         @Query(value = "PageIndex") int PageIndex,
                                                         @Query(value = "PageSize") int PageSize);


    /**
     * 获取小说章节内容
     *
     * @param options 提交参数
     */
    @GET(value = "Product/Chapter/Content.aspx")
    Observable<BookChapterData> getChapterContent(@QueryMap Map<String, String> options);


    /**
     * 排行榜
     *
     * @param ClassSpeid  类别ID
     * @param TypeId   类别
     * @param PageIndex 页码
     * @param PageSize  每页条数
     */
    @GET(value = "/Product/Rank/List.aspx")
    Observable<BaseListData<Books>> getRankList(@Query(value = "type") String TypeId,
                                                 @Query(value = "classSpeType") String ClassSpeid,
                                                 @Query(value = "PageIndex") int PageIndex,
                                                 @Query(value = "PageSize") int PageSize);

    /**
     * 添加书籍(收藏)
     *
     * @param UN       用户名
     * @param JsonData json数据
     */
    @POST(value = "User/Bookmark/Add.aspx")
    Observable<ResultData> addBookmark(@Query(value = "UN") String UN,
                                        @Query(value = "JsonData") String JsonData);

    /**
     * 删除书籍(收藏)
     *
     * @param UN          用户名
     * @param ListStoryId json数据
     */
    @POST(value = "User/Bookmark/Delete.aspx")
    Observable<ResultData> deleteBookmark(@Query(value = "UN") String UN,
                                           @Query(value = "jsondata") String ListStoryId);

    /**
     * 获取书籍列表(收藏)
     *
     * @param PageIndex 页码
     * @param PageSize  每页条数
     * @param UN        用户名
     */
    @POST(value = "User/Bookmark/List.aspx")
    Observable<BaseListData<Books>> getBookmarkList(@Query(value = "UN") String UN,
                                                     @Query(value = "PageIndex") int PageIndex,
                                                     @Query(value = "PageSize") int PageSize);

    /**
     * 获取已订阅章节列表
     */
    @GET(value = "User/Order/Chapter.aspx")
    Observable<ResultData> getOrderChapter(@QueryMap Map<String, String> options);

    /**
     * 获取已订阅小说列表
     *
     * @param options 提交参数
     * @return 返回的已订阅小说列表
     */
    @GET(value = "/User/Order/Novel.aspx")
    Observable<ResultData> getNovelOrder(@QueryMap Map<String, String> options);

    /**
     * 获取小说更新检测列表
     *
     * @param un        用户名
     * @param Date      更新的日期
     * @param PageIndex 页码
     * @param PageSize  每页条数
     * @return 返回书籍更新列表
     */
    @GET(value = "Product/CheckList.aspx")
    Observable<BaseListData<UpdateCheck>> getUpdateCheckList(@Query(value = "UN") String un,
                                                              @Query(value = "Date") String Date,
                                                              @Query(value = "PageIndex") int PageIndex,
                                                              @Query(value = "PageSize") int PageSize);
}
