/*
 * Shows books in item_author_novel rows, filling cover, title, author and introduction on each
 * bind. The adapter keeps its own list: setData empties it and then runs addData, which copies the
 * given items in and redraws every row. Row taps go through each holder to the listener held when
 * that holder was made.
 */
package com.telsario.literature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.model.bean.Books;

import java.util.ArrayList;
import java.util.List;

/**
 * Book rows: cover, title, author and introduction.
 */
public class AuthorNovelListAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    /**
     * Never reassigned, so the lists callers pass in are copied into it, not shared.
     */
    private List<Books> mData = new ArrayList<>();
    private BaseRecyclerViewHolder.OnItemClickListener mListener;

    public void setOnItemClickListener(BaseRecyclerViewHolder.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * setData(null) empties the list, because addData skips the copy but still redraws.
     */
    public void setData(List<Books> data) {
        mData.clear();
        addData(data);
    }

    public void addData(List<Books> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public Books getItem(int position) {
        return mData.get(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is handed the listener held at this moment, so set the listener before rows
        // are made.
        return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_novel, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        Books book = mData.get(position);
        ((SimpleDraweeView) holder.itemView.findViewById(R.id.ivBookCover)).setImageURI(book.cover);
        ((TextView) holder.itemView.findViewById(R.id.tvBookName)).setText(book.bookName);
        ((TextView) holder.itemView.findViewById(R.id.tvBookAuthor)).setText(book.authorName);
        ((TextView) holder.itemView.findViewById(R.id.tvBookIntro)).setText(book.intro);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
