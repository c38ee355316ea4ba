package com.telsario.literature.base;

import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen with one paged list, the sibling of BaseListActivity: the subclass puts its four
 * views in recyclerView (rv), refreshLayout (srl), loadMoreView (llLoadMore) and scrollView (nsv)
 * and then calls super.initView(), which wires them.
 *
 * Hooks: refresh() on a pull (page 1 again), loadMore() when the list is scrolled to its end,
 * onRefresh() for the first load and reload() (with the loading view); hasPullToRefresh(),
 * getHeaderLayoutId() (a view above the list, 0 for none) and setupDecoration(). When a page
 * arrived: stopRefreshing(), stopLoadingMore(), setLoadMoreEnabled(boolean); onLoadError() shows
 * the error view over the list, a tap on it reloads (onRetry).
 */
public abstract class BaseListActivity2 extends BaseActivity {

    /** Something the screen holds until it goes. */
    public interface ResourceHolder {
        void release();
    }

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View loadMoreView;
    protected NestedScrollView scrollView;
    protected ResourceHolder resourceHolder;
    private FrameLayout errorView;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        if (getHeaderLayoutId() != 0) {
            ((ViewGroup) recyclerView.getParent()).addView(getLayoutInflater().inflate(getHeaderLayoutId(), null), 0);
        }
        setupDecoration();
        refreshLayout.setEnabled(hasPullToRefresh());
        refreshLayout.setOnRefreshListener(this::refresh);
        loadMoreView.setVisibility(View.GONE);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            if (loadMoreEnabled && !loadingMore && !v.canScrollVertically(1)) {
                loadingMore = true;
                loadMoreView.setVisibility(View.VISIBLE);
                loadMore();
            }
        });
    }

    protected abstract void loadMore();

    protected abstract void refresh();

    public abstract void onRefresh();

    protected abstract boolean hasPullToRefresh();

    protected abstract int getHeaderLayoutId();

    protected abstract void setupDecoration();

    @Override
    public void loadData() {
        onRefresh();
    }

    protected void reload() {
        setLoadMoreEnabled(true);
        onRefresh();
    }

    @Override
    public void onRetry() {
        reload();
    }

    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    protected void stopLoadingMore() {
        loadingMore = false;
        loadMoreView.setVisibility(View.GONE);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** The first page failed: the error view covers the list until tapped. */
    public void onLoadError() {
        if (errorView == null) {
            errorView = new FrameLayout(this);
            errorView.setBackgroundColor(Color.WHITE);
            ((ViewGroup) refreshLayout.getParent()).addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showErrorView("加载失败，点击重试", errorView);
    }
}
