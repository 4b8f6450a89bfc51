/*
 * Dialog fragment that shows one of two line-in warnings, chosen by the LineInDialogType argument
 * read in onCreate. onCreateView inflates the shared layout and makes a tap on its root dismiss
 * the dialog. onViewCreated then fills in the texts and wires the buttons for the chosen variant.
 * Each dismissal, from any source, also notifies the optional dismiss callback.
 */
package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.speaker.ZoneFragment;

public class StreamFromWarningDialogFragment extends DialogFragment {

    /**
     * Set through setActionListener; the 2.4 GHz variant calls it on confirm without a null check,
     * so it must be set before that button is tapped.
     */
    private DialogActionListener actionListener;
    /**
     * Read once in onCreate; it decides which texts and button handlers onViewCreated sets up.
     */
    private String dialogType;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    private ZoneFragment.DismissCallback onDismissCallback;
    /**
     * Interface that must be implemented and provided if the user intends to implement/handle the onConfirm behavior.
     */
    public interface DialogActionListener {
        /**
         * Called when the user presses the confirmation button.
         */
        void onConfirm();
    }

    /**
     * Set {@link DialogActionListener} to allow others to be notified of changes.
     *
     * @param listener Listener to be notified of changes within the dialog.
     */
    public void setActionListener(DialogActionListener listener){
        this.actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, because getArguments() is dereferenced
        // directly here and again in the 2.4 GHz branch.
        dialogType = getArguments().getString("LineInDialogType");
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());
        setStyle(2, R.style.Theme_Brandable_Modular_CriticalListeningInfoDialogTheme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional and runs after the base dismissal, whether the dialog closed
        // from a button or from the background tap.
        if (onDismissCallback != null) {
            onDismissCallback.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stream_from_unavailable_dialog, container);
        final ConstraintLayout parent = view.findViewById(R.id.stream_from_dialog_parent);
        // Tapping anywhere on the root layout closes the dialog in both variants.
        parent.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button confirmationButton = view.findViewById(R.id.button);
        final Button cancelButton = view.findViewById(R.id.cancel_button);
        final TextView text2 = view.findViewById(butterknife.R.id.text2);
        final TextView text1 = view.findViewById(R.id.text1);

        // A type that matches neither case leaves the layout's default texts and no button
        // handlers; a null type throws, because a switch on a null String raises
        // NullPointerException.
        switch (dialogType) {
            case "StreamFrom2_4GhzWarningDialog":
                final String sourceDevice = getArguments().getString("LineInSourceDevice");

                // The warning string is used as a format pattern, and the LineInSourceDevice
                // argument is substituted into it.
                text2.setText(String.format(getString(R.string.LineIn_2_4_GHZ_Warning), sourceDevice));
                text1.setText(R.string.LineIn_2_4_GHZ_Warning_Message);

                // Need to make cancel button visible
                cancelButton.setVisibility(View.VISIBLE);
                // Cancel dismisses first and then sends the remove_blur_layer action through the
                // local broadcast manager; the action listener is not told.
                cancelButton.setOnClickListener(v -> {
                    dismiss();
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.remove_blur_layer");
                    localBroadcastManager.sendBroadcast(intent);
                });

                // The listener is notified before dismissing, so onConfirm runs before the dismiss
                // callback fires.
                confirmationButton.setOnClickListener(v -> {
                    actionListener.onConfirm();
                    dismiss();
                });
                break;
            case "StreamFromUnavailableWarningDialog":
                text2.setText(R.string.LineIn_Unavailable);
                text1.setText(R.string.LineIn_Unavailable_Message);

                // Here confirm only dismisses; the cancel button keeps whatever visibility the
                // layout gives it, and the action listener is never used.
                confirmationButton.setOnClickListener(v -> dismiss());
                break;
        }
    }

    /**
     * Replaces any earlier callback; passing null stops the onDismiss notification.
     */
    public void setDismissCallback(ZoneFragment.DismissCallback callback) {
        onDismissCallback = callback;
    }
}
