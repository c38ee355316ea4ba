package com.telsario.literature.base;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
