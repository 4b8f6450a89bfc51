/*
 * Shows a frameless dialog fragment that asks another part of the app, through local broadcasts,
 * to add a blur layer when its view is created and to remove it when the dialog is dismissed.
 * onCreate sets the style, onCreateView inflates the layout, sends the add action and wires the
 * background tap, and onViewCreated wires the button. onDismiss runs an optional callback and then
 * sends the remove action, so every path that calls dismiss ends with the blur removed.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CriticalListeningDialogFragment extends DialogFragment {

    /**
     * Optional; set through setDismissCallback and called from onDismiss only when it is non-null.
     */
    ZoneFragment.DismissCallback dismissCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.critical_listening_dailog_layout, container);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

        //Add Blur Layer
        Intent addBlurLayerIntent = new Intent();
        // The intent carries only this action and no extras; whatever registered for it decides
        // how the blur is drawn.
        addBlurLayerIntent.setAction("com.solrovia.playfi.add_blur_layer");
        broadcastManager.sendBroadcast(addBlurLayerIntent);

        ConstraintLayout parentConstraintLayout = rootView.findViewById(R.id.clm_dialog_parent);
        // Taps on the background layout and on the button both dismiss the dialog.
        parentConstraintLayout.setOnClickListener(view -> dismiss());

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for STYLE_NO_FRAME and this
        // theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Brandable_Modular_CriticalListeningInfoDialogTheme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The callback runs after super.onDismiss and before the remove-blur broadcast.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

        //Remove Blur Layer
        Intent removeBlurLayerIntent = new Intent();
        // Pairs with the add action sent from onCreateView.
        removeBlurLayerIntent.setAction("com.solrovia.playfi.remove_blur_layer");
        broadcastManager.sendBroadcast(removeBlurLayerIntent);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button lookup happens here because the view hierarchy exists only after onCreateView
        // has returned.
        Button button = view.findViewById(R.id.button);

        button.setOnClickListener(listener -> {
            dismiss();
        });

    }

    public void setDismissCallback(ZoneFragment.DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
