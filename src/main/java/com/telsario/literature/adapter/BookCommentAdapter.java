/*
 * Shows comments with the name, the text and the like count, and marks the like label selected
 * when the comment's isGood is "yes". setData keeps the given list by reference and does not copy
 * it. Row taps are not wired: only the like label reports, through mLikeListener, with the row's
 * position at tap time.
 */
package com.telsario.literature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.base.BaseRecyclerViewHolder;
import com.telsario.literature.model.bean.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows of the book detail: who, what, and the likes; a tap on the likes reports the row
 * to the like listener.
 */
public class BookCommentAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private List<Comment> mData = new ArrayList<>();
    private BaseRecyclerViewHolder.OnItemClickListener mLikeListener;

    public void setOnLikeClickListener(BaseRecyclerViewHolder.OnItemClickListener listener) {
        mLikeListener = listener;
    }

    public void setData(List<Comment> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public Comment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No item listener is given, so a tap on the row itself does nothing; only the like label
        // set up in onBindViewHolder reacts.
        return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_comment, parent, false), null);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, int position) {
        Comment comment = mData.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tvCommentName)).setText(comment.nickName);
        ((TextView) holder.itemView.findViewById(R.id.tvCommentContent)).setText(comment.message);
        TextView tvLike = holder.itemView.findViewById(R.id.tvCommentLike);
        // For example, a goodCount of 12 shows "赞 12".
        tvLike.setText("赞 " + comment.goodCount);
        tvLike.setSelected("yes".equals(comment.isGood));
        // A new listener is set on each bind, and getAdapterPosition gives the row's position when
        // it is tapped rather than the position it had when bound.
        tvLike.setOnClickListener(v -> mLikeListener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
