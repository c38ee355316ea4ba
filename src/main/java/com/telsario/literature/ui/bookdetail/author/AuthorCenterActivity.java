/*
 * Shows an author's profile (avatar and nickname) and a list of their books, for the author id
 * passed in the "key_author_id" extra. initData checks the id, builds the presenter and the
 * adapter, then asks for the first page of books and for the profile. The presenter answers
 * through showBooks and showUserInfo. Pull-to-refresh and load-more from the base list class are
 * passed on to the presenter's refresh and loadMore.
 */
package com.telsario.literature.ui.bookdetail.author;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.adapter.AuthorNovelListAdapter;
import com.telsario.literature.base.BaseListActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.model.bean.ListData;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.ui.bookdetail.BookDetailActivity;
import com.telsario.literature.utils.ToastUtils;

/**
 * 作者中心
 */
public class AuthorCenterActivity extends BaseListActivity implements AuthorCenterContract.AuthorCenterView {

    /**
     * Created in initData only after the author id check passes, so it stays null when the
     * activity finishes early.
     */
    AuthorCenterContract.AuthorCenterPresenter mPresenter;


    @BindView(R.id.ivCover)
    SimpleDraweeView mIvCover;
    @BindView(R.id.tvName)
    TextView mTvName;
    @BindView(R.id.nsv)
    NestedScrollView mNsv;
    @BindView(R.id.rv)
    RecyclerView mRvCommunity;
    @BindView(R.id.tvBookCount)
    TextView mTvBookCount;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.llLoadMore)
    LinearLayout llLoadMore;

    @BindView(R.id.tvHisBooks)
    TextView mTvHisBooks;

    @Override
    protected void onLoadMore() {
        mPresenter.loadMore();
    }

    @Override
    protected void onRefresh() {
        mPresenter.refresh();
    }

    @Override
    protected boolean hasLoadMore() {
        return false;
    }



    AuthorNovelListAdapter mNovelAdapter;
    @Override
    public void showBooks(ListData<Books> books) {
        setRefreshing(false);
        stopLoadMore();

        // A null result, which the presenter sends on error, only stops the refresh and load-more
        // indicators; the list and the count stay as they were.
        if (books != null) {
            // Page 1 replaces the adapter contents so a refresh does not duplicate rows; later
            // pages are appended.
            if (books.pageIndex == 1) {
                mNovelAdapter.setData(books.list);
            } else {
                mNovelAdapter.addData(books.list);
            }

            // Load-more is offered while pages remain: pageIndex 2 of pageCount 3 enables it, and
            // 3 of 3 disables it.
            if (books.pageIndex < books.pageCount) {
                setCanLoadMore(true);
            } else {
                setCanLoadMore(false);
            }
            mTvBookCount.setText("作品数量：" + books.count);
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            mIvCover.setImageURI(userInfo.userIcon);
            mTvName.setText(userInfo.nickName);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        String authorId = getIntent().getStringExtra("key_author_id");
        // An empty id or "0" is treated as no author, so the activity shows a toast and closes
        // before any request is made.
        if (TextUtils.isEmpty(authorId) || "0".equals(authorId)) {
            ToastUtils.showToastRes(getContext(), R.string.community_error_no_author_id);
            finish();
            return;
        }
        mPresenter = new AuthorCenterPresenterImpl(this, authorId);
        setupList(mRvCommunity, srl,llLoadMore,mNsv);

        mNovelAdapter = new AuthorNovelListAdapter();
        // recyclerView is the inherited field, used here after setupList has been given the bound
        // views.
        recyclerView.setAdapter(mNovelAdapter);
        mNovelAdapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's data, so the tapped book's bookId opens its
                // detail screen.
                BookDetailActivity.start(AuthorCenterActivity.this,mNovelAdapter.getItem(position).bookId);
            }
        });
        // Both requests start together, and the book list and the profile arrive independently.
        mPresenter.refresh();
        mPresenter.loadAuthorInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community_center;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "作者中心";
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields of this activity to views in the layout from getLayoutId.
        ButterKnife.bind(this);
    }
}
