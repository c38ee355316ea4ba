/*
 * Finds BaseCommListActivity's list, refresh layout, load-more bar and nested scroll view in the
 * given root view, stores them in the activity's fields, and clears those fields again on unbind.
 */
package com.telsario.literature.base.normallist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class BaseCommListActivity_ViewBinding implements Unbinder {
    @UiThread
    public BaseCommListActivity_ViewBinding(BaseCommListActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, and names the field in the message.
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecycleView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.llLoadMore = Utils.findRequiredViewAsType(source, R.id.llLoadMore, "field 'llLoadMore'", LinearLayout.class);
        target.mNsv = Utils.findRequiredViewAsType(source, R.id.nsv, "field 'mNsv'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind works once: a second call finds target null and throws. target is cleared before
        // the fields, so this binding stops holding the activity.
        BaseCommListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecycleView = null;
        target.mSwipeRefreshLayout = null;
        target.llLoadMore = null;
        target.mNsv = null;
    }

    /**
     * Set in the constructor and null after unbind.
     */
    private BaseCommListActivity target;
}
