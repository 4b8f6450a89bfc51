package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts a Rhapsody network failure
 */
class NetworkErrorOkListener implements  DialogInterface.OnClickListener{

    //the associated dialog fragment
    final RhapsodyErrorDialogFragment dialog;

    /**
     * Constructor
     *
     * @param theDialog - associated dialog fragment
     */
    NetworkErrorOkListener(RhapsodyErrorDialogFragment theDialog) {
        dialog = theDialog;
    }

    /**
     * Only the network_failure intent is sent here; unlike the cancel listener, no dismiss call is
     * made.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        //broadcast the network failure
        Intent intent = new Intent("com.solrovia.playfi.rhapsody.network_failure");
        // The application context is used to reach the broadcast manager.
        LocalBroadcastManager.getInstance(dialog.getActivity().getApplicationContext()).sendBroadcast(intent);
    }

}
