/*
 * Binds the chapter list screen's total label, sort label and chapter list into
 * ChapterListActivity, and sends debounced clicks on the sort label to onViewClicked. unbind
 * clears the fields and detaches that listener, once only.
 */
package com.telsario.literature.ui.bookdetail.catalog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class ChapterListActivity_ViewBinding implements Unbinder {
    @UiThread
    public ChapterListActivity_ViewBinding(final ChapterListActivity target, View source) {
        this.target = target;

        target.tvTotalChapter = Utils.findRequiredViewAsType(source, R.id.tvTotalChapter, "field 'tvTotalChapter'", TextView.class);
        View view;
        // tvSort is found once as a plain View, cast for the field, and kept in tvSortView so
        // unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.tvSort, "field 'tvSort' and method 'onViewClicked'");
        target.tvSort = Utils.castView(view, R.id.tvSort, "field 'tvSort'", TextView.class);
        tvSortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.rvChapter = Utils.findRequiredViewAsType(source, R.id.rvChapter, "field 'rvChapter'", RecyclerView.class);
    }

    /**
     * A repeat call throws because target is cleared first. The listener is removed because it
     * holds the activity through the captured target.
     */
    @Override
    @CallSuper
    public void unbind() {
        ChapterListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTotalChapter = null;
        target.tvSort = null;
        target.rvChapter = null;

        tvSortView.setOnClickListener(null);
        tvSortView = null;
    }

    private ChapterListActivity target;

    private View tvSortView;
}
