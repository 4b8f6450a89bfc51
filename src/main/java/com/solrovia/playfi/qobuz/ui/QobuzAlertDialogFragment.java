/*
 * Builds an alert dialog from string arguments and an AlertTask. Button clicks go to
 * QobuzPositiveClickListener and QobuzNegativeClickListener, which read the task, the broadcast
 * manager and the dialog field from this fragment. onAttach must run before any click, because the
 * listeners broadcast through localBroadcastManager. Any argument that is missing leaves its part
 * of the dialog out.
 */
package com.solrovia.playfi.qobuz.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

public class QobuzAlertDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Package-private so the click listeners can read it; null when the arguments carry no task.
     */
    AlertTask alertTask;

    /**
     * Set in onCreateDialog; each listener sets it back to null when its button is clicked.
     */
    AlertDialog dialog;

    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays null, giving a dialog with no title, message or
        // buttons.
        if(getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");

            // Read back as a Serializable under this key, so the cast fails if a value of another
            // type is stored there.
            alertTask = (AlertTask) getArguments().getSerializable("alert_dialog_taskenum");

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Qobuz_AlertDialogStyle);

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // The positive listener switches on alertTask, so this button needs a task as well as its
        // text.
        if (positiveButtonText != null && alertTask != null) {
            builder.setPositiveButton(positiveButtonText, new QobuzPositiveClickListener(this));
        }

        // This button needs only its text; its listener checks the task for null itself.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new QobuzNegativeClickListener(this));
        }

        dialog = builder.create();

        return dialog;
    }

    public enum AlertTask {
        LOGOUT,
        RENEW_SUBSCRIPTION,
        HI_RES_QUALITY,
        GENERAL_ERROR
    }
}
