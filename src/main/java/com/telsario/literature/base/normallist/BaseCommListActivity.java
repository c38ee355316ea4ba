/*
 * Base screen for a paged list: subclasses supply the adapter, the presenter and the empty view,
 * and this class keeps the page counter in step with the presenter's results. loadMore, refresh
 * and onRefresh request pages, and showList receives them. It replaces the adapter data for page 1
 * and appends for later pages, while onLoadError ends the loading indicators.
 */
package com.telsario.literature.base.normallist;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseListActivity2;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.model.bean.ListData;

public abstract class BaseCommListActivity<T> extends BaseListActivity2 implements ListContract.ListView {
    @BindView(R.id.rv)
    protected RecyclerView mRecycleView;
    @BindView(R.id.srl)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.llLoadMore)
    LinearLayout llLoadMore;
    @BindView(R.id.nsv)
    NestedScrollView mNsv;
    protected ListContract.ListPresenter presenter;
    protected BaseCommListAdapter<T> adapter;
    /**
     * Page numbers start at 1; showList overwrites this with the page index the server reports.
     */
    public int currentPage = 1;

    @Override
    protected void loadMore() {
        currentPage++;
        presenter.loadPage(currentPage);
    }

    @Override
    protected void refresh() {
        currentPage = 1;
        presenter.loadPage(currentPage);
    }

    protected abstract BaseCommListAdapter<T> createAdapter();

    protected abstract ListContract.ListPresenter createPresenter();

    protected abstract void showEmpty();

    @Override
    public void showList(ListData list) {
        hideLoading();
        stopRefreshing();
        stopLoadingMore();
        if (list == null || list.list == null || list.list.size() == 0){
            if(currentPage == 1){
                showEmpty();
            }else {
                // nothing came back for this page, step back so it is requested again
                currentPage--;
            }
            return;
        }
        currentPage = list.pageIndex;
        if (adapter == null) {
            // Created lazily on the first non-empty page, so an empty first result never attaches
            // an adapter.
            adapter = createAdapter();
            recyclerView.setAdapter(adapter);
        }
        if (currentPage == 1) {
            adapter.setData(list.list);
        } else {
            adapter.addData(list.list);
        }
        // For example, with pageCount 3, receiving page 3 switches load-more off.
        if (currentPage == list.pageCount) {
            setLoadMoreEnabled(false);
        }


    }


    @Override
    protected void initView() {
        // The inherited view fields are filled before super.initView() runs, and the presenter
        // exists before initData is called.
        recyclerView = mRecycleView;
        //去掉默认更改动画,RecyclerView Item更新时可以使Item完全刷新
        mRecycleView.setItemAnimator(null);
        refreshLayout = mSwipeRefreshLayout;
        loadMoreView = llLoadMore;
        scrollView = mNsv;
        super.initView();
        presenter = createPresenter();
        initData();
    }

    @Override
    protected int getLayoutId() {
        // This layout must hold the rv, srl, llLoadMore and nsv views bound above.
        return R.layout.layout_base_recycle;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }


    @Override
    public void onRefresh() {
        showLoading();
        currentPage = 1;
        // Unlike refresh, this goes through loadData and shows the loading indicator first.
        presenter.loadData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resourceHolder != null)
            resourceHolder.release();

    }

    @Override
    public void onLoadError() {
        hideLoading();
        stopRefreshing();
        stopLoadingMore();
        // A failure on page 1 gets the base class error handling; a failure on a later page only
        // turns off load-more, and the items already shown stay in place.
        if(currentPage == 1) {
            super.onLoadError();
        }else {
            setLoadMoreEnabled(false);
        }
    }
}
