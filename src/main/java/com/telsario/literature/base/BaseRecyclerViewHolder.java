/*
 * Clicks on a row reach the listener passed in, with the row's current adapter position rather
 * than the position it was bound at.
 */
package com.telsario.literature.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row that reports taps on itself to the adapter's OnItemClickListener.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseRecyclerViewHolder(View itemView, final OnItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            // Taps are dropped when there is no listener, or while the row has no adapter
            // position, as during its removal.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
