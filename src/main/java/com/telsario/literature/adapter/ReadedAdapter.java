/*
 * Shows reading-history records with the book name, the progress, a check box and a shelf label.
 * The check boxes follow checkVisibility, and the selection is a set of book ids, not positions. A
 * check-box tap adds or removes the record's id and then reports the row. A tap on the label of a
 * book not yet on the shelf builds a Books holding only the id and chapter code and hands it to
 * the listener.
 */
package com.telsario.literature.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsario.literature.R;
import com.telsario.literature.model.bean.BookReadRecord;
import com.telsario.literature.model.bean.Books;
import com.telsario.literature.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reading history rows: the book, how far it was read, and "加入书架" (or "已在书架" once on the
 * shelf). In manage mode each row shows a check box; the selection is kept by book id.
 */
public class ReadedAdapter extends RecyclerView.Adapter<ReadedAdapter.ViewHolder> {

    public interface ReadedAdapterListener {
        void onSelectionChanged(int pos);

        /** The row's "加入书架" was tapped: the book goes on the shelf. */
        void onAddToShelf(int pos, Books book);
    }

    private List<BookReadRecord> data = new ArrayList<>();
    /**
     * Keeps the order in which ids were added, so getSelectedIds lists them in that order. Two
     * records with the same bookId share one entry.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private int checkVisibility = View.GONE;
    private ReadedAdapterListener listener;

    public void setListener(ReadedAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<BookReadRecord> data) {
        // The selection stays as it is here; only clear() and selectAll(...) reset it.
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = new ArrayList<>();
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** Selects every row, or none. */
    public void selectAll(boolean all) {
        // Cleared first, so selectAll(false) leaves nothing selected and selectAll(true) holds
        // exactly the current records' ids.
        selectedIds.clear();
        if (all) {
            for (BookReadRecord record : data) {
                selectedIds.add(record.bookId);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedIds() {
        // Returns a copy, so changing it does not touch the selection.
        return new ArrayList<>(selectedIds);
    }

    public void setCheckVisibility(int visibility) {
        checkVisibility = visibility;
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_readed, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookReadRecord record = data.get(position);
        holder.tvBookName.setText(record.bookName);
        // The chapter code is turned into text and passed to formatPercent together with
        // chapterTotal.
        holder.tvProgress.setText("已读 " + ToastUtils.formatPercent(String.valueOf(record.chapterCode), record.chapterTotal));
        holder.cbSelect.setVisibility(checkVisibility);
        // Set on every bind because holders are recycled; the checked state comes from
        // selectedIds, not from the view.
        holder.cbSelect.setChecked(selectedIds.contains(record.bookId));
        holder.cbSelect.setOnClickListener(v -> {
            // Reads the box after the click has already toggled it, so a checked box means the id
            // is added.
            if (holder.cbSelect.isChecked()) {
                selectedIds.add(record.bookId);
            } else {
                selectedIds.remove(record.bookId);
            }
            if (listener != null) {
                listener.onSelectionChanged(holder.getAdapterPosition());
            }
        });
        // Only the value 1 counts as on the shelf; any other value shows "加入书架".
        boolean onShelf = record.isBookMark == 1;
        holder.tvAddShelf.setText(onShelf ? "已在书架" : "加入书架");
        // The label is disabled when the book is on the shelf, so the click listener below only
        // fires for books not yet on it.
        holder.tvAddShelf.setEnabled(!onShelf);
        holder.tvAddShelf.setOnClickListener(v -> {
            Books book = new Books();
            book.bookId = record.bookId;
            book.chapterCode = String.valueOf(record.chapterCode);
            if (listener != null) {
                listener.onAddToShelf(holder.getAdapterPosition(), book);
            }
        });
    }

    /**
     * Looks up the four views once per row, so binding does not search for them again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;
        final TextView tvBookName;
        final TextView tvProgress;
        final TextView tvAddShelf;

        ViewHolder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            tvBookName = itemView.findViewById(R.id.tvBookName);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            tvAddShelf = itemView.findViewById(R.id.tvAddShelf);
        }
    }
}
