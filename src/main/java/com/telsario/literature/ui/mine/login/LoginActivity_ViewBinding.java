/*
 * ButterKnife binding for LoginActivity: wires the WeChat and QQ buttons to LoginActivity.onClick
 * through debouncing listeners, and on unbind detaches them. The two views are kept only so unbind
 * can clear their listeners.
 */
package com.telsario.literature.ui.mine.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;
    private View btWechatView;
    private View btQqView;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Fails if the layout has no such id; the description string names the binding in that
        // error.
        view = Utils.findRequiredView(source, R.id.btWechat, "method 'onClick'");
        btWechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btQq, "method 'onClick'");
        btQqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Removing the listeners stops the buttons from calling into the released target.
        btWechatView.setOnClickListener(null);
        btWechatView = null;
        btQqView.setOnClickListener(null);
        btQqView = null;
    }
}
