/*
 * Gives callers one shared object for comment requests: one comment or a page of comments, liking,
 * posting, replying and paging replies. Each method hands its arguments, in the same order, to the
 * interface instance built once by ApiClient and returns that Observable as is, so threading and
 * error handling are left to callers.
 */
package com.telsario.literature.model.data.repository;

import io.reactivex.Observable;

import com.telsario.literature.api.ApiClient;
import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.model.bean.CommentReply;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.bean.gsonData.BaseListData;
import com.telsario.literature.model.bean.gsonData.ResultData;

/**
 * Pass-through over the comment endpoints.
 */
public class CommentApi {

    /**
     * Assigned only in the constructor and never reassigned; every method below delegates to it.
     */
    private com.telsario.literature.model.api.CommentApi api;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private CommentApi() {
        api = ApiClient.getInstance().create(com.telsario.literature.model.api.CommentApi.class);
    }

    public static CommentApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initialises this holder only when getInstance first reads it, so the instance is
     * created lazily and exactly once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final CommentApi instance = new CommentApi();
    }

    public Observable<BaseDetailData<Comment>> getComment(String un, String commentId) {
        return api.getCommentDetail(un, commentId);
    }

    public Observable<ResultData> likeComment(String un, String commentId) {
        return api.likeComment(un, commentId);
    }

    /**
     * All six arguments go through in the same order; the int paging values get no range check
     * here.
     */
    public Observable<BaseListData<Comment>> getComments(String un, String type, String authorId, String novelId, int pageIndex, int pageSize) {
        return api.getComments(un, type, authorId, novelId, pageIndex, pageSize);
    }

    /**
     * Maps to sendComment; imageList is a single String, so any images must already be packed into
     * it by the caller.
     */
    public Observable<ResultData> addComment(String un, String novelId, String message, String imageList) {
        return api.sendComment(un, novelId, message, imageList);
    }

    public Observable<ResultData> replyComment(String un, String commentId, String replyId, String message) {
        return api.replyComment(un, commentId, replyId, message);
    }

    /**
     * replyId travels alongside commentId, and both paging ints are passed as given.
     */
    public Observable<BaseListData<CommentReply>> getCommentReplies(String un, String commentId, String replyId, int pageIndex, int pageSize) {
        return api.getReplies(un, commentId, replyId, pageIndex, pageSize);
    }
}
