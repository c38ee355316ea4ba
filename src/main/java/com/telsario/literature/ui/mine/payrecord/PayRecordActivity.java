/*
 * Shows the user's recharge records as a paged list with pull-to-refresh and load-more, built on
 * BaseListActivity hooks. initView creates the presenter and asks for the first page; refresh and
 * load-more set the page number and call the presenter, which answers through showRecords.
 * showRecords replaces or extends the kept list and decides whether another page can be loaded.
 */
package com.telsario.literature.ui.mine.payrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telsario.literature.R;
import com.telsario.literature.adapter.RecordRechargeAdapter;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseListActivity;
import com.telsario.literature.model.bean.AddMoneyInfo;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PayRecordActivity extends BaseListActivity implements PayRecordContract.View {
    @BindView(R.id.rv)
    RecyclerView mRvCostRecord;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.llLoadMore)
    LinearLayout llLoadMore;
    @BindView(R.id.nsv)
    NestedScrollView mNsv;
    @BindView(R.id.llNetErrorRecord)
    LinearLayout mLlNetErrorRecord;              // 网络错误显示
    @BindView(R.id.rLayoutNoDataRecord)
    LinearLayout mRLayoutNoDataRecord;           // 无数据显示

    /**
     * Rows gathered across pages; the adapter is always handed this whole list.
     */
    private List<AddMoneyInfo> records = new ArrayList<>();
    private RecordRechargeAdapter adapter;
    private PayRecordContract.Presenter presenter;
    /**
     * Page last requested or reported: onRefresh resets it to 1 and onLoadMore adds one before
     * each request.
     */
    private int pageIndex;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PayRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected boolean hasLoadMore() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_record;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.mine_expense_calendar);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        presenter.start();
    }

    @Override
    protected void onRefresh() {
        pageIndex = 1;
        presenter.loadPage(pageIndex);
    }

    @Override
    protected void onLoadMore() {
        pageIndex += 1;
        presenter.loadPage(pageIndex);
    }

    @Override
    protected void initView() {
        super.initView();
        presenter = new PayRecordPresenter(this);
        setupList(mRvCostRecord, srl, llLoadMore, mNsv);
        adapter = new RecordRechargeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // When offline, the network error view is shown and no request is made; onRetry later
        // reloads through presenter.start.
        if (!ToastUtils.isNetworkConnected(false)) {
            showErrorView(getString(R.string.pay_net_error), mLlNetErrorRecord);
            return;
        }
        presenter.start();
    }

    @Override
    public void showRecords(List<AddMoneyInfo> data, int pageIndex, int totalPage) {
        hideLoading();
        setRefreshing(false);
        stopLoadMore();

        if (data != null) {
            // Adopts the page the presenter reports, so the next load more continues from it; after
            // a failed page the next load more asks for that page again.
            this.pageIndex = pageIndex;
            // A page index of 1 or less replaces the list instead of appending, so a refresh does
            // not duplicate rows.
            if (pageIndex <= 1) {
                records.clear();
            }
            records.addAll(data);
            adapter.setData(records);
            // Example: page 2 of 3 keeps load-more on; page 3 of 3 turns it off.
            if (pageIndex < totalPage) {
                setCanLoadMore(true);
            } else {
                setCanLoadMore(false);
            }
        } else {
            // Empty or failed result: rows already shown stay as they are, and only when none are
            // shown is the network error hidden and the no-data view shown; load-more is left
            // unchanged either way.
            if (records != null && records.size() > 0) return;

            if (mLlNetErrorRecord != null) mLlNetErrorRecord.setVisibility(View.GONE);
            mRLayoutNoDataRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }
}
