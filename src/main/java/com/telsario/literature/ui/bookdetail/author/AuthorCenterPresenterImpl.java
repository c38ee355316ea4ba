/*
 * Loads an author's profile and book list from the repositories on the io scheduler and delivers
 * the results to the view on the main thread. mPageIndex tracks the page requested: refresh resets
 * it to 1, loadMore advances it, a successful response overwrites it with the server's pageIndex,
 * and a failure steps it back. Every callback checks mView because detachView may set it to null
 * while a request is in flight.
 */
package com.telsario.literature.ui.bookdetail.author;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.NovelParam;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 作者中心
 */
public class AuthorCenterPresenterImpl implements AuthorCenterContract.AuthorCenterPresenter {


    AuthorCenterContract.AuthorCenterView mView;

    /**
     * Stays 0 until refresh sets it to 1, and loadBooks sends it as PageIndex.
     */
    int mPageIndex;
    String mAuthorId;

    public AuthorCenterPresenterImpl(AuthorCenterContract.AuthorCenterView view, String authorId) {
        mView = view;
        mAuthorId = authorId;
    }

    @Override
    public void start() {

    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void refresh() {
        mPageIndex = 1;
        loadBooks();
    }

    private void loadBooks() {
        NovelParam param = new NovelParam();
        param.authorId = mAuthorId;
        Map<String, String> map = new HashMap<>();
        map.put("PageIndex",String.valueOf(mPageIndex));
        // Each request asks for up to 100 books per page, with PageIndex and AuthorId sent as
        // strings.
        map.put("PageSize","100");
        map.put("AuthorId",mAuthorId);
        BookRepository.getInstance().getBookListByParams(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<Books>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ListData<Books> data) {
                        if (data != null) {
                            // Taking the server's pageIndex keeps the next loadMore in step with
                            // the page actually returned.
                            mPageIndex = data.pageIndex;

                            if (mView != null) {
                                mView.showBooks(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Undoes the increment from a failed loadMore: if page 3 fails, mPageIndex
                        // goes back to 2, while a failed refresh at page 1 stays at 1.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                        if (mView != null) {
                            // null tells the view to stop its loading indicators without changing
                            // the list.
                            mView.showBooks(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loadMore() {
        mPageIndex++;
        loadBooks();
    }
    @Override
    public void loadAuthorInfo() {
        UserRepository.getInstance()
                .getOtherUserDetail(UserManager.getInstance().getUserName(), mAuthorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserInfo data) {
                        if (mView != null) {
                            mView.showUserInfo(data);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (mView != null) {
                            // Server errors show their own message, and any other failure shows a
                            // generic network-error text.
                            ToastUtils.showToast(mView.getContext(), throwable instanceof ApiException ? ((ApiException) throwable).getErrorMessage() : "网络错误");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
