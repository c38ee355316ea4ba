/*
 * Shows a two-column grid of recharge amounts for one payment channel and records which amount the
 * user picks. newInstance stores the channel and its id as arguments, and onCreate reads them
 * back. initView builds the grid and asks PayPresenter for the amounts when the network is up, or
 * shows the error layout otherwise. The presenter answers through showMoneyList, which also sets
 * the first-recharge flag. While that flag is on, each selection and each return to visibility
 * posts a FirstPayEvent carrying the selected amount's first-recharge fee.
 */
package com.telsario.literature.ui.mine.paytype.pay.payfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.telsario.literature.R;
import com.telsario.literature.adapter.PayAdapter;
import com.telsario.literature.base.BaseFragment;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.decoration.SpaceItemDecorationNormal;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.MoneyData;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists recharge amounts for one pay type. The host reads the choice through getSelectedMoney(),
 * which is null until an item is tapped or selected, and again after a failed or empty reload.
 */
public class PayFragment extends BaseFragment implements PayFragmentContract.View {

    /**
     * Compared against the "type" argument in initView and loadData; any other channel value loads
     * nothing.
     */
    public static String WECHAT_TYPE = "wechat";
    public static String ALIPAY_TYPE = "alipay";
    @BindView(R.id.rvCostRecord)
    RecyclerView mRvCostRecord;
    public PayPresenter presenter;
    @BindView(R.id.llNetError)
    LinearLayout llNetError;
    /**
     * Comes from the presenter's isFirst argument or from setRechargeEnabled, and gates every
     * FirstPayEvent post in this class.
     */
    private boolean rechargeEnabled;
    private MoneyData selectedMoney;
    private Context context;
    private Activity activity;
    private String payType;
    /**
     * Handed to the adapter in setData, so a clicked position indexes this list directly.
     */
    public List<MoneyData> moneyList = new ArrayList<>();
    private PayAdapter adapter;
    private String payTypeId;


    /**
     * The fragment must be created here, because onCreate reads both the "type" and "typeid" keys
     * from getArguments() without checking for null.
     */
    public static PayFragment newInstance(String payType, String payTypeId) {
        PayFragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", payType);
        bundle.putString("typeid", payTypeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only holds until the next showMoneyList call, which overwrites the flag with the presenter's
     * value.
     */
    public void setRechargeEnabled(boolean rechargeEnabled) {
        this.rechargeEnabled = rechargeEnabled;
    }

    @Override
    public void showMoneyList(boolean isFirst, List<MoneyData> list) {
        // The error path passes false, so a failed load also switches the first-recharge events
        // off.
        rechargeEnabled = isFirst;
        llNetError.setVisibility(View.GONE);
        // The presenter's error path passes null. A null or empty list empties moneyList, the
        // adapter and the selected amount, so no stale amount can be picked or paid.
        if (!StringUtils.isEmpty(list)) {
            moneyList.clear();
            moneyList.addAll(list);
            // A non-empty reload leaves selectedMoney unchanged; only the empty branch below
            // resets it.
            adapter.setData(moneyList);
        } else {
            moneyList.clear();
            adapter.clear();
            selectedMoney = null;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay;
    }

    @Override
    protected void initView() {

        // The presenter must exist before the load below, and a new one is created each time
        // initView runs.
        presenter = new PayPresenter(getActivity(), getContext(), this);

        // context was captured in onCreate; 2 is the column count of the grid.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(context, 2);
        SpaceItemDecorationNormal spaceItemDecoration = new SpaceItemDecorationNormal(40, 30);
        adapter = new PayAdapter(context);

        mRvCostRecord.addItemDecoration(spaceItemDecoration);
        mRvCostRecord.setLayoutManager(gridLayoutManager);

        // With nested scrolling off, the grid scrolls along with an enclosing scrolling parent
        // rather than on its own.
        mRvCostRecord.setNestedScrollingEnabled(false);

        mRvCostRecord.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes moneyList, which mirrors the adapter's data after setData.
                selectedMoney = moneyList.get(position);
                adapter.setSelectedPosition(position);
                if (rechargeEnabled) {
                    EventBus.getDefault().post(new AppEvents.FirstPayEvent(selectedMoney.firstRechargeFee));
                }
            }
        });

        // A second selection path: the adapter reports the MoneyData itself instead of a position,
        // and the same event rule applies.
        adapter.setOnMoneySelectListener(new PayAdapter.OnMoneySelectListener() {
            @Override
            public void onMoneySelect(MoneyData money) {
                selectedMoney = money;
                if (rechargeEnabled) {
                    EventBus.getDefault().post(new AppEvents.FirstPayEvent(selectedMoney.firstRechargeFee));
                }
            }
        });


        // Without a connection no request is sent and only the error layout shows; loadData issues
        // the same request without this check.
        if (ToastUtils.isNetworkConnected(false)) {

            // payType must be non-null here, because it is dereferenced before being compared.
            if (payType.equals(WECHAT_TYPE)) {
                presenter.loadMoneyList(payTypeId, WECHAT_TYPE);
            } else if (payType.equals(ALIPAY_TYPE)) {
                presenter.loadMoneyList(payTypeId, ALIPAY_TYPE);
            }

        } else {
            llNetError.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void loadData() {
        super.loadData();

        // Same request as initView, but with no connectivity check.
        if (payType.equals(WECHAT_TYPE)) {
            presenter.loadMoneyList(payTypeId, WECHAT_TYPE);
        } else if (payType.equals(ALIPAY_TYPE)) {
            presenter.loadMoneyList(payTypeId, ALIPAY_TYPE);
        }
    }

    public MoneyData getSelectedMoney() {
        return selectedMoney;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        payType = getArguments().getString("type");
        payTypeId = getArguments().getString("typeid");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the presenter's view is cleared, responses that arrive afterwards are ignored.
        presenter.detachView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Announces the fee of the selected amount; with none selected there is none to announce.
            if (rechargeEnabled && selectedMoney != null) {
                EventBus.getDefault().post(new AppEvents.FirstPayEvent(selectedMoney.firstRechargeFee));
            }
        }
    }
}
