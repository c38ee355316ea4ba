/*
 * Shows recharge records, each with its money value followed by 元 and its createTime text as
 * given. The items and the click listener come from BaseCommListAdapter, and the listener is
 * handed to each holder as it is made.
 */
package com.telsario.literature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.model.bean.AddMoneyInfo;

/**
 * Recharge orders, one a row: the amount and when it was made.
 */
public class RecordRechargeAdapter extends BaseCommListAdapter<AddMoneyInfo> {

    private final Context context;

    public RecordRechargeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's context.
        return new BaseRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record_recharge, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // getItem comes from BaseCommListAdapter and reads the same items the base class counts.
        AddMoneyInfo info = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.tvMoney)).setText(info.money + "元");
        ((TextView) holder.itemView.findViewById(R.id.tvTime)).setText(info.createTime);
    }
}
