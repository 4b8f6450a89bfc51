/*
 * Shows a confirmation dialog whose title, message, button labels and follow-up action all come
 * from the fragment's arguments. onAttach gets the local broadcast manager, onCreate reads the
 * arguments and the LibraryManager singleton, and onCreateDialog builds the dialog from those
 * fields. The positive button clears QQMusicActivity's sign-in-cancelled flag and then, depending
 * on the AlertTask, starts the login screen, refreshes the library manager, or broadcasts a
 * delete-favorite request, before dismissing.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.LibraryManager;

/**
 * Confirmation dialog whose positive button runs the AlertTask stored under
 * "alert_dialog_taskenum" in getArguments(). The negative button only dismisses.
 */
public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {

    private String alertTitle;
    private String alertMessage;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Null when no task was passed; the positive button then only resets the flag and dismisses.
     */
    AlertTask task;
    /**
     * Set in onAttach, which runs before onCreateDialog, so it is ready by the time the
     * REMOVE_FROM_FAVORITE branch sends its broadcast.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    androidx.appcompat.app.AlertDialog alertDialog;
    private LibraryManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments every text field and the task stay null, which gives a dialog with no
        // title, message or button labels.
        if (getArguments() != null) {
            alertTitle = getArguments().getString("alert_dialog_title");
            alertMessage = getArguments().getString("alert_dialog_message");
            positiveButtonText = getArguments().getString("alert_dialog_positive_button_text");
            negativeButtonText = getArguments().getString("alert_dialog_negative_button_text");
            // The enum is stored as a Serializable, so whoever builds the arguments must use
            // putSerializable under this same key.
            task = (AlertTask) getArguments().getSerializable("alert_dialog_taskenum");
        }

        accountManager = LibraryManager.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                R.style.QQMusic_AlertDialogStyle);
        alertDialogBuilder.setTitle(this.alertTitle);
        alertDialogBuilder.setMessage(this.alertMessage);
        alertDialogBuilder.setPositiveButton(positiveButtonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset on every positive click, whatever the task, before any task-specific work
                // runs.
                QQMusicActivity.isSignInCancelled = false;

                if (task != null) {
                    switch (task) {
                        case SIGNIN:
                            // Cookies are cleared before the login activity starts, so the new
                            // sign-in does not reuse an earlier session.
                            QQMusicLoginAuthActivity.clearCookies();
                            Intent intent = new Intent(getActivity(), QQMusicLoginAuthActivity.class);
                            startActivity(intent);
                            break;
                        case LOGOUT:
                            accountManager.refresh();
                            break;
                        case REMOVE_FROM_FAVORITE:
                            if(getArguments() != null){
                                Intent deleteFavorite = new Intent();
                                deleteFavorite.setAction(QQMusicConstants.ACTION_DELETE_FAVORITE);
                                // The whole getArguments() bundle that built this dialog is forwarded, so the
                                // delete-favorite receiver reads its item data from these same
                                // extras.
                                deleteFavorite.putExtras(getArguments());
                                localBroadcastManager.sendBroadcast(deleteFavorite);
                            }
                            break;
                        default:
                            break;

                    }
                }
                // Runs after the switch on every path, including when task is null or has no
                // matching case.
                AlertDialogFragment.this.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(negativeButtonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialogFragment.this.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses the Activity form of onAttach; the manager is bound to this activity for the
        // broadcasts this dialog sends.
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
    }

    public enum AlertTask {
        LOGOUT,
        SIGNIN,
        REMOVE_FROM_FAVORITE
    }
}
