/*
 * ButterKnife binding for PayFragment: fills its cost-record list and network-error layout from
 * the fragment's root view, and unbind clears both.
 */
package com.telsario.literature.ui.mine.paytype.pay.payfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class PayFragment_ViewBinding implements Unbinder {

    private PayFragment target;

    @UiThread
    public PayFragment_ViewBinding(PayFragment target, View source) {
        this.target = target;
        // Fails if the id is missing or the view is of another type.
        target.mRvCostRecord = Utils.findRequiredViewAsType(source, R.id.rvCostRecord, "field \'mRvCostRecord\'", RecyclerView.class);
        target.llNetError = Utils.findRequiredViewAsType(source, R.id.llNetError, "field \'llNetError\'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayFragment target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRvCostRecord = null;
            target.llNetError = null;
        }
    }
}
