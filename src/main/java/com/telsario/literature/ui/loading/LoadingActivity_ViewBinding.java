/*
 * Binds LoadingActivity's three views by id and routes taps on the advert image and the countdown
 * label to jumpOver. Each required lookup throws when its id isn't found in the source view, so
 * the layout must already be in place. unbind clears the target's fields and both click listeners,
 * and calling it a second time throws because the target is already null.
 */
package com.telsario.literature.ui.loading;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;

public class LoadingActivity_ViewBinding implements Unbinder {
    @UiThread
    public LoadingActivity_ViewBinding(final LoadingActivity target, View source) {
        this.target = target;

        target.rLayoutNoNetWork = Utils.findRequiredViewAsType(source, R.id.rLayoutNoNetWork, "field 'rLayoutNoNetWork'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivLoading, "field 'ivLoading' and method 'jumpOver'");
        target.ivLoading = Utils.castView(view, R.id.ivLoading, "field 'ivLoading'", SimpleDraweeView.class);
        // The views are also kept here, because unbind nulls the target's fields first and still
        // needs the views to drop their listeners.
        ivLoadingView = view;
        // The debouncing listener ignores further taps until the next frame, so a double tap
        // doesn't run jumpOver twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.jumpOver(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime' and method 'jumpOver'");
        target.tvEndTime = Utils.castView(view, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
        tvEndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.jumpOver(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoadingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rLayoutNoNetWork = null;
        target.ivLoading = null;
        target.tvEndTime = null;

        ivLoadingView.setOnClickListener(null);
        ivLoadingView = null;
        tvEndTimeView.setOnClickListener(null);
        tvEndTimeView = null;
    }

    private LoadingActivity target;

    private View ivLoadingView;

    private View tvEndTimeView;
}
