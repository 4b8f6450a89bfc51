/*
 * Builds a themed AndroidX alert dialog whose text and behaviour come entirely from the fragment's
 * argument bundle. Android calls onAttach, then onCreate, then onCreateDialog, so the context,
 * broadcast manager and argument fields are all set before the builder reads them. The chosen task
 * decides both whether the dialog can be cancelled and whether a confirm button appears. Both
 * click listeners receive this fragment, so they can read its fields.
 */
package com.solrovia.playfi.deezer.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Enum listing the different Tasks the Alert Dialog can perform
     */
    public enum AlertDialogTask {
        DELETE_ALBUM,
        DELETE_ARTIST,
        DELETE_PLAYLIST,
        DELETE_ALBUM_CONTENT,
        DELETE_ARTIST_CONTENT,
        LOGOUT,
        TRACK_ALREADY_FAVORITED,
        TRACK_UNAVAILABLE,
        PLAYBACK_FAILED,
        GENERAL_ERROR
    }

    /**
     * Holds the built dialog so it stays reachable after onCreateDialog returns.
     */
    AlertDialog dialog;
    LocalBroadcastManager broadcastManager;
    Context context;
    private String title, message, positiveButtonText, negativeButtonText;
    /**
     * Null when the arguments carry no task, which leaves the dialog non-cancelable and without a
     * positive button.
     */
    AlertDialogTask task;
    /**
     * Bundle.getInt yields 0 when the error code key is absent.
     */
    int errorCode;

    //----------------------------------------------------------------------------------------------
    // AlertDialogFragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Deezer_AlertDialogStyle);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // A null task counts as a non-deletion task, so the dialog is not cancelable.
        builder.setCancelable(task != null && (task == AlertDialogTask.DELETE_ALBUM
                || task == AlertDialogTask.DELETE_ALBUM_CONTENT || task == AlertDialogTask.DELETE_ARTIST
                || task == AlertDialogTask.DELETE_ARTIST_CONTENT || task == AlertDialogTask.DELETE_PLAYLIST));// Should be true for deletion dialog and false otherwise
        // Needs both the text and a task; a dialog given button text but no task shows no positive
        // button.
        if (positiveButtonText != null && task != null) {
            builder.setPositiveButton(positiveButtonText, new ConfirmClickListener(this));
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new CancelClickListener(this));
        }
        dialog = builder.create();
        return dialog;
    }

    //----------------------------------------------------------------------------------------------
    // Fragment Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Obtained here because onAttach is the first callback that has a Context.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default (null strings, code 0, null task), which
        // gives an empty, non-cancelable dialog with no buttons.
        if (getArguments() != null) {
            title = getArguments().getString("alert_dialog_title");
            message = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            errorCode = getArguments().getInt("com.solrovia.playfi.deezer.extra.error_code_enum");
            task = (AlertDialogTask) getArguments().getSerializable("alert_dialog_task_enum");
        }
    }
}
