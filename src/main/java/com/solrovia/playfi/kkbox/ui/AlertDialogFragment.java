package com.solrovia.playfi.kkbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

/**
 * A generic Alert Dialog used to display different messages to the user, depending on the {@link AlertType} passed
 * to the dialog.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Package-private so the click listeners can read dialogId, type, broadcaster and dialog.
     */
    String dialogId;

    private String title;

    private String message;

    private String positiveText;

    private String negativeText;

    AlertType type;

    private Object station;

    LocalBroadcastManager broadcaster;

    /**
     * Alert dialog types supported.
     */
    public enum AlertType {
        REMOVE_FAVORITE,
        GENERAL_ERROR,
        SIGN_OUT,
        UNAVAILABLE_TRACKS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dialogId = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_Id");
            title = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_title");
            message = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_message");
            positiveText = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text");
            negativeText = getArguments().getString("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text");
            // Any field stays null if its argument is missing; a null type hides the positive
            // button.
            type = (AlertType) getArguments().getSerializable("com.solrovia.playfi.kkbox.alert_dialog_taskenum");
            station = getArguments().getSerializable("com.solrovia.playfi.kkbox.station_object");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.KKBox_AlertDialogStyle);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        builder.setCancelable(type == AlertType.REMOVE_FAVORITE);

        // Set listener to the positive button, e.g. "Yes"
        if (positiveText != null && type != null) {
            builder.setPositiveButton(positiveText, new AlertOkListener(this));
        }

        // Set listener to the negative button, e.g. "No"
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new AlertCancelListener(this));
        }

        // Return the built dialog
        dialog = builder.create();
        return dialog;
    }


    /**
     * Set when the dialog is built and cleared by either click listener.
     */
    AlertDialog dialog;

    /**
     * Called when this fragment is attached to a context. This method is used
     * to initialize the broadcaster instance.
     *
     * @param context a context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the application context rather than the attaching context.
        this.broadcaster = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

}
