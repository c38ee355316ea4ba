/*
 * Shows one book's detail screen and routes every user action to BookDetailPresenter, which
 * answers through the BookDetailContract.View methods. initData reads the book id from the Intent,
 * builds the presenter and wires three lists (chapters, comments, recommendations) plus a download
 * button added in code; loadData then shows the spinner and starts the presenter. Two fields carry
 * state from a request to its callback: mLikedComment is set before likeComment and updated in
 * setLiked, and mPayChapter is set when a plan is picked and read by showPayFee and its buy
 * button. Batch buying is a two-dialog chain: showPayChapters lists plans, then showPayFee
 * confirms and calls buyChapters.
 */
package com.telsario.literature.ui.bookdetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.adapter.AuthorNovelListAdapter;
import com.telsario.literature.adapter.BookCommentAdapter;
import com.telsario.literature.adapter.ReadChapterListAdapter;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.BatchBuyFee;
import com.telsario.literature.model.bean.BatchPayChapter;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.model.bean.Comment;
import com.telsario.literature.ui.bookdetail.author.AuthorCenterActivity;
import com.telsario.literature.ui.bookdetail.catalog.ChapterListActivity;
import com.telsario.literature.ui.read.ReadActivity;
import com.telsario.literature.utils.ToastUtils;

import java.util.List;

/**
 * 书籍详情: the book, its first chapters, comments and recommendations; reading, the shelf, the
 * catalogue, the author, and buying the whole book or a batch of chapters.
 */
public class BookDetailActivity extends BaseActivity implements BookDetailContract.View {

    /**
     * Views are bound by ButterKnife to the layout named in getLayoutId.
     */
    @BindView(R.id.ivCover)
    SimpleDraweeView mIvCover;
    @BindView(R.id.tvBookName)
    TextView mTvBookName;
    @BindView(R.id.tvAuthor)
    TextView mTvAuthor;
    @BindView(R.id.tvIntro)
    TextView mTvIntro;
    @BindView(R.id.tvSoldOut)
    TextView mTvSoldOut;
    /**
     * Action row; the download button built in initData is appended to it, and the whole row is
     * hidden when the book is sold out.
     */
    @BindView(R.id.llActions)
    LinearLayout mLlActions;
    @BindView(R.id.btAddShelf)
    Button mBtAddShelf;
    @BindView(R.id.rvChapters)
    RecyclerView mRvChapters;
    @BindView(R.id.tvNoComment)
    TextView mTvNoComment;
    @BindView(R.id.rvComments)
    RecyclerView mRvComments;
    @BindView(R.id.tvNoRecommend)
    TextView mTvNoRecommend;
    @BindView(R.id.rvRecommend)
    RecyclerView mRvRecommend;

    /**
     * Created in initData from mBookId and also returned by getPresenter.
     */
    private BookDetailPresenter mPresenter;
    /**
     * Read once from the "bookId" extra that start writes; getStringExtra gives null if the extra
     * is absent.
     */
    private String mBookId;
    private ReadChapterListAdapter mChapterAdapter;
    private BookCommentAdapter mCommentAdapter;
    private AuthorNovelListAdapter mRecommendAdapter;
    /** The comment whose like is on its way. */
    private Comment mLikedComment;
    /** The plan chosen for a batch purchase. */
    private BatchPayChapter mPayChapter;

    @Override
    protected void initData() {
        mBookId = getIntent().getStringExtra("bookId");
        mPresenter = new BookDetailPresenter(this, mBookId);

        mRvChapters.setLayoutManager(new LinearLayoutManager(this));
        mChapterAdapter = new ReadChapterListAdapter();
        // Opens the reader at the tapped chapter's code, looked up by position in the adapter's
        // current data.
        mChapterAdapter.setOnItemClickListener((view, position) -> openReader(mChapterAdapter.getData().get(position).chapterCode));
        mRvChapters.setAdapter(mChapterAdapter);

        mRvComments.setLayoutManager(new LinearLayoutManager(this));
        mCommentAdapter = new BookCommentAdapter();
        mCommentAdapter.setOnLikeClickListener((view, position) -> {
            // The tapped comment is stored before the request so setLiked knows which item to
            // update.
            mLikedComment = mCommentAdapter.getItem(position);
            mPresenter.likeComment(mLikedComment.commentId, 1);
        });
        mRvComments.setAdapter(mCommentAdapter);

        mRvRecommend.setLayoutManager(new LinearLayoutManager(this));
        mRecommendAdapter = new AuthorNovelListAdapter();
        // A recommended book opens a new detail screen on top of this one through start.
        mRecommendAdapter.setOnItemClickListener((view, position) -> start(this, mRecommendAdapter.getItem(position).bookId));
        mRvRecommend.setAdapter(mRecommendAdapter);

        // This button is not in the layout; it is created here and appended to the action row, so
        // it hides with the row on a sold-out book.
        Button btDownload = new Button(this);
        btDownload.setText(R.string.download_title);
        btDownload.setOnClickListener(v -> com.telsario.literature.ui.downloadchapter.DownloadChapterActivity.start(this, mBookId));
        mLlActions.addView(btDownload);
    }

    @Override
    public void loadData() {
        // Only some callbacks call hideLoading (onBookSoldOut, onLoadBookFailed and the whole-book
        // check pair); showBook does not.
        showLoading();
        mPresenter.start();
    }

    @Override
    public void onRetry() {
        // Retry repeats the full load, spinner included.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    protected String getTitleText() {
        return "书籍详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showBook(Books book) {
        // A null book leaves every view as it was.
        if (book == null) {
            return;
        }
        mIvCover.setImageURI(book.cover);
        mTvBookName.setText(book.bookName);
        mTvAuthor.setText(book.authorName);
        mTvIntro.setText(book.intro);
    }

    @Override
    public void showChapters(List<Chapter> chapters) {
        mChapterAdapter.refreshData(chapters);
    }

    @Override
    public void onBookSoldOut() {
        hideLoading();
        mTvSoldOut.setText(R.string.status_book_sold_out);
        mTvSoldOut.setVisibility(View.VISIBLE);
        // Hiding mLlActions also hides the download button added in initData.
        mLlActions.setVisibility(View.GONE);
    }

    @Override
    public void onLoadBookFailed() {
        hideLoading();
        showErrorView();
    }

    @Override
    public void setLiked(int state) {
        // Marks the stored comment liked locally and raises its count by one, so 4 becomes 5, then
        // redraws the whole list; the state argument is not read.
        mLikedComment.isGood = "yes";
        mLikedComment.goodCount++;
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubscribeSuccess() {
        ToastUtils.showToast(this, "已加入书架");
        mBtAddShelf.setText("已在书架");
        // Disabling the button keeps a second subscribe from being started from it.
        mBtAddShelf.setEnabled(false);
    }

    @Override
    public void showRecommend(List<Books> books) {
        // The empty-state text is hidden before the adapter gets the list; showEmptyRecommend only
        // shows it and leaves the adapter's old data in place.
        mTvNoRecommend.setVisibility(View.GONE);
        mRecommendAdapter.setData(books);
    }

    @Override
    public void showEmptyRecommend() {
        mTvNoRecommend.setVisibility(View.VISIBLE);
    }

    @Override
    public void showComments(List<Comment> comments) {
        mTvNoComment.setVisibility(View.GONE);
        mCommentAdapter.setData(comments);
    }

    @Override
    public void showEmptyComments() {
        mTvNoComment.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBuyableChecked() {
        hideLoading();
        ToastUtils.showToast(this, "已购买全本");
        // After a whole-book purchase the presenter reloads the book so the screen reflects the
        // new state.
        mPresenter.refreshBook();
    }

    @Override
    public void onBuyableCheckFailed() {
        hideLoading();
        ToastUtils.showToast(this, "无法购买全本");
    }

    @Override
    public void showPayChapters(final List<BatchPayChapter> payChapters, String startChapterName) {
        String[] plans = new String[payChapters.size()];
        for (int i = 0; i < plans.length; i++) {
            // Each plan becomes one dialog line: the count, then 章 and a space, then getRebate; a
            // count of 10 gives "10章 " followed by the rebate text.
            plans[i] = payChapters.get(i).count + "章 " + payChapters.get(i).getRebate();
        }
        new AlertDialog.Builder(this)
                .setTitle("从" + startChapterName + "开始购买")
                .setItems(plans, (dialog, which) -> {
                    // which indexes plans, built in the same order as payChapters, so it selects
                    // the matching plan; the choice is kept for showPayFee and the buy button.
                    mPayChapter = payChapters.get(which);
                    mPresenter.loadPayFee(mPayChapter);
                })
                .show();
    }

    @Override
    public void onPayChaptersFailed() {
        ToastUtils.showToast(this, "获取购买方案失败");
    }

    @Override
    public void showPayFee(BatchBuyFee fee, String rebate) {
        // Reads mPayChapter from the plan dialog; the buy button sends its count and id to
        // buyChapters.
        new AlertDialog.Builder(this)
                .setMessage("购买" + mPayChapter.count + "章，至第" + fee.maxChapterCode + "章 " + rebate)
                .setPositiveButton("购买", (dialog, which) -> mPresenter.buyChapters(mPayChapter.count, mPayChapter.id))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void showBuyFee(BatchBuyFee fee) {
        ToastUtils.showToast(this, "已购买至第" + fee.maxChapterCode + "章");
    }

    @Override
    public void onBuyFeeFailed() {
        ToastUtils.showToast(this, "购买失败");
    }

    @OnClick({R.id.tvAuthor, R.id.btRead, R.id.btAddShelf, R.id.btCatalog, R.id.btBuyBook, R.id.btBatchBuy})
    public void onViewClicked(View view) {
        // Every action needs the loaded book, so clicks before the presenter has one do nothing.
        Books book = mPresenter.getBook();
        if (book == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvAuthor:
                startActivity(new Intent(this, AuthorCenterActivity.class).putExtra("key_author_id", book.authorId));
                break;
            // An empty chapterCode and the cover marker BOOKCOVERCODE both fall back to
            // minChapterCode turned into a String.
            case R.id.btRead:
                // The last-read chapter, else the first one.
                openReader(TextUtils.isEmpty(book.chapterCode) || Chapter.BOOKCOVERCODE.equals(book.chapterCode) ? String.valueOf(book.minChapterCode) : book.chapterCode);
                break;
            case R.id.btAddShelf:
                showLoading();
                mPresenter.subscribeBook();
                break;
            case R.id.btCatalog:
                ChapterListActivity.start(this, mBookId, book.bookName);
                break;
            case R.id.btBuyBook:
                showLoading();
                mPresenter.checkBuyable();
                break;
            case R.id.btBatchBuy:
                // Unlike the shelf and whole-book actions, batch buying shows no spinner; the plan
                // dialog opens when showPayChapters is called.
                mPresenter.loadBuyChapters();
                break;
        }
    }

    private void openReader(String chapterCode) {
        // The book name falls back to an empty string when no book is loaded yet, and the last
        // argument is always false here.
        ReadActivity.start(this, mBookId, chapterCode, mPresenter.getBook() == null ? "" : mPresenter.getBook().bookName, false);
    }

    /**
     * Opens the detail of a book.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        // Stores the id under "bookId", the key initData reads back.
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }
}
