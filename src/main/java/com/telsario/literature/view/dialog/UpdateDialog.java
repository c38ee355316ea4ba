/*
 * An update prompt as a DialogFragment whose two buttons each dismiss it and then call onConfirm
 * or onCancel. setOnUpdateListener has to be called before a button is tapped, because both
 * handlers call the listener without a null check.
 */
package com.telsario.literature.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.literature.R;

/**
 * Offers the app's update: confirm or cancel, told to the OnUpdateListener. Only its buttons close it.
 */
public class UpdateDialog extends DialogFragment {

    private OnUpdateListener listener;

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the fragment, not on the Dialog, because DialogFragment applies its own
        // cancelable flag to the Dialog it creates.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        view.findViewById(R.id.btUpdateConfirm).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        view.findViewById(R.id.btUpdateCancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
        return view;
    }

    public interface OnUpdateListener {
        void onConfirm();

        void onCancel();
    }
}
