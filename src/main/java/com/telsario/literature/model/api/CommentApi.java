package com.telsario.literature.model.api;

import b.a.i_2;

import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.model.bean.CommentReply;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

import e.c.o;
import e.c.t;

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
    @e.c.f_2(a = "Product/Comment/Detail.aspx")
    i_2<BaseDetailData<Comment>> getCommentDetail(@t(a = "UN") String un,
                                                          @t(a = "CommentId") String commentId);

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
    @e.c.f_2(a = "Product/Comment/List.aspx")
    i_2<BaseListData<Comment>> getComments(@t(a = "UN") String un,
                                                   @t(a = "Type") String Type,
                                                   @t(a = "AuthorId") String authorid,
                                                   @t(a = "NovelId") String storyId,
                                                   @t(a = "pageindex") int pageindex,
                                                   @t(a = "pagesize") int pagesize);

    /**
     * 提交评论
     *
     * @param un        用户名
     * @param novelId   小说ID
     * @param message   评论信息
     * @param imageList json格式
     */
    @e.c.e_2
    @o(a = "Product/Comment/Send.aspx")
    i_2<ResultData> sendComment(@e.c.c_2(a = "UN") String un,
                                        @e.c.c_2(a = "NovelId") String novelId,
                                        @e.c.c_2(a = "Message") String message,
                                        @e.c.c_2(a = "ImageList") String imageList);

    /**
     * 回复评论
     *
     * @param un        用户名
     * @param commentId 评论Id
     * @param replyId   回复id
     * @param message   回复信息
     */
    @e.c.e_2
    @o(a = "Product/Comment/Reply/Send.aspx")
    i_2<ResultData> replyComment(@e.c.c_2(a = "UN") String un,
                                         @e.c.c_2(a = "CommentId") String commentId,
                                         @e.c.c_2(a = "ReplyId") String replyId,
                                         @e.c.c_2(a = "Message") String message);

    /**
     * 获取回复列表
     *
     * @param un        用户名
     * @param commentId 评论Id
     * @param ReplyId   回复id
     * @param pageindex 页码
     * @param pagesize  每页条数
     */
    @e.c.f_2(a = "Product/Comment/Reply/List.aspx")
    i_2<BaseListData<CommentReply>> getReplies(@t(a = "UN") String un,
                                                       @t(a = "CommentId") String commentId,
                                                       @t(a = "ReplyId") String ReplyId,
                                                       @t(a = "pageindex") int pageindex,
                                                       @t(a = "pagesize") int pagesize);

    /**
     * 设置点赞
     *
     * @param un        用户名
     * @param commentId 评论Id
     */
    @e.c.f_2(a = "Product/Comment/Good/ModifyStatus.aspx")
    i_2<ResultData> likeComment(@t(a = "UN") String un,
                                        @t(a = "CommentId") String commentId);


}
