/*
 * Builds a themed alert dialog from arguments read once in onCreate: title, message, button
 * labels, a task enum, a serializable general object and an icon id. onCreateDialog adds only the
 * parts that are present. The task decides whether the dialog can be cancelled. Both button
 * listeners are given this fragment, whose task, generalObject, dialog and localBroadcastManager
 * fields are package-visible.
 */
package com.solrovia.playfi.vtuner.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Selects the dialog's behaviour; only REMOVE_FAVORITE makes the dialog cancelable.
     */
    public enum AlertTask {
        REMOVE_FAVORITE,
        GENERAL_ERROR
    }

    private int imageId;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Null when the arguments carry no task, which both locks the dialog and drops the positive
     * button.
     */
    AlertTask task;
    Object generalObject;
    AlertDialog dialog;
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            // A missing key gives null here, not a default enum value.
            task = (AlertTask) getArguments().getSerializable("alert_dialog_taskenum");
            generalObject = getArguments().getSerializable("com.solrovia.playfi.vtuner.extras.general_object");
            // getInt returns 0 when the key is absent, and the check in onCreateDialog treats 0 as
            // no icon.
            imageId = getArguments().getInt("alert_dialog_image_id");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Vtuner_AlertDialogStyle);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (imageId > 0) {
            builder.setIcon(imageId);
        }

        // Both flags are set because DialogFragment uses its own cancelable flag for back presses
        // as well as the dialog's. GENERAL_ERROR or a null task makes the dialog non-cancelable.
        builder.setCancelable(task == AlertTask.REMOVE_FAVORITE);
        setCancelable(task == AlertTask.REMOVE_FAVORITE);

        // A label alone is not enough: without a task, no positive button is added.
        if (positiveButtonText != null && task != null) {
            builder.setPositiveButton(positiveButtonText, new AlertPositiveListener(this));
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new AlertDismissListener(this));
        }

        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the application context so the manager is not tied to the attaching activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }
}
