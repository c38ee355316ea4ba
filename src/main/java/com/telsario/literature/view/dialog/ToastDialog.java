/*
 * A reusable result dialog: the constructor inflates dialog_toast and sets whether Back cancels
 * it, and configure must then be called to fill the icon, title, message and colours and to wire
 * the confirm button. Calling configure again on the same dialog replaces all of these, because
 * each call sets every view anew.
 */
package com.telsario.literature.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.literature.R;

/**
 * A result dialog: an icon, a title and a message in their colours, and a confirm button that
 * closes it and tells the ActionListener.
 */
public class ToastDialog extends Dialog {

    public interface ActionListener {
        void onConfirm();
    }

    public ToastDialog(Activity activity, boolean cancelable) {
        super(activity);
        setContentView(R.layout.dialog_toast);
        setCancelable(cancelable);
    }

    public void configure(int iconRes, String title, String message, int titleColorRes, int messageColorRes,
                          boolean cancelOnTouchOutside, final ActionListener listener) {
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(iconRes);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // The colour arguments are resource ids resolved through the dialog's context, so a raw
        // colour value in place of an R.color id fails the lookup.
        tvTitle.setTextColor(getContext().getResources().getColor(titleColorRes));
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        tvMessage.setTextColor(getContext().getResources().getColor(messageColorRes));
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with this dialog already
                // closed; a null listener makes the tap throw.
                dismiss();
                listener.onConfirm();
            }
        });
    }
}
