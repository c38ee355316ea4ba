/*
 * Lists the amounts of one pay type and draws the cell at selectedPosition as selected. setData
 * moves the selection to the first cell and reports that amount, so the screen has a choice before
 * any tap. A tap goes to the base class listener, and the screen moves the highlight by calling
 * setSelectedPosition.
 */
package com.telsario.literature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.base.normallist.BaseCommListAdapter;
import com.telsario.literature.model.bean.MoneyData;

import java.util.List;

/**
 * The recharge amounts of one pay type, one cell each; the selected one is highlighted. A new list
 * selects its first amount and reports it to the OnMoneySelectListener; a tap goes to the item
 * click listener.
 */
public class PayAdapter extends BaseCommListAdapter<MoneyData> {

    public interface OnMoneySelectListener {
        void onMoneySelect(MoneyData money);
    }

    private final Context context;
    /**
     * An index into items. It is 0 at first and after each setData, and clear() leaves it
     * unchanged.
     */
    private int selectedPosition;
    private OnMoneySelectListener moneySelectListener;

    public PayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(List<MoneyData> list) {
        super.setData(list);
        setSelectedPosition(0);
        // With three amounts, cell 0 is highlighted and its MoneyData is reported. An empty list
        // reports nothing.
        if (moneySelectListener != null && !items.isEmpty()) {
            moneySelectListener.onMoneySelect(getItem(0));
        }
    }

    /**
     * Empties the list without resetting the selection or calling the money listener.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnMoneySelectListener(OnMoneySelectListener moneySelectListener) {
        this.moneySelectListener = moneySelectListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pay, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tvMoney)).setText(getItem(position).money + "元");
        // Every cell other than selectedPosition is set unselected, so a recycled cell drops an
        // old highlight.
        holder.itemView.setSelected(position == selectedPosition);
    }
}
