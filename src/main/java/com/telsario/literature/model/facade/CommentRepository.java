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

    /**
     * Private so callers go through getInstance.
     */
    private CommentRepository() {
    }

    private static class SingletonHolder {
        private static final CommentRepository INSTANCE = new CommentRepository();
    }

    public static CommentRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only return code "1" yields the detail, which may itself be null. A null response or result
     * throws "9999", and other codes throw with the server's code and message.
     */
    public Observable<Comment> getComment(String str) {
        return CommentApi.getInstance().getComment(UserManager.getInstance().getUserName(), str)
                .map(new Function<BaseDetailData<Comment>, Comment>() {
                    @Override
                    public Comment apply(BaseDetailData<Comment> baseDetailData) throws Exception {
                        if (baseDetailData == null || baseDetailData.result == null) {
                            ApiException apiException = new ApiException("9999", "网络错误");
                            throw apiException;
                        } else if ("1".equals(baseDetailData.result.getRetCode())) {
                            return baseDetailData.detail;
                        } else {
                            ApiException apiException2 = new ApiException(baseDetailData.result.getRetCode(), baseDetailData.result.getRetMsg());
                            throw apiException2;
                        }
                    }
                });
    }

    public Observable<Boolean> likeComment(String str, String str2) {
        return CommentApi.getInstance().likeComment(str, str2).map(new BooleanResultFunc());
    }

    /**
     * Same endpoint as getChapterComments. Here the third and fourth arguments are empty strings;
     * there the second one is.
     */
    public Observable<ListData<Comment>> getBookComments(String str, String str2, int i, int i2) {
        return CommentApi.getInstance().getComments(str, str2, "", "", i, i2).map(new ListResultFunc());
    }

    /**
     * The current user name is always sent as the first argument.
     */
    public Observable<Boolean> addComment(String str, String str2, String str3) {
        return CommentApi.getInstance().addComment(UserManager.getInstance().getUserName(), str, str2, str3).map(new BooleanResultFunc());
    }

    public Observable<ListData<Comment>> getChapterComments(String str, String str2, String str3, int i, int i2) {
        return CommentApi.getInstance().getComments(str, "", str2, str3, i, i2).map(new ListResultFunc());
    }

    public Observable<Boolean> deleteComment(String str, String str2, String str3, String str4) {
        return CommentApi.getInstance().deleteComment(str, str2, str3, str4).map(new BooleanResultFunc());
    }

    /**
     * The current user name is added in front of the caller's arguments.
     */
    public Observable<ListData<CommentReply>> getCommentReplies(String str, String str2, int i, int i2) {
        return CommentApi.getInstance().getCommentReplies(UserManager.getInstance().getUserName(), str, str2, i, i2).map(new ListResultFunc());
    }
}
