package com.telsario.literature.base;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen with one list: rv inside nsv, pulled down in srl to refresh, with llLoadMore shown
 * while the next page loads when the list is scrolled to its end.
 *
 * Hooks: setupList(rv, srl, llLoadMore, nsv) once the views are bound; onRefresh() and
 * onLoadMore(); hasLoadMore() whether paging is on; setRefreshing(false), stopLoadMore() and
 * setCanLoadMore(boolean) when a page arrived.
 */
public abstract class BaseListActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    private View loadMoreView;
    private boolean canLoadMore = true;
    private boolean loadingMore;

    protected void setupList(RecyclerView rv, SwipeRefreshLayout srl, View llLoadMore, NestedScrollView nsv) {
        recyclerView = rv;
        refreshLayout = srl;
        loadMoreView = llLoadMore;
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setNestedScrollingEnabled(false);
        srl.setOnRefreshListener(this::onRefresh);
        loadMoreView.setVisibility(View.GONE);
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            if (hasLoadMore() && canLoadMore && !loadingMore && !v.canScrollVertically(1)) {
                loadingMore = true;
                loadMoreView.setVisibility(View.VISIBLE);
                onLoadMore();
            }
        });
    }

    protected abstract void onRefresh();

    protected void onLoadMore() {
    }

    protected boolean hasLoadMore() {
        return true;
    }

    protected void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    protected void stopLoadMore() {
        loadingMore = false;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    protected void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onVisible();
    }

    /** The screen came to the front. */
    public void onVisible() {
    }

    /** The list shows no empty view of its own: nothing to hide. */
    protected void hideEmptyView() {
    }

    /** The list shows no network-error view of its own: nothing to hide. */
    protected void hideNetError() {
    }
}
