/*
 * ButterKnife binding for PayRecordActivity: the constructor fills six view fields of the activity
 * from the given root view and unbind sets them back to null. No click handling is bound here, so
 * unbind only has fields to clear.
 */
package com.telsario.literature.ui.mine.payrecord;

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

public class PayRecordActivity_ViewBinding implements Unbinder {

    private PayRecordActivity target;

    @UiThread
    public PayRecordActivity_ViewBinding(PayRecordActivity target, View source) {
        this.target = target;
        // The field mRvCostRecord is bound to R.id.rv; each lookup here fails if the id is missing
        // or the view is of another type, and the string names the field in that error.
        target.mRvCostRecord = Utils.findRequiredViewAsType(source, R.id.rv, "field \'mRvCostRecord\'", RecyclerView.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field \'srl\'", SwipeRefreshLayout.class);
        target.llLoadMore = Utils.findRequiredViewAsType(source, R.id.llLoadMore, "field \'llLoadMore\'", LinearLayout.class);
        target.mNsv = Utils.findRequiredViewAsType(source, R.id.nsv, "field \'mNsv\'", NestedScrollView.class);
        target.mLlNetErrorRecord = Utils.findRequiredViewAsType(source, R.id.llNetErrorRecord, "field \'mLlNetErrorRecord\'", LinearLayout.class);
        // The view with this id must be a LinearLayout, whatever the field's name suggests.
        target.mRLayoutNoDataRecord = Utils.findRequiredViewAsType(source, R.id.rLayoutNoDataRecord, "field \'mRLayoutNoDataRecord\'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayRecordActivity target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRvCostRecord = null;
            target.srl = null;
            target.llLoadMore = null;
            target.mNsv = null;
            target.mLlNetErrorRecord = null;
            target.mRLayoutNoDataRecord = null;
        }
    }
}
