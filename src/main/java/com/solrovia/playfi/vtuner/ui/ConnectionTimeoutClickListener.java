/*
 * Positive-button handler for the connection-timeout error dialog. It sends a local timed-out
 * broadcast and leaves the reaction to the registered receivers.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ConnectionTimeoutClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogFragment fragment;

    ConnectionTimeoutClickListener(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent crossFragmentIntent = new Intent();
        crossFragmentIntent.setAction("com.solrovia.playfi.vtuner.connection_timed_out");
        // The fragment's activity serves as the context, so the fragment must still be attached
        // when the button is tapped.
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(crossFragmentIntent);
    }
}
