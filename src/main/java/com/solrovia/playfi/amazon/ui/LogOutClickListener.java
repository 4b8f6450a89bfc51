package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;

/**
 * A listener for the positive button in the AmazonErrorDialogFragment.
 */
class LogOutClickListener implements DialogInterface.OnClickListener{

    final AmazonErrorDialogFragment fragment;
    final boolean shouldLogOut;

    LogOutClickListener(AmazonErrorDialogFragment fragment, boolean shouldLogOut) {
        this.fragment = fragment;
        this.shouldLogOut = shouldLogOut;
    }

    /**
     * Used when the error has no options. With shouldLogOut false, the button only dismisses the
     * dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // If we should log out...
        if (shouldLogOut) {
            // Request a log out
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());

            // Create intent that will be received where we need.
            Intent receiverIntent = new Intent();
            // Set the action and add extras to the intent
            receiverIntent.setAction("com.solrovia.playfi.amazon.log_out");
            // The log-out broadcast always carries PLAYFI_AMAZON_TRACK_EXPIRED, whichever error
            // opened the dialog.
            receiverIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.PLAYFI_AMAZON_TRACK_EXPIRED);
            // Send the broadcast to the receiver for it to take action
            broadcaster.sendBroadcast(receiverIntent);
        }

        dialogInterface.dismiss();
    }
}
