/*
 * Rows live in one list: setData replaces it and addData extends it, and each call tells
 * RecyclerView what changed. Subclasses create and bind the holders and can hand listener to each
 * one.
 */
package com.telsario.literature.base.normallist;

import android.support.v7.widget.RecyclerView;

import com.telsario.literature.base.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a BaseCommListActivity: setData for page 1, addData for the pages after it.
 */
public abstract class BaseCommListAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected final List<T> items = new ArrayList<>();
    protected BaseRecyclerViewHolder.OnItemClickListener listener;

    public void setData(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        // start is read before addAll. With 20 rows and 10 added, rows 20 to 29 are reported as
        // inserted.
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(BaseRecyclerViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 to getItemCount() - 1.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
