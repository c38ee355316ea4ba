/*
 * Drives the book detail screen: it fetches a book's detail and opening chapters together, then
 * chains the comment and recommendation loads, and handles subscribing, liking comments and the
 * batch chapter purchase flow. Every request subscribes on the io scheduler and delivers to the
 * main thread, where callbacks check the view field, which detachView clears, before touching it.
 * The book, startChapterCode and startChapterName fields are shared state. loadBook sets book,
 * which loadComments, loadRecommendBooks and subscribeBook then read or change. loadBuyChapters
 * sets the start chapter fields that loadPayFee and buyChapters send, so those purchase calls
 * expect it to have finished first.
 */
package com.telsario.literature.ui.bookdetail;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.telsario.literature.R;
import com.telsario.literature.ReaderApplication;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.ResultBean;
import com.telsario.literature.model.bean.gsonData.ResultData;
import com.telsario.literature.model.facade.BookRepository;
import com.telsario.literature.model.facade.CommentRepository;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.DownloadRecorder;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter of the book detail screen.
 */

public class BookDetailPresenter implements BookDetailContract.Presenter {

    /**
     * Fixed at construction; sent with every request here and compared in loadRecommendBooks to
     * drop this book from its own recommendations.
     */
    private String bookId;
    private BookDetailContract.View view;
    /**
     * Stays null until loadBook's first successful emission, so subscribeBook, loadRecommendBooks
     * and loadComments, which dereference it, must run after that.
     */
    private Books book;
    /**
     * Replaced as a whole list by loadComments rather than appended to; getComments hands out this
     * same reference.
     */
    private List<Comment> comments = new ArrayList<>();
    private int page = 1;
    /**
     * Set only by loadBuyChapters from the server response; until then loadPayFee and buyChapters
     * send null as the starting chapter.
     */
    private String startChapterCode;
    /**
     * Set with startChapterCode and passed to the view alongside the purchase options.
     */
    private String startChapterName;

    public BookDetailPresenter(BookDetailContract.View view, String bookId) {
        this.view = view;
        this.bookId = bookId;
    }

    /**
     * Fetches detail and chapters in parallel and only reaches the view once both have answered;
     * on success it starts the comment and recommendation loads.
     */
    private void loadBook() {
        // zip pairs the first emission of each source, so an error from either request skips
        // onNext and goes straight to onError.
        Observable.zip(BookRepository.getInstance().getBookDetail(UserManager.getInstance().getUserName(), bookId),
                loadChapterList(),
                new BiFunction<Books, List<Chapter>, Books>() {
                    @Override
                    public Books apply(Books books, List<Chapter> chapterList) throws Exception {
                        // The detail bean carries the chapter list from here on, which is why
                        // showChapters reads it from books rather than from a separate field.
                        books.chapterList = chapterList;
                        return books;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Books>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Books books) {
                        handleBook(books);
                    }

                    private void handleBook(Books books) {
                        if (view == null) return;
                        if (books == null) return;
                        // book must be assigned before loadComments and loadRecommendBooks run,
                        // because both read it synchronously when they subscribe.
                        book = books;
                        view.showBook(books);
                        view.showChapters(books.chapterList);
                        loadComments();
                        loadRecommendBooks();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        // A server error code of "0" is treated as the book being sold out, which
                        // takes its own view path instead of the generic failure path.
                        if (e instanceof ApiException && "0".equals(((ApiException) e).getCode())) {
                            ToastUtils.showToast(view.getContext(), view.getContext().getResources().getString(R.string.status_book_sold_out));
                            view.onBookSoldOut();
                        } else {
                            // Passing null to showBook is how the view learns the load failed,
                            // before the message toast and onLoadBookFailed.
                            view.showBook(null);
                            if (e instanceof ApiException) {
                                ToastUtils.showToast(view.getContext(), ((ApiException) e).getErrorMessage());
                            } else {
                                // Anything that is not an ApiException, such as an IO failure,
                                // gets one fixed generic message instead of a server message.
                                ToastUtils.showToast(view.getContext(), "网络错误");
                            }
                            view.onLoadBookFailed();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Loading is hidden only here, after a successful emission has completed;
                        // the error branches call other view methods instead.
                        if (view == null) return;
                        view.hideLoading();
                    }
                });

    }

    /**
     * Maps a null response or a response without a list to an empty list so the zip in loadBook
     * can still emit; an RxJava 2 map may not return null.
     */
    private Observable<List<Chapter>> loadChapterList() {
        return BookRepository.getInstance().getChapterList(bookId, "", "", "", 1, 5).map(new Function<ListData<Chapter>, List<Chapter>>() {
            @Override
            public List<Chapter> apply(ListData<Chapter> chapterListData) throws Exception {
                if (chapterListData == null || chapterListData.list == null)
                    return new ArrayList<Chapter>();
                return chapterListData.list;
            }
        });
    }

    @Override
    public void start() {
        // The screen's entry point; everything else on load follows from loadBook's success
        // callback.
        loadBook();
    }

    /**
     * Submits a batch purchase of count chapters starting at startChapterCode, so loadBuyChapters
     * must have run first to set that field.
     */
    public void buyChapters(final int count, String batchBuyId) {
        // The signature input is user name, book id and the app salt joined with "|", hashed by
        // DownloadRecorder.sign; checkBuyable builds the same string.
        String encode = String.format("%s|%s|%s", UserManager.getInstance().getUserName(), bookId, AppConfig.signSalt);
        encode = DownloadRecorder.sign(encode);
        BookRepository.getInstance().batchBuy(
                encode,
                count,
                batchBuyId,
                startChapterCode,
                AppConfig.encodeUserName(UserManager.getInstance().getUserName()),
                bookId
        )
                .subscribeOn(Schedulers.io())
                .map(new Function<BatchBuyFee, BatchBuyFee>() {
                    @Override
                    public BatchBuyFee apply(BatchBuyFee batchBuyFee) throws Exception {
                        // This map sits after subscribeOn and before observeOn, so the purchase is
                        // recorded locally on the io thread, before the view hears of it.
                        if (batchBuyFee != null){
                            // Records every chapter from startChapterCode up to the fee's
                            // maxChapterCode as bought for this book.
                            ReaderApplication.instance.recordBoughtChapters(bookId,startChapterCode,batchBuyFee.maxChapterCode);
                        }
                        return batchBuyFee;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BatchBuyFee>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BatchBuyFee fee) {
                        handleFee(fee);
                    }

                    private void handleFee(BatchBuyFee fee) {
                        if (fee == null)
                            return;
                        if (view != null) {
                            view.showBuyFee(fee);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null){
                            // Any failure, network or server, is reported through the single
                            // onBuyFeeFailed callback with no toast.
                            view.onBuyFeeFailed();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server for the price of one purchase option; the option's rebate is passed to the
     * view alongside the fee.
     */
    public void loadPayFee(final BatchPayChapter payChapter) {
        BookRepository.getInstance().getBatchBuyFee(
                payChapter.count,
                payChapter.id,
                startChapterCode,
                UserManager.getInstance().getUserName(),
                bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BatchBuyFee>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BatchBuyFee fee) {
                        handleFee(fee);
                    }

                    private void handleFee(BatchBuyFee fee) {
                        if (fee == null) return;
                        if (view != null) {
                            view.showPayFee(fee, payChapter.getRebate());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the application instance rather than the view's context, so this
                        // message can still show after the view has detached.
                        ToastUtils.showToast(ReaderApplication.instance, "获取金额失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The user name is sent as UN, as every other caller of this endpoint does. The
     * returned Boolean is not inspected: any emission applies the given state.
     */
    public void likeComment(String commentId, final int state) {
        // The liked state comes from the caller, not from the server, and is applied to the view
        // on any emission.
        CommentRepository.getInstance().likeComment(UserManager.getInstance().getUserName(), commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleBoolean(aBoolean);
                    }

                    private void handleBoolean(Boolean aBoolean) {
                        if (view == null) return;
                        view.setLiked(state);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        if (e instanceof ApiException) {
                            ToastUtils.showToast(view.getContext(), ((ApiException) e).getErrorMessage());
                        } else {
                            ToastUtils.showToast(view.getContext(), "网络错误");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detachView() {
        // Clears the view reference; every pending callback that reaches the view checks for null,
        // so late results are dropped.
        view = null;
    }

    /**
     * Reloads only the detail, without chapters, comments or recommendations; a null result or an
     * error leaves the current display as it is.
     */
    public void refreshBook() {
        BookRepository.getInstance().getBookDetail(UserManager.getInstance().getUserName(), bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Books>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Books books) {
                        handleBook(books);
                    }

                    private void handleBook(Books books) {
                        if (view == null) return;
                        if (books != null) {
                            view.showBook(books);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @SuppressLint("CheckResult")
    public void subscribeBook() {
        // Marks the read position as the book cover before uploading, so subscribing is stored as
        // a read record at the cover.
        book.chapterCode = Chapter.BOOKCOVERCODE;
        BookRepository.getInstance().uploadReadRecord(book)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (view == null) return;
                    // A retCode of "1" counts as success; any other code shows the server's retMsg
                    // as a toast.
                    if ("1".equals(result.getRetCode())) {
                        view.onSubscribeSuccess();
                    } else {
                        ToastUtils.showToast(view.getContext(), result.getRetMsg());
                    }
                    view.hideLoading();
                }, e -> {
                    // Only ApiException errors produce a message; other errors just hide the
                    // loading indicator.
                    if (view == null) return;
                    if (e instanceof ApiException) {
                        ToastUtils.showToast(view.getContext(), ((ApiException) e).getErrorMessage());
                    }
                    view.hideLoading();
                });
    }

    public void loadRecommendBooks() {
        // Requests books from the current book's class, so book must already be loaded.
        BookRepository.getInstance().getBookListByFilter(book.classId, "hot", 10, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<ListData<Books>>() {
                    @Override
                    public boolean test(ListData<Books> booksListData) throws Exception {
                        // With no view the filter lets the data through, and the later view check
                        // in handleBooks drops it; with a view, an empty or null list shows the
                        // empty state and stops here.
                        if (view == null) return true;
                        if (booksListData.list == null || booksListData.list.size() == 0) {
                            view.showEmptyRecommend();
                            return false;
                        }
                        return true;
                    }
                })
                .map(new Function<ListData<Books>, List<Books>>() {
                    @Override
                    public List<Books> apply(ListData<Books> booksListData) throws Exception {
                        return booksListData.list;
                    }
                }).subscribe(new Observer<List<Books>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Books> books) {
                handleBooks(books);
            }

            private void handleBooks(List<Books> books) {
                if (view == null) return;
                if (books != null && books.size() > 0) {
                    // the current book is not recommended to itself
                    for (Iterator<Books> iterator = books.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().bookId.equals(bookId)) {
                            iterator.remove();
                        }
                    }
                }
                // Can receive an empty list when this book was the only result, since the empty
                // check ran in the filter before removal.
                view.showRecommend(books);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                if (view == null) return;
            }
        });
    }

    public void loadComments() {
        // Fetches the first comments for the whole book; the empty chapter argument is the same
        // one loadChapterList uses.
        CommentRepository.getInstance()
                .getChapterComments(UserManager.getInstance().getUserName(), "", bookId, 1, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<ListData<Comment>>() {
                    @Override
                    public boolean test(ListData<Comment> commentListData) throws Exception {
                        // As in loadRecommendBooks, a missing view passes data through and the
                        // later null check discards it.
                        if (view == null) return true;
                        if (commentListData.list == null || commentListData.list.size() == 0) {
                            view.showEmptyComments();
                            return false;
                        }
                        return true;
                    }
                })
                .map(new Function<ListData<Comment>, List<Comment>>() {
                    @Override
                    public List<Comment> apply(ListData<Comment> commentListData) throws Exception {
                        // Stores the server's total comment count, not the number of comments
                        // returned, on the shared book as a string.
                        book.commentCount = String.valueOf(commentListData.totalCount);
                        return commentListData.list;
                    }
                })
                .subscribe(new Observer<List<Comment>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Comment> chapterCommentData) {
                        handleComments(chapterCommentData);
                    }

                    private void handleComments(List<Comment> chapterCommentData) {
                        if (view == null) return;
                        // Replaces the cached list so getComments returns what the view is
                        // showing.
                        comments = chapterCommentData;
                        view.showComments(comments);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        if (e instanceof ApiException) {
                            ToastUtils.showToast(view.getContext(), ((ApiException) e).getErrorMessage());
                        } else {
                            ToastUtils.showToast(view.getContext(), "网络错误");
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns null until loadBook has succeeded.
     */
    public Books getBook() {
        return book;
    }

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Loads the purchase options, trims them to what can still be bought, and records the starting
     * chapter and the user's balances as side effects.
     */
    public void loadBuyChapters() {
        BookRepository.getInstance().getBatchPayChapters("0", bookId)
                .map(new Function<ListData<BatchPayChapter>, List<BatchPayChapter>>() {
                    @Override
                    public List<BatchPayChapter> apply(ListData<BatchPayChapter> batchPayChapterListData) throws Exception {
                        // An empty list here leads to the no-chapters toast in handlePayChapters
                        // rather than an error.
                        if (batchPayChapterListData == null || batchPayChapterListData.list == null || batchPayChapterListData.list.isEmpty()) {
                            return new ArrayList<>();
                        }
                        // canBuyCount limits the options: a count of 0 means "all that remain",
                        // and any option bigger than what remains is removed.
                        int canBuyCount = batchPayChapterListData.getCanBuyChapterCount();

                        for (Iterator<BatchPayChapter> iterator = batchPayChapterListData.list.iterator(); iterator.hasNext(); ) {
                            BatchPayChapter next = iterator.next();
                            //计划买的捡地方count 不拘返回的size 需要根据 可购买的count 来定
                            if (next.count == 0) {
                                next.count = canBuyCount;
                            }
                            if (next.count > canBuyCount) {
                                iterator.remove();
                            }
                        }
                        startChapterCode = batchPayChapterListData.startChapterCode;
                        startChapterName = batchPayChapterListData.startChapterName;
                        // Balances are updated only when the server sends a value; a non-numeric
                        // value makes parseInt throw, which reaches onError and calls
                        // onPayChaptersFailed.
                        UserManager.getInstance().getUserInfo().userFee =
                                TextUtils.isEmpty(batchPayChapterListData.fee) ? UserManager.getInstance().getUserInfo().userFee : Integer.parseInt(batchPayChapterListData.fee);
                        UserManager.getInstance().getUserInfo().ticketFee =
                                TextUtils.isEmpty(batchPayChapterListData.ticketFee) ? UserManager.getInstance().getUserInfo().ticketFee : Integer.parseInt(batchPayChapterListData.ticketFee);

                        // When only one option remains its rebate is cleared and its id set to
                        // "-1", so later fee and buy calls send that id.
                        if (batchPayChapterListData.list != null && batchPayChapterListData.list.size() == 1) {
                            batchPayChapterListData.list.get(0).rebate = "";
                            batchPayChapterListData.list.get(0).id = "-1";
                        }
                        return batchPayChapterListData.list;

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BatchPayChapter>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BatchPayChapter> payChapters) {
                        handlePayChapters(payChapters);
                    }

                    private void handlePayChapters(List<BatchPayChapter> payChapters) {
                        // An empty list shows a toast through the application instance and never
                        // calls the view.
                        if (payChapters != null && payChapters.size() == 0) {
                            ToastUtils.showToast(ReaderApplication.instance,"没有可购买的章节！");
                            return;
                        }
                        if (view != null) {
                            view.showPayChapters(payChapters, startChapterName);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.onPayChaptersFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Checks with the server whether the whole book can be bought, using the same signed string as
     * buyChapters.
     */
    public void checkBuyable() {
        String encode = String.format("%s|%s|%s", UserManager.getInstance().getUserName(), bookId, AppConfig.signSalt);
        encode = DownloadRecorder.sign(encode);
        BookRepository.getInstance().buyBook(encode, bookId,
                AppConfig.encodeUserName(UserManager.getInstance().getUserName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultData resultData) {
                        handleResult(resultData);
                    }

                    private void handleResult(ResultData resultData) {
                        // A missing result leaves the view without either callback, unlike an
                        // error, which reports failure.
                        if (resultData == null || resultData.result == null) return;
                        ResultBean result = resultData.result;
                        // "1", "11060" and "11070" all count as buyable
                        if (!result.getRetCode().equals("1") && !result.getRetCode().equals("11060") && !result.getRetCode().equals("11070")) {
                            if (view != null) {
                                view.onBuyableCheckFailed();
                            }
                        } else if (view != null) {
                            view.onBuyableChecked();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) return;
                        view.onBuyableCheckFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
