/*
 * Positive-button handler for AlertDialogFragment that acts on the fragment's alert type. It
 * removes a favorite station by the dialog id, navigates back to the main menu, or requests
 * sign-out, and sends each of these as a local broadcast through the fragment's broadcaster.
 * UNAVAILABLE_TRACKS only closes the dialog. In every case the dialog is then dismissed and the
 * fragment's dialog reference is cleared.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.kkbox.KkboxManager;

/**
 * Click listener for an Ok button click.
 */
class AlertOkListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;

    AlertOkListener(AlertDialogFragment fragment) {
        this.dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (this.dialog.type) {
            case REMOVE_FAVORITE:
                // dialogId is used as the station id here, and the removal result reaches
                // listeners as the status extra.
                boolean favorite = KkboxManager.getInstance().removeStation(this.dialog.dialogId);
                Intent favoriteIntent = new Intent("com.solrovia.playfi.kkbox.remove_favorite");
                favoriteIntent.putExtra("com.solrovia.playfi.kkbox.extras.status", favorite);
                this.dialog.broadcaster.sendBroadcast(favoriteIntent);
                break;
            case GENERAL_ERROR:
                // Navigate back to the KKBox main menu
                Intent errorIntent = new Intent("com.solrovia.playfi.kkbox.navigate_back_to_main_menu");
                this.dialog.broadcaster.sendBroadcast(errorIntent);
                break;
            case SIGN_OUT:
                // Request sign out
                Intent signOutIntent = new Intent();
                signOutIntent.setAction("com.solrovia.playfi.kkbox.sign_out");
                this.dialog.broadcaster.sendBroadcast(signOutIntent);
                break;
            default:
                break;
        }

        dialog.dismiss();
        this.dialog.dialog = null;
    }
}
