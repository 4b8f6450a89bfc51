package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonManager;

/**
 * A listener for the positive button in the AmazonErrorDialogFragment.
 */
class EndpointEntryClickListener implements DialogInterface.OnClickListener{

    final AmazonErrorDialogFragment fragment;
    final AppCompatEditText endpointInput;
    final AlertDialog dialog;

    EndpointEntryClickListener(AmazonErrorDialogFragment fragment, AppCompatEditText endpointInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.endpointInput = endpointInput;
        this.dialog = dialog;
    }

    /**
     * A null or empty entry leaves the environment unchanged and sends no broadcast. The dialog
     * still closes either way.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // If we set the endpoint...
        if(endpointInput.getText() != null && !endpointInput.getText().toString().isEmpty()){
            // Use the entered endpoint
            AmazonManager.getInstance().setEnvironment(AmazonConfig.Environment2.USER_ENTERED_ENDPOINT, endpointInput.getText().toString());
            // Go back to the login fragment
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());

            // Create intent that will be received where we need.
            Intent receiverIntent = new Intent();
            // Set the action and add extras to the intent
            receiverIntent.setAction("com.solrovia.playfi.amazon.login_fragment");
            // Send the broadcast to the receiver for it to take action
            broadcaster.sendBroadcast(receiverIntent);
        }

        // Dismisses the stored dialog rather than the one passed in. The fragment passes the
        // endpoint dialog that owns this button.
        dialog.dismiss();
    }
}
