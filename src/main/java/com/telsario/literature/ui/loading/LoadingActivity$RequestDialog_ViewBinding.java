/*
 * Sends debounced clicks on btRequestOK to the request dialog's onClick. No dialog field holds the
 * button, so the view is kept here only so that unbind can detach it.
 */
package com.telsario.literature.ui.loading;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class LoadingActivity$RequestDialog_ViewBinding implements Unbinder {
    @UiThread
    public LoadingActivity$RequestDialog_ViewBinding(final LoadingActivity.RequestDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btRequestOK, "method 'onClick'");
        btRequestOKView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Checks and nulls the target field directly, so a second call still throws. The listener is
     * removed so the button no longer holds the dialog.
     */
    @Override
    @CallSuper
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        btRequestOKView.setOnClickListener(null);
        btRequestOKView = null;
    }

    private LoadingActivity.RequestDialog target;

    private View btRequestOKView;
}
