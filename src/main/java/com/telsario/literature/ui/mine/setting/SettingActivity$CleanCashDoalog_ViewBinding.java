/*
 * Connects the clean-cache dialog's cancel and OK buttons to the dialog's one onClick handler,
 * each through a listener that drops rapid repeat clicks, and removes that wiring on unbind. The
 * constructor needs the dialog's views to exist already, since both buttons are required, and
 * unbind may run only once.
 */
package com.telsario.literature.ui.mine.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class SettingActivity$CleanCashDoalog_ViewBinding implements Unbinder {

    private SettingActivity.CleanCashDoalog target;
    /**
     * Neither button is assigned to the target; these references exist only so unbind can remove
     * the listeners.
     */
    private View btCleanCancelView;
    private View btCleanOKView;

    @UiThread
    public SettingActivity$CleanCashDoalog_ViewBinding(final SettingActivity.CleanCashDoalog target, View source) {
        this.target = target;
        // findRequiredView throws if the layout lacks the id, and the quoted text names the
        // binding in that error.
        View view = Utils.findRequiredView(source, R.id.btCleanCancel, "method \'onClick\'");
        this.btCleanCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btCleanOK, "method \'onClick\'");
        this.btCleanOKView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target marks the bindings as already cleared, so a second unbind throws instead
        // of doing nothing.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            this.btCleanCancelView.setOnClickListener(null);
            this.btCleanCancelView = null;
            this.btCleanOKView.setOnClickListener(null);
            this.btCleanOKView = null;
        }
    }
}
