/*
 * Connects SettingActivity's annotated fields and its click handler to the views under a given
 * root. The constructor looks up each required id and casts it to the field's type. For each of
 * the nine clickable ids it installs a debouncing listener that forwards to target.onClick. It
 * also keeps the view references so unbind can later remove those listeners. unbind nulls the
 * target's fields and the listeners, and throws if called a second time.
 */
package com.telsario.literature.ui.mine.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class SettingActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private SettingActivity target;
    /**
     * These view fields exist only so unbind can detach the listeners. rlPersonalSetting,
     * rlEmptyCache and rlReadSet have no matching field in the activity.
     */
    private View tvChangePhoneView;
    private View btExitLoginView;
    private View rlBindPhoneView;
    private View ivNightView;
    private View ivAutoPayView;
    private View tvUpdateView;
    private View rlPersonalSettingView;
    private View rlEmptyCacheView;
    private View rlReadSetView;

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;
        target.mTvIsBind = Utils.findRequiredViewAsType(source, R.id.tvIsBind, "field \'mTvIsBind\'", TextView.class);
        target.mTvBindNumber = Utils.findRequiredViewAsType(source, R.id.tvBindNumber, "field \'mTvBindNumber\'", TextView.class);
        // For an id that is both a field and a click target, one lookup serves both.
        // findRequiredView fetches the view, castView checks its type for the field, and the same
        // view then gets the listener.
        View view = Utils.findRequiredView(source, R.id.tvChangePhone, "field \'mTvChangePhone\' and method \'onClick\'");
        target.mTvChangePhone = Utils.castView(view, R.id.tvChangePhone, "field \'mTvChangePhone\'", TextView.class);
        this.tvChangePhoneView = view;
        // DebouncingOnClickListener suppresses clicks fired in quick succession before forwarding
        // to target.onClick, so a double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btExitLogin, "field \'mBtExitLogin\' and method \'onClick\'");
        target.mBtExitLogin = Utils.castView(view, R.id.btExitLogin, "field \'mBtExitLogin\'", Button.class);
        this.btExitLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlBindPhone, "field \'mRlBindPhone\' and method \'onClick\'");
        target.mRlBindPhone = Utils.castView(view, R.id.rlBindPhone, "field \'mRlBindPhone\'", RelativeLayout.class);
        this.rlBindPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivNight, "field \'mIvNight\' and method \'onClick\'");
        target.mIvNight = Utils.castView(view, R.id.ivNight, "field \'mIvNight\'", ImageView.class);
        this.ivNightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivAutoPay, "field \'mIvAutoPay\' and method \'onClick\'");
        target.mIvAutoPay = Utils.castView(view, R.id.ivAutoPay, "field \'mIvAutoPay\'", ImageView.class);
        this.ivAutoPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only views, bound with a typed lookup and given no listener.
        target.mTvCachecount = Utils.findRequiredViewAsType(source, R.id.tvCachecount, "field \'mTvCachecount\'", TextView.class);
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field \'mTvVersion\'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvUpdate, "field \'mTvUpdate\' and method \'onClick\'");
        target.mTvUpdate = Utils.castView(view, R.id.tvUpdate, "field \'mTvUpdate\'", TextView.class);
        this.tvUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Click-only ids: the view is found and given a listener but is stored in no activity
        // field.
        view = Utils.findRequiredView(source, R.id.rlPersonalSetting, "method \'onClick\'");
        this.rlPersonalSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlEmptyCache, "method \'onClick\'");
        this.rlEmptyCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlReadSet, "method \'onClick\'");
        this.rlReadSetView = view;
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
        SettingActivity target = this.target;
        // A second call throws IllegalStateException instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first is what makes any later unbind call fail the check above.
            this.target = null;
            target.mTvIsBind = null;
            target.mTvBindNumber = null;
            target.mTvChangePhone = null;
            target.mBtExitLogin = null;
            target.mRlBindPhone = null;
            target.mIvNight = null;
            target.mIvAutoPay = null;
            target.mTvCachecount = null;
            target.mTvVersion = null;
            target.mTvUpdate = null;
            // Removing each listener drops the anonymous listener's hold on the activity through
            // the captured target.
            this.tvChangePhoneView.setOnClickListener(null);
            this.tvChangePhoneView = null;
            this.btExitLoginView.setOnClickListener(null);
            this.btExitLoginView = null;
            this.rlBindPhoneView.setOnClickListener(null);
            this.rlBindPhoneView = null;
            this.ivNightView.setOnClickListener(null);
            this.ivNightView = null;
            this.ivAutoPayView.setOnClickListener(null);
            this.ivAutoPayView = null;
            this.tvUpdateView.setOnClickListener(null);
            this.tvUpdateView = null;
            this.rlPersonalSettingView.setOnClickListener(null);
            this.rlPersonalSettingView = null;
            this.rlEmptyCacheView.setOnClickListener(null);
            this.rlEmptyCacheView = null;
            this.rlReadSetView.setOnClickListener(null);
            this.rlReadSetView = null;
        }
    }
}
