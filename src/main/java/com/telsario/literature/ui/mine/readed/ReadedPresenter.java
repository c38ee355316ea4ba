/*
 * Loads, saves and deletes reading records, keeping the server and the local store reached through
 * BookRepository in step, and feeds the view only from the local store. loadPage fetches from the
 * server, saves a non-empty result locally and then shows the local copy; an empty result or an
 * error falls back to the local copy alone. A deletion goes to the server first, and only when
 * that succeeds are the same records removed locally and onDeleteFinished(true) reported. Each
 * network and disk step runs on the IO scheduler and delivers on the main thread, and the
 * callbacks check the view, which detachView sets to null.
 */
package com.telsario.literature.ui.mine.readed;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadedPresenter implements ReadedContract.Presenter{

    private Context context;
    private ReadedContract.View view;

    private List<BookReadRecord> records = new ArrayList<>();

    public ReadedPresenter(Context context, ReadedContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void start() {
        // Always reloads from page 1.
        loadPage(1);
    }

    @Override
    public void loadPage(int page) {
        if (view == null) {
            return;
        }

        // Dismissed by the view's hideLoading inside showRecords once local records arrive.
        view.showLoading();
        // Asks for up to 1000 records per page.
        UserRepository.getInstance().getReadRecords(view.getUserToken(), page, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ListData<BookReadRecord>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ListData<BookReadRecord> listData) {
                        if (view == null) {
                            return;
                        }
                        // Example: 3 server records are saved and then the whole store is
                        // reloaded; 0 records means the store is read as it is.
                        if (listData.list != null && listData.list.size() > 0) {
                            saveLocalRecords(listData.list);
                        }else {
                            loadLocalRecords();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // There is no view check here because loadLocalRecords performs its own.
                        loadLocalRecords();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void addToShelf(final int pos, final Books book) {
            BookRepository.getInstance().uploadReadRecord(book)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bean -> {
                        if (view == null) {
                            return;
                        }
                        // A retCode of "1" counts as success and passes the position on so that
                        // row is updated; any other code shows the server's message.
                        if ("1".equals(bean.getRetCode())) {
                            view.onBookMarkChanged(pos);
                        }else {
                            ToastUtils.showToast(view.getContext(), bean.getRetMsg());
                        }
                        view.hideLoading();
                    }, e -> {
                        if (view == null) {
                            return;
                        }
                        // Errors other than ApiException hide the loading indicator without any
                        // message.
                        if (e instanceof ApiException) {
                            ToastUtils.showToast(view.getContext(), ((ApiException) e).getErrorMessage());
                        }
                        view.hideLoading();
                    });
    }

    @Override
    public void deleteBooks(final String jsonData, final List<String> bookIdList) {

        if (view == null) {
            return;
        }
        view.showLoading();

        UserRepository.getInstance().deleteReadRecordByJson(view.getUserToken(), jsonData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (view == null) {
                            return;
                        }
                        // The Boolean's value is not checked; any emitted value goes on to the
                        // local removal of exactly these ids.
                        deleteLocalBooks(bookIdList, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // Reporting false makes the view re-enable its delete and manage buttons.
                        view.hideLoading();
                        ToastUtils.showToast(context,"删除失败");
                        view.onDeleteFinished(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Writes the server records to the local store on IO and then reloads the full local list for
     * the view.
     */
    public void saveLocalRecords(final List<BookReadRecord> records) {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                BookRepository.getInstance().saveReadRecords(records);
                subscriber.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                      loadLocalRecords();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context,"删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * bookIdList may be null only when isDeleteAll is true, because that branch never reads it.
     */
    public void deleteLocalBooks(final List<String> bookIdList, final boolean isDeleteAll) {

        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                if (isDeleteAll) {
                    BookRepository.getInstance().clearReadRecords();
                } else {
                    BookRepository.getInstance().deleteReadRecords(bookIdList);
                }
                subscriber.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (view == null) {
                            return;
                        }
                        // The view responds by clearing its list and calling loadLocalRecords.
                        view.onDeleteFinished(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void deleteAllBooks() {

        if (view==null) {
            return;
        }
        // "all" is sent in place of a record id to clear the whole history on the server.
        UserRepository.getInstance().deleteReadRecord(view.getUserToken(), "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (view == null) {
                            return;
                        }
                        // A null id list is fine here because isDeleteAll true skips
                        // deleteReadRecords.
                        deleteLocalBooks(null, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context,"删除失败");
                        // The toast uses the construction-time context and shows even after
                        // detach; only the callback needs the view.
                        if (view != null) view.onDeleteFinished(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loadLocalRecords() {
        Observable.create(new ObservableOnSubscribe<List<BookReadRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookReadRecord>> subscriber) throws Exception {
                // Emits the whole local history once and never calls onComplete.
                subscriber.onNext(BookRepository.getInstance().getAllReadRecords());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BookReadRecord>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        // null makes the view keep its current rows or show the empty state.
                        view.showRecords(null);
                    }

                    @Override
                    public void onNext(List<BookReadRecord> records) {
                        if (view == null) {
                            return;
                        }
                        view.showRecords(records);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
