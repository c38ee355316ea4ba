/*
 * Shows a book's chapter catalog with the chapter count, a marker from the last-read chapter code
 * and a switch between ascending and descending order. The presenter first sends the last chapter
 * code and the cached chapter names, then calls showChapters, possibly twice: once with cached
 * chapters and again after the network sync. mChapters holds the list in display order, and the
 * sort button reverses it in place. Tapping a chapter opens the reader at that chapter and closes
 * this screen.
 */
package com.telsario.literature.ui.bookdetail.catalog;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telsario.literature.R;
import com.telsario.literature.adapter.ReadChapterListAdapter;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.model.bean.Chapter;
import com.telsario.literature.ui.read.ReadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * @说明: 小说章节列表
 */

public class ChapterListActivity extends BaseActivity implements ChapterListContract.ChapterListView {

    private ReadChapterListAdapter mAdapter;

    private ChapterListContract.ChapterListPresenter mPresenter;

    @BindView(R.id.tvTotalChapter)
    TextView tvTotalChapter;
    @BindView(R.id.tvSort)
    TextView tvSort;

    @BindView(R.id.rvChapter)
    RecyclerView rvChapter;

    /**
     * Kept in display order, so when mSortAscending is false it holds the delivered order
     * reversed.
     */
    private List<Chapter> mChapters;

    private String mBookId;
    private String mBookTitle;
    private String mLastChapterCode;
    /**
     * Chapters arrive in the order the presenter delivers them, and that order counts as
     * ascending.
     */
    private boolean mSortAscending = true;

    private List<String> mChapterNames;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extras are read before super.initData so that mBookTitle, which getTitleText
        // returns, is already set when the base setup runs.
        mBookId = intent.getStringExtra("mBookId");
        mBookTitle = intent.getStringExtra("mBookTitle");
        super.initData();

        tvRight.setVisibility(View.GONE);

        rvChapter.setLayoutManager(new LinearLayoutManager(this));

        mPresenter = new ChapterListPresenterImpl(this, mBookId);
        // start triggers loadChapters.
        mPresenter.start();
    }

    @Override
    public void showLastChapterCode(String chapterCode) {
        // An empty code, as returned when the book has no reading record, becomes "0" before it
        // reaches the adapter.
        mLastChapterCode = TextUtils.isEmpty(chapterCode) ? "0" : chapterCode;
    }

    @Override
    public void showChapters(List<Chapter> chapters) {
        hideLoading();
        // An empty result never clears a list already on screen; the error view appears only when
        // nothing has been shown yet, e.g. the cache was empty and the network returned no
        // chapters.
        if (chapters == null || chapters.size() == 0) {
            if(mChapters == null || mChapters.size() == 0){
                showErrorView();
            }
            return;
        }

        if (mChapters == null) {
            mChapters = new ArrayList<>();
        } else {
            mChapters.clear();
        }
        mChapters.addAll(chapters);
        // A reload arrives in delivered order, so it is flipped to keep the order the user last
        // chose.
        if (!mSortAscending) {
            Collections.reverse(mChapters);
        }

        // The adapter is created on the first non-empty result only, and later results refresh it.
        // The last chapter code and the names are set before the data so that the first bind sees
        // them.
        if (mAdapter == null) {
            rvChapter.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new ReadChapterListAdapter();
            rvChapter.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Ignores a position past the end of the current data.
                    if (mAdapter.getData().size() > position) {
                        Chapter chapter = mAdapter.getData().get(position);
                        ReadActivity.start(getContext(), mBookId, chapter.chapterCode, mBookTitle, false);
                        finish();
                    }
                }
            });

            mAdapter.setLastChapterCode(mLastChapterCode);
            mAdapter.setChapterNames(mChapterNames);
            mAdapter.addData(mChapters);
        } else {
            mAdapter.setLastChapterCode(mLastChapterCode);
            mAdapter.setChapterNames(mChapterNames);
            mAdapter.refreshData(mChapters);
        }
        // chapter_total is filled with the count: for 120 chapters it receives "120".
        tvTotalChapter.setText(String.format(getResources().getString(R.string.chapter_total), String.valueOf(mChapters.size())));
    }

    @Override
    public void showChapterNames(List<String> names) {
        mChapterNames = names;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chapter_list;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return mBookTitle;
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onErrorDismissed() {

    }

    @Override
    public void onRetry() {
        showLoading();
        mPresenter.loadChapters();
    }

    @OnClick({R.id.tvSort})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSort:
                // mAdapter exists only after a non-empty showChapters, so this check also keeps
                // mAdapter non-null below.
                if (mChapters == null || mChapters.isEmpty()) {
                    return;
                }
                rvChapter.stopScroll();

                // The label and icon are picked from the order before the flip below: going from
                // ascending to descending shows chapter_sort_asc and read_cha_asc.
                tvSort.setText(mSortAscending ? R.string.chapter_sort_asc : R.string.chapter_sort_desc);
                tvSort.setCompoundDrawablesWithIntrinsicBounds(mSortAscending ? R.drawable.read_cha_asc : R.drawable.read_cha_desc, 0, 0, 0);

                mSortAscending = !mSortAscending;
                Collections.reverse(mChapters);
                mAdapter.notifyDataChanged();
                ((LinearLayoutManager) rvChapter.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                break;
        }
    }

    /**
     * These extra keys must match the ones read in initData.
     */
    public static void start(Context context, String bookId, String title) {
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra("mBookId", bookId);
        intent.putExtra("mBookTitle", title);
        context.startActivity(intent);
    }
}
