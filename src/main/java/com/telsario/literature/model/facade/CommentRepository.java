package com.telsario.literature.model.facade;

import b.a.d.e_2;
import b.a.i_2;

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
    public i_2<Comment> getComment(String str) {
        return CommentApi.getInstance().getComment(UserManager.getInstance().getUserName(), str)
                .b(new e_2<BaseDetailData<Comment>, Comment>() {
                    @Override
                    public Comment a(BaseDetailData<Comment> baseDetailData) throws Exception {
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

    public i_2<Boolean> likeComment(String str, String str2) {
        return CommentApi.getInstance().likeComment(str, str2).b(new BooleanResultFunc());
    }

    /**
     * Same endpoint as getChapterComments. Here the third and fourth arguments are empty strings;
     * there the second one is.
     */
    public i_2<ListData<Comment>> getBookComments(String str, String str2, int i, int i2) {
        return CommentApi.getInstance().getComments(str, str2, "", "", i, i2).b(new ListResultFunc());
    }

    /**
     * The current user name is always sent as the first argument.
     */
    public i_2<Boolean> addComment(String str, String str2, String str3) {
        return CommentApi.getInstance().addComment(UserManager.getInstance().getUserName(), str, str2, str3).b(new BooleanResultFunc());
    }

    public i_2<ListData<Comment>> getChapterComments(String str, String str2, String str3, int i, int i2) {
        return CommentApi.getInstance().getComments(str, "", str2, str3, i, i2).b(new ListResultFunc());
    }

    public i_2<Boolean> deleteComment(String str, String str2, String str3, String str4) {
        return CommentApi.getInstance().deleteComment(str, str2, str3, str4).b(new BooleanResultFunc());
    }

    /**
     * The current user name is added in front of the caller's arguments.
     */
    public i_2<ListData<CommentReply>> getCommentReplies(String str, String str2, int i, int i2) {
        return CommentApi.getInstance().getCommentReplies(UserManager.getInstance().getUserName(), str, str2, i, i2).b(new ListResultFunc());
    }
}
