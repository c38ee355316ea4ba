/*
 * Binds the author page's views from a source view into AuthorCenterActivity's fields, with no
 * click handling, and clears them in unbind. Each lookup is required, so a missing id or a view of
 * another class fails at that view.
 */
package com.telsario.literature.ui.bookdetail.author;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;

public class AuthorCenterActivity_ViewBinding implements Unbinder {
    @UiThread
    public AuthorCenterActivity_ViewBinding(final AuthorCenterActivity target, View source) {
        this.target = target;

        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'mIvCover'", SimpleDraweeView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
        target.mNsv = Utils.findRequiredViewAsType(source, R.id.nsv, "field 'mNsv'", NestedScrollView.class);
        // The community list comes from the generic id rv, not an id named after the field, so the
        // layout must keep rv on that list.
        target.mRvCommunity = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRvCommunity'", RecyclerView.class);
        target.mTvBookCount = Utils.findRequiredViewAsType(source, R.id.tvBookCount, "field 'mTvBookCount'", TextView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
        target.llLoadMore = Utils.findRequiredViewAsType(source, R.id.llLoadMore, "field 'llLoadMore'", LinearLayout.class);
        target.mTvHisBooks = Utils.findRequiredViewAsType(source, R.id.tvHisBooks, "field 'mTvHisBooks'", TextView.class);
    }

    /**
     * Only the first call succeeds, because target is cleared before the fields and a repeat
     * throws IllegalStateException. No listeners were attached, so nulling the eight fields is all
     * the release needed.
     */
    @Override
    @CallSuper
    public void unbind() {
        AuthorCenterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvCover = null;
        target.mTvName = null;
        target.mNsv = null;
        target.mRvCommunity = null;
        target.mTvBookCount = null;
        target.srl = null;
        target.llLoadMore = null;
        target.mTvHisBooks = null;
    }

    /**
     * Null once unbound; unbind's check relies on it.
     */
    private AuthorCenterActivity target;
}
