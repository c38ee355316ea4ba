/*
 * Shows a tip by building a centred TextView with the icon drawn above the text and placing it in
 * a plain Dialog. Each show call creates a new dialog, and the shared instance keeps no state
 * between calls.
 */
package com.telsario.literature.view.tip;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short tip: an icon over a message, in a dialog.
 */
public class TipDialog {

    private static final TipDialog INSTANCE = new TipDialog();

    public static TipDialog getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String msg, int iconRes) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText(msg);
        text.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.show();
    }
}
