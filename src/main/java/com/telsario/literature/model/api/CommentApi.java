package com.telsario.literature.model.api;

import io.reactivex.Observable;

import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.model.bean.CommentReply;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 评论模块API接口
 *
 */
public interface CommentApi {

    /**
     * 获取评论详情
     *
     * @param un        用户名
     * @param commentId 评论ID
     */
    @GET(value = "Product/Comment/Detail.aspx")
    Observable<BaseDetailData<Comment>> getCommentDetail(@Query(value = "UN") String un,
                                                          @Query(value = "CommentId") String commentId);

    /**
     * 获取评论列表
     *
     * @param un        用户名
     * @param Type      评论类型
     * @param authorid  作者ID
     * @param storyId   小说Id
     * @param pageindex 页码
     * @param pagesize  每页条数
     */
    @GET(value = "Product/Comment/List.aspx")
    Observable<BaseListData<Comment>> getComments(@Query(value = "UN") String un,
                                                   @Query(value = "Type") String Type,
                                                   @Query(value = "AuthorId") String authorid,
                                                   @Query(value = "NovelId") String storyId,
                                                   @Query(value = "pageindex") int pageindex,
                                                   @Query(value = "pagesize") int pagesize);

    /**
     * 提交评论
     *
     * @param un        用户名
     * @param novelId   小说ID
     * @param message   评论信息
     * @param imageList json格式
     */
    @FormUrlEncoded
    @POST(value = "Product/Comment/Send.aspx")
    Observable<ResultData> sendComment(@Field(value = "UN") String un,
                                        @Field(value = "NovelId") String novelId,
                                        @Field(value = "Message") String message,
                                        @Field(value = "ImageList") String imageList);

    /**
     * 回复评论
     *
     * @param un        用户名
     * @param commentId 评论Id
     * @param replyId   回复id
     * @param message   回复信息
     */
    @FormUrlEncoded
    @POST(value = "Product/Comment/Reply/Send.aspx")
    Observable<ResultData> replyComment(@Field(value = "UN") String un,
                                         @Field(value = "CommentId") String commentId,
                                         @Field(value = "ReplyId") String replyId,
                                         @Field(value = "Message") String message);

    /**
     * 获取回复列表
     *
     * @param un        用户名
     * @param commentId 评论Id
     * @param ReplyId   回复id
     * @param pageindex 页码
     * @param pagesize  每页条数
     */
    @GET(value = "Product/Comment/Reply/List.aspx")
    Observable<BaseListData<CommentReply>> getReplies(@Query(value = "UN") String un,
                                                       @Query(value = "CommentId") String commentId,
                                                       @Query(value = "ReplyId") String ReplyId,
                                                       @Query(value = "pageindex") int pageindex,
                                                       @Query(value = "pagesize") int pagesize);

    /**
     * 设置点赞
     *
     * @param un        用户名
     * @param commentId 评论Id
     */
    @GET(value = "Product/Comment/Good/ModifyStatus.aspx")
    Observable<ResultData> likeComment(@Query(value = "UN") String un,
                                        @Query(value = "CommentId") String commentId);


}
