package com.telsario.literature.model.api;

import b.a.i_2;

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

import e.c.o;
import e.c.t;
import e.c.u;

import java.util.Map;

/**
 * 产品相关接口
 *
 */
public interface ProductApi {
    //批量购买
    @e.c.f_2(a = "/Product/BatchBuy/buy.aspx")
    i_2<BaseDetailData<BatchBuyFee>> batchBuy(@t(a = "Sign") String sign,
                                                      @t(a = "BatchBuyCount") int BatchBuyCount,
                                                      @t(a = "BatchBuyId") String BatchBuyId,
                                                      @t(a = "ChapterCode") String ChapterCode,
                                                      @t(a = "UN") String UN,
                                                      @t(a = "NovelId") String NovelId);

    //搜索热词
    @e.c.f_2(a = "Product/HotSearch/List.aspx")
    i_2<BaseListData<Search>> getHotSearch(@t(a = "UN") String un,
                                                   @t(a = "PageIndex") int PageIndex,
                                                   @t(a = "PageSize") int PageSize);

    //获取批量购买费用
    @e.c.f_2(a = "/Product/BatchBuy/GetFee.aspx")
    i_2<BaseDetailData<BatchBuyFee>> getBatchBuyFee(@t(a = "BatchBuyCount") int BatchBuyCount,
                                                            @t(a = "BatchBuyId") String BatchBuyId,
                                                            @t(a = "ChapterCode") String ChapterCode,
                                                            @t(a = "UN") String UN,
                                                            @t(a = "NovelId") String NovelId);

    //获取批量购买章节信息
    @e.c.f_2(a = "/Product/BatchBuy/GetBuyInfos.aspx")
    i_2<BaseListData<BatchPayChapter>> getBatchPayChapters(@t(a = "ChapterCode") String ChapterCode,
                                                                   @t(a = "NovelId") String NovelId,
                                                                   @t(a = "UN") String un);

    //获取小说章节列表
    @e.c.f_2(a = "/Product/BatchDownLoad/ChapterList.aspx")
    i_2<BaseListData<ChapterChildModel>> getChapterList(@t(a = "StartNum") String StartNum,
                                                                @t(a = "EndNum") String EndNum,
                                                                @t(a = "un") String un,
                                                                @t(a = "novelid") String novelid);


    //获取二级分类
    @e.c.f_2(a = "/Product/Class/SubClassList.aspx")
    i_2<BaseListData<BookType>> getSubClassList(@t(a = "ClassId") String ClassId);

    //批量下载章节
    @e.c.e_2
    @o(a = "/Product/BatchDownLoad/DownLoadChapter.aspx")
    i_2<BaseListData<Chapter>> downloadChapterBatch(@e.c.c_2(a = "Sign") String sign,
                                                    @e.c.c_2(a = "ChapterCode") String ChapterCode,
                                                    @e.c.c_2(a = "novelid") String novelid,
                                                    @e.c.c_2(a = "un") String un);
    /**
     * 获取下载小说信息列表
     *
     * @param un 用户名
     * @param novelId 小说ID
     */
   @e.c.f_2(a = "/Product/BatchDownLoad/list.aspx")
    i_2<BaseDetailData<ChapterDownloadModel>> getDownloadList(@t(a = "UN") String un, @t(a = "novelid") String novelId);

    /**
     * 获取下载的章节列表
     *
     * @param MinChapterCode 最小章节标志
     * @param MaxChapterCode 最大章节标志
     * @param novelid        小说ID
     * @param un             用户名
     */
   @e.c.f_2(a = "/Product/BatchDownLoad/DownLoadNew.aspx")
   i_2<BaseListData<Chapter>> getDownloadChaptersNew(@t(a = "MinChapterCode") String MinChapterCode,
                                                           @t(a = "MaxChapterCode") String MaxChapterCode,
                                                           @t(a = "NovelId") String novelid,
                                                           @t(a = "UN") String un);

    /**
     * 获取章节范围(批量下载)
     *
     * @param un            用户名
     * @param novelId       小说标识
     */
    @e.c.f_2(a = "Product/Chapter/Range.aspx")
    i_2<BaseDetailData<ChapterRange>> getChapterRange(@t(a = "UN") String un,
                                                              @t(a = "NovelId") String novelId);

    /**
     * 获取书籍信息(详情)
     *
     * @param un      用户名
     * @param bookId  书籍ID
     */
    @e.c.f_2(a = "Product/Detail.aspx")
    i_2<BookDetailData> getBookDetail(@t(a = "UN") String un,
                                              @t(a = "novelid") String bookId);

    /**
     * 按关键字获取书籍列表
     *
     * @param Keyword   关键字
     * @param PageIndex 页码
     * @param PageSize  每页数量
     */
    @e.c.f_2(a = "Product/NewList.aspx")
    i_2<BaseListData<Books>> searchNewBooks(@t(a = "Keyword") String Keyword,
                                                    @t(a = "PageIndex") int PageIndex,
                                                    @t(a = "PageSize") int PageSize);

    /**
     * 获取书籍列表
     *
     * @param options  参数
     */
    @e.c.f_2(a = "Product/NewList.aspx")
    i_2<BaseListData<Books>> getNewBooks(@u Map<String, String> options);


    /**
     * 获取标签书籍
     *
     * @param TagName   标签名称
     * @param PageIndex 页码
     * @param PageSize  每页数量
     */
    @e.c.f_2(a = "Product/TagBookList.aspx")
    i_2<BaseListData<Books>> getTagBooks(@t(a = "TagName") String TagName,
                                                 @t(a = "PageIndex") int PageIndex,
                                                 @t(a = "PageSize") int PageSize);

    /**
     * 获取章节列表
     */
    @e.c.f_2(a = "Product/Chapter/NewList.aspx")
    i_2<BaseListData<Chapter>> getNewChapterList(@t(a = "NovelId") String NovelId,
                                                         @t(a = "ChapterCode") String ChapterCode,
                                                         @t(a = "Sort") String Sort,
                                                         @t(a = "RecordTime") String RecordTime,
                                                         @t(a = "PageIndex") int PageIndex,
                                                         @t(a = "PageSize") int PageSize);


    /**
     * 获取小说章节内容
     *
     * @param options 提交参数
     */
    @e.c.f_2(a = "Product/Chapter/Content.aspx")
    i_2<BookChapterData> getChapterContent(@u Map<String, String> options);


    /**
     * 排行榜
     *
     * @param ClassSpeid  类别ID
     * @param TypeId   类别
     * @param PageIndex 页码
     * @param PageSize  每页条数
     */
    @e.c.f_2(a = "/Product/Rank/List.aspx")
    i_2<BaseListData<Books>> getRankList(@t(a = "type") String TypeId,
                                                 @t(a = "classSpeType") String ClassSpeid,
                                                 @t(a = "PageIndex") int PageIndex,
                                                 @t(a = "PageSize") int PageSize);

    /**
     * 添加书籍(收藏)
     *
     * @param UN       用户名
     * @param JsonData json数据
     */
    @o(a = "User/Bookmark/Add.aspx")
    i_2<ResultData> addBookmark(@t(a = "UN") String UN,
                                        @t(a = "JsonData") String JsonData);

    /**
     * 删除书籍(收藏)
     *
     * @param UN          用户名
     * @param ListStoryId json数据
     */
    @o(a = "User/Bookmark/Delete.aspx")
    i_2<ResultData> deleteBookmark(@t(a = "UN") String UN,
                                           @t(a = "jsondata") String ListStoryId);

    /**
     * 获取书籍列表(收藏)
     *
     * @param PageIndex 页码
     * @param PageSize  每页条数
     * @param UN        用户名
     */
    @o(a = "User/Bookmark/List.aspx")
    i_2<BaseListData<Books>> getBookmarkList(@t(a = "UN") String UN,
                                                     @t(a = "PageIndex") int PageIndex,
                                                     @t(a = "PageSize") int PageSize);

    /**
     * 获取已订阅章节列表
     */
    @e.c.f_2(a = "User/Order/Chapter.aspx")
    i_2<ResultData> getOrderChapter(@u Map<String, String> options);

    /**
     * 获取已订阅小说列表
     *
     * @param options 提交参数
     * @return 返回的已订阅小说列表
     */
    @e.c.f_2(a = "/User/Order/Novel.aspx")
    i_2<ResultData> getNovelOrder(@u Map<String, String> options);

    /**
     * 获取小说更新检测列表
     *
     * @param un        用户名
     * @param Date      更新的日期
     * @param PageIndex 页码
     * @param PageSize  每页条数
     * @return 返回书籍更新列表
     */
    @e.c.f_2(a = "Product/CheckList.aspx")
    i_2<BaseListData<UpdateCheck>> getUpdateCheckList(@t(a = "UN") String un,
                                                              @t(a = "Date") String Date,
                                                              @t(a = "PageIndex") int PageIndex,
                                                              @t(a = "PageSize") int PageSize);
}
