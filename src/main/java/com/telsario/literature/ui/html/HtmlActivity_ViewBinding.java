/*
 * Binds the HTML page's progress bar and web view into HtmlActivity's fields, each by a required
 * lookup. unbind nulls them again and throws if called a second time.
 */
package com.telsario.literature.ui.html;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telsario.literature.R;

public class HtmlActivity_ViewBinding implements Unbinder {
    @UiThread
    public HtmlActivity_ViewBinding(HtmlActivity target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.wvContent = Utils.findRequiredViewAsType(source, R.id.wvContent, "field 'wvContent'", WebView.class);
    }

    /**
     * No listeners were attached, so clearing the two fields is all the release needed.
     */
    @Override
    @CallSuper
    public void unbind() {
        HtmlActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.progressBar = null;
        target.wvContent = null;
    }

    private HtmlActivity target;
}
