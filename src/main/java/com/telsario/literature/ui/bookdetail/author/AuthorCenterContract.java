/*
 * Pairs the author-center presenter, which loads an author's profile and paged book list, with the
 * view that displays them.
 */
package com.telsario.literature.ui.bookdetail.author;

import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseView;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.UserInfo;

/**
 * 作者中心
 */
public interface AuthorCenterContract {
    interface AuthorCenterPresenter extends BasePresenter {
        void loadAuthorInfo();
        /**
         * The implementation restarts at page 1 on refresh and asks for the next page on loadMore.
         */
        void refresh();
        void loadMore();
    }

    interface AuthorCenterView extends BaseView {
        void showBooks(ListData<Books> data);
        void showUserInfo(UserInfo userInfo);
    }
}
