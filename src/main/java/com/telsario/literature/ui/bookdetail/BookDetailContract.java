/*
 * Pairs the book detail presenter with the callbacks it reports to. These cover the book and its
 * chapters, sold-out and failed loads, batch fees, like state, subscription, recommendations,
 * comments, paid chapters and a buyability check. Several results have a matching failure or empty
 * callback.
 */
package com.telsario.literature.ui.bookdetail;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.Comment;

import java.util.List;

/**
 * 书籍详情
 */
public interface BookDetailContract {

    /**
     * Adds nothing to BasePresenter.
     */
    interface Presenter extends BasePresenter {
    }

    /**
     * onBookSoldOut and onLoadBookFailed end the load without hideLoading, so they hide it.
     */
    interface View extends BaseView {
        void showBook(Books book);

        void showChapters(List<Chapter> chapters);

        void onBookSoldOut();

        void onLoadBookFailed();

        void showBuyFee(BatchBuyFee fee);

        void onBuyFeeFailed();

        void showPayFee(BatchBuyFee fee, String rebate);

        void setLiked(int state);

        void onSubscribeSuccess();

        void showRecommend(List<Books> books);

        void showEmptyRecommend();

        void showComments(List<Comment> comments);

        void showEmptyComments();

        void showPayChapters(List<BatchPayChapter> payChapters, String startChapterName);

        void onPayChaptersFailed();

        void onBuyableChecked();

        void onBuyableCheckFailed();
    }
}
