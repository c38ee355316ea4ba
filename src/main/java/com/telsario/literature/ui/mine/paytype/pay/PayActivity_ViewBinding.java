/*
 * ButterKnife binding for PayActivity: fills the activity's view fields from the root view and
 * routes clicks on the advert image, the WeChat and Alipay rows and the pay button to
 * PayActivity.onClick. Those four clickable views are also kept here so unbind can remove their
 * listeners after nulling the activity's fields. The two check boxes and the two text views are
 * only looked up; no click on them is routed by this class.
 */
package com.telsario.literature.ui.mine.paytype.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;

public class PayActivity_ViewBinding implements Unbinder {

    private PayActivity target;
    private View ivAdView;
    private View rlPayWechatView;
    private View rlPayZfbView;
    private View btPayView;

    @UiThread
    public PayActivity_ViewBinding(final PayActivity target, View source) {
        this.target = target;
        // One lookup serves both the field and the click handler; castView then requires the view
        // to be a SimpleDraweeView.
        View view = Utils.findRequiredView(source, R.id.ivAd, "field \'ivAd\' and method \'onClick\'");
        target.ivAd = Utils.castView(view, R.id.ivAd, "field \'ivAd\'", SimpleDraweeView.class);
        this.ivAdView = view;
        // The clicked view is passed on, so onClick can tell the four sources apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Plain lookups: clicks on the check boxes themselves are not routed to onClick.
        target.mCbPayWechat = Utils.findRequiredViewAsType(source, R.id.cbPayWechat, "field \'mCbPayWechat\'", CheckBox.class);
        target.mCbPayZfb = Utils.findRequiredViewAsType(source, R.id.cbPayZfb, "field \'mCbPayZfb\'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.rlPayWechat, "field \'mRlPayWechat\' and method \'onClick\'");
        target.mRlPayWechat = Utils.castView(view, R.id.rlPayWechat, "field \'mRlPayWechat\'", RelativeLayout.class);
        this.rlPayWechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The Alipay row is bound from R.id.rlPayZfb with the same field-plus-listener pattern as
        // the WeChat row.
        view = Utils.findRequiredView(source, R.id.rlPayZfb, "field \'mRlPayZfb\' and method \'onClick\'");
        target.mRlPayZfb = Utils.castView(view, R.id.rlPayZfb, "field \'mRlPayZfb\'", RelativeLayout.class);
        this.rlPayZfbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvPayType = Utils.findRequiredViewAsType(source, R.id.tvPayType, "field \'mTvPayType\'", TextView.class);
        target.tvPayFirst = Utils.findRequiredViewAsType(source, R.id.tvPayFirst, "field \'tvPayFirst\'", TextView.class);
        // The pay button has no field on the activity; only its listener is set, and btPayView is
        // kept for unbind.
        view = Utils.findRequiredView(source, R.id.btPay, "method \'onClick\'");
        this.btPayView = view;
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
        PayActivity target = this.target;
        // A second unbind throws rather than doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivAd = null;
            target.mCbPayWechat = null;
            target.mCbPayZfb = null;
            target.mRlPayWechat = null;
            target.mRlPayZfb = null;
            target.mTvPayType = null;
            target.tvPayFirst = null;
            // Listeners are removed so the four views stop calling into the released activity.
            this.ivAdView.setOnClickListener(null);
            this.ivAdView = null;
            this.rlPayWechatView.setOnClickListener(null);
            this.rlPayWechatView = null;
            this.rlPayZfbView.setOnClickListener(null);
            this.rlPayZfbView = null;
            this.btPayView.setOnClickListener(null);
            this.btPayView = null;
        }
    }
}
