/*
 * ButterKnife binding for ReadeActivity: fills the activity's list, refresh, scroll and bottom-bar
 * fields from the root view and routes clicks on the delete text to onViewClicked. The delete view
 * is also kept here so unbind can remove its listener after the activity's fields are nulled.
 */
package com.telsario.literature.ui.mine.readed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class ReadeActivity_ViewBinding implements Unbinder {

    private ReadeActivity target;
    private View tvDeleteBookView;

    @UiThread
    public ReadeActivity_ViewBinding(final ReadeActivity target, View source) {
        this.target = target;
        // One lookup serves both the field and the listener; castView then requires the view to be
        // a TextView.
        View view = Utils.findRequiredView(source, R.id.tvDeleteBook, "field \'mTvDelete\' and method \'onViewClicked\'");
        target.mTvDelete = Utils.castView(view, R.id.tvDeleteBook, "field \'mTvDelete\'", TextView.class);
        this.tvDeleteBookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onViewClicked takes no argument, so the clicked view is dropped.
                target.onViewClicked();
            }
        });
        // Each plain lookup fails if the id is missing or the view is of another type.
        target.mRvRecords = Utils.findRequiredViewAsType(source, R.id.rv, "field \'mRvRecords\'", RecyclerView.class);
        target.llLoadMore = Utils.findRequiredViewAsType(source, R.id.llLoadMore, "field \'llLoadMore\'", LinearLayout.class);
        target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rlBottom, "field \'rlBottom\'", RelativeLayout.class);
        target.cbAll = Utils.findRequiredViewAsType(source, R.id.cbAll, "field \'cbAll\'", CheckBox.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field \'srl\'", SwipeRefreshLayout.class);
        target.mNsv = Utils.findRequiredViewAsType(source, R.id.nsv, "field \'mNsv\'", NestedScrollView.class);
        // The view with R.id.line must be an ImageView.
        target.mLine = Utils.findRequiredViewAsType(source, R.id.line, "field \'mLine\'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReadeActivity target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTvDelete = null;
            target.mRvRecords = null;
            target.llLoadMore = null;
            target.rlBottom = null;
            target.cbAll = null;
            target.srl = null;
            target.mNsv = null;
            target.mLine = null;
            // Removing the listener stops the delete text from calling into the released activity.
            this.tvDeleteBookView.setOnClickListener(null);
            this.tvDeleteBookView = null;
        }
    }
}
