/*
 * Shows a book's chapters by name, each coloured by its state. The chapter whose code equals
 * mLastChapterCode gets the first colour, chapters whose name is in mChapterNames get the second,
 * and all others get the third. setLastChapterCode and setChapterNames do not redraw, so call
 * notifyDataChanged after them.
 */
package com.telsario.literature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.model.bean.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter rows of a catalogue: the last-read chapter is marked, and so are the chapters whose text
 * is on the device. The first list given is kept by reference, so reordering it and calling
 * notifyDataChanged() shows the new order.
 */
public class ReadChapterListAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    /**
     * Starts as a private empty list, then holds whichever list addData adopted or refreshData was
     * given last.
     */
    private List<Chapter> mData = new ArrayList<>();
    private String mLastChapterCode;
    private List<String> mChapterNames;
    private BaseRecyclerViewHolder.OnItemClickListener mListener;

    public void setOnItemClickListener(BaseRecyclerViewHolder.OnItemClickListener listener) {
        mListener = listener;
    }

    public List<Chapter> getData() {
        return mData;
    }

    /**
     * Only stores the code; rows show it at their next bind.
     */
    public void setLastChapterCode(String chapterCode) {
        mLastChapterCode = chapterCode;
    }

    public void setChapterNames(List<String> names) {
        mChapterNames = names;
    }

    public void addData(List<Chapter> data) {
        if (mData.isEmpty()) {
            // The caller's list is adopted by reference, so later appends go into that same list.
            mData = data;
        } else {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void refreshData(List<Chapter> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_chapter, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        Chapter chapter = mData.get(position);
        TextView tvChapterName = holder.itemView.findViewById(R.id.tvChapterName);
        tvChapterName.setText(chapter.chapterName);
        // A chapter counts as cached by its name, not its code. With no names set, no chapter is
        // marked cached.
        boolean cached = mChapterNames != null && mChapterNames.contains(chapter.chapterName);
        // The last-read check comes first, so a last-read chapter that is also cached still gets
        // the first colour.
        tvChapterName.setTextColor(chapter.chapterCode.equals(mLastChapterCode) ? 0xFFE94B35 : cached ? 0xFF333333 : 0xFF999999);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
