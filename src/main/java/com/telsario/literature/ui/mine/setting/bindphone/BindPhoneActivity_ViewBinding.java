/*
 * Fills the bind-phone screen's view fields from its layout and sends clicks on the get-code, bind
 * and give-get text views to the screen's onClick, then clears all of it on unbind. A required
 * view that is missing or of the wrong type makes the constructor throw, so the screen's layout
 * must hold every id used here. Three of the views both fill a field and take clicks; the rest
 * only fill fields.
 */
package com.telsario.literature.ui.mine.setting.bindphone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {

    private BindPhoneActivity target;
    /**
     * Click-bound views are kept apart from the target's fields so unbind can detach their
     * listeners after those fields are nulled.
     */
    private View tvGetVcodeView;
    private View tvBindPhoneView;
    private View tvGiveGetView;

    @UiThread
    public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
        this.target = target;
        target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field \'mEtPhone\'", EditText.class);
        target.mEtPutVCode = Utils.findRequiredViewAsType(source, R.id.etPutVCode, "field \'mEtPutVCode\'", EditText.class);
        // One lookup serves both the field and the listener: findRequiredView finds the view,
        // castView checks it is a TextView, and the same instance gets the click listener that
        // forwards to onClick.
        View view = Utils.findRequiredView(source, R.id.tvGetVcode, "field \'mTvGetVCode\' and method \'onClick\'");
        target.mTvGetVCode = Utils.castView(view, R.id.tvGetVcode, "field \'mTvGetVCode\'", TextView.class);
        this.tvGetVcodeView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a double
        // tap sends onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvBindPhone, "field \'mTvBindPhone\' and method \'onClick\'");
        target.mTvBindPhone = Utils.castView(view, R.id.tvBindPhone, "field \'mTvBindPhone\'", TextView.class);
        this.tvBindPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This view is display-only: it is bound as a field with a type check and gets no click
        // handling.
        target.mTvPhoneText = Utils.findRequiredViewAsType(source, R.id.tvPhoneText, "field \'mTvPhoneText\'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvGiveGet, "field \'mTvGiveGet\' and method \'onClick\'");
        target.mTvGiveGet = Utils.castView(view, R.id.tvGiveGet, "field \'mTvGiveGet\'", TextView.class);
        this.tvGiveGetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvGiveReceived = Utils.findRequiredViewAsType(source, R.id.tvGiveReceived, "field \'mTvGiveReceived\'", TextView.class);
        target.mTvFailContext = Utils.findRequiredViewAsType(source, R.id.tvFailContext, "field \'mTvFailContext\'", TextView.class);
        target.mRlBindStatus = Utils.findRequiredViewAsType(source, R.id.rlBindStatus, "field \'mRlBindStatus\'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local so its fields can still be nulled after this.target is
        // cleared.
        BindPhoneActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mEtPhone = null;
            target.mEtPutVCode = null;
            target.mTvGetVCode = null;
            target.mTvBindPhone = null;
            target.mTvPhoneText = null;
            target.mTvGiveGet = null;
            target.mTvGiveReceived = null;
            target.mTvFailContext = null;
            target.mRlBindStatus = null;
            // Removing the listeners drops the anonymous classes' references to the screen, so
            // these views no longer keep it reachable.
            this.tvGetVcodeView.setOnClickListener(null);
            this.tvGetVcodeView = null;
            this.tvBindPhoneView.setOnClickListener(null);
            this.tvBindPhoneView = null;
            this.tvGiveGetView.setOnClickListener(null);
            this.tvGiveGetView = null;
        }
    }
}
