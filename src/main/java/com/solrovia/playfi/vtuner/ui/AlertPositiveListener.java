/*
 * Turns a confirm click into a local broadcast chosen by the fragment's task, then dismisses the
 * dialog and clears the fragment's dialog field; the fragment supplies the task, the broadcast
 * manager and the object sent for favorite removal.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.Serializable;

/**
 * Click listener that performs the task of the AlertDialogFragment and dismisses its dialog.
 *
 */

class AlertPositiveListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment fragment;

    AlertPositiveListener(AlertDialogFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Any other task sends nothing, but the dialog is still dismissed below.
        switch(fragment.task){
            case GENERAL_ERROR:
                Intent navigateMainMenuIntent = new Intent("com.solrovia.playfi.vtuner.navigate_to_main_menu");
                fragment.localBroadcastManager.sendBroadcast(navigateMainMenuIntent);
                break;
            case REMOVE_FAVORITE:

                Intent removeFavoriteIntent = new Intent("com.solrovia.playfi.vtuner.launch_remove_favorite_task");

                // generalObject must be Serializable, or this cast throws ClassCastException and
                // nothing is sent or dismissed.
                removeFavoriteIntent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", (Serializable) fragment.generalObject);

                fragment.localBroadcastManager.sendBroadcast(removeFavoriteIntent);
                break;
            default:
                break;
        }

        dialog.dismiss();
        fragment.dialog = null;

    }
}
