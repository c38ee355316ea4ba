/*
 * Wraps the comment service for reading, posting, liking and replying to comments. Yes/no outcomes
 * go through BooleanResultFunc and list calls through ListResultFunc, while a single comment is
 * unwrapped by hand. Some methods take the user name as a parameter, and others read it from
 * UserManager each time they are called. The class keeps no state of its own.
 */
package com.telsario.literature.model.facade;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.api.BooleanResultFunc;
import com.telsario.literature.api.ListResultFunc;
import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.model.bean.CommentReply;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.gsonData.BaseDetailData;
import com.telsario.literature.model.data.repository.CommentApi;
import com.telsario.literature.utils.manager.UserManager;

/**
 * 评论数据仓库，封装评论API调用
 */
public class CommentRepository {

    private CommentRepository() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily, once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final CommentRepository INSTANCE = new CommentRepository();
    }

    public static CommentRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only return code "1" yields the detail. Any other code is thrown as ApiException with the
     * server's code and message, and a null body or header becomes "9999".
     */
    public Observable<Comment> getComment(String commentId) {
        return CommentApi.getInstance().getComment(UserManager.getInstance().getUserName(), commentId)
                .map(new Function<BaseDetailData<Comment>, Comment>() {
                    @Override
                    public Comment apply(BaseDetailData<Comment> baseDetailData) throws Exception {
                        if (baseDetailData == null || baseDetailData.result == null) {
                            throw new ApiException("9999", "网络错误");
                        } else if ("1".equals(baseDetailData.result.getRetCode())) {
                            return baseDetailData.detail;
                        } else {
                            throw new ApiException(baseDetailData.result.getRetCode(), baseDetailData.result.getRetMsg());
                        }
                    }
                });
    }

    public Observable<Boolean> likeComment(String un, String commentId) {
        return CommentApi.getInstance().likeComment(un, commentId).map(new BooleanResultFunc());
    }

    /**
     * Book comments and chapter comments share getComments. This call passes type and leaves
     * author and novel empty; getChapterComments does the reverse with an empty type.
     */
    public Observable<ListData<Comment>> getBookComments(String un, String type, int pageIndex, int pageSize) {
        return CommentApi.getInstance().getComments(un, type, "", "", pageIndex, pageSize).map(new ListResultFunc());
    }

    /**
     * The poster is always the current UserManager user; imageList is passed through as given.
     */
    public Observable<Boolean> addComment(String novelId, String message, String imageList) {
        return CommentApi.getInstance().addComment(UserManager.getInstance().getUserName(), novelId, message, imageList).map(new BooleanResultFunc());
    }

    public Observable<ListData<Comment>> getChapterComments(String un, String authorId, String novelId, int pageIndex, int pageSize) {
        return CommentApi.getInstance().getComments(un, "", authorId, novelId, pageIndex, pageSize).map(new ListResultFunc());
    }

    public Observable<Boolean> replyComment(String un, String commentId, String replyId, String message) {
        return CommentApi.getInstance().replyComment(un, commentId, replyId, message).map(new BooleanResultFunc());
    }

    /**
     * The user name is read from UserManager when the call is made, not passed in by the caller.
     */
    public Observable<ListData<CommentReply>> getCommentReplies(String commentId, String replyId, int pageIndex, int pageSize) {
        return CommentApi.getInstance().getCommentReplies(UserManager.getInstance().getUserName(), commentId, replyId, pageIndex, pageSize).map(new ListResultFunc());
    }
}
