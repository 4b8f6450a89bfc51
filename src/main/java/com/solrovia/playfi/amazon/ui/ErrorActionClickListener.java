package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;

/**
 * A listener for the positive button in the AmazonErrorDialogFragment.
 */
class ErrorActionClickListener implements DialogInterface.OnClickListener{

    final AmazonErrorDialogFragment fragment;
    final com.solrovia.playfi.sdk.amazon.Error error;
    final boolean shouldLogOut;

    ErrorActionClickListener(AmazonErrorDialogFragment fragment, com.solrovia.playfi.sdk.amazon.Error error, boolean shouldLogOut) {
        this.fragment = fragment;
        this.error = error;
        this.shouldLogOut = shouldLogOut;
    }

    /**
     * Only attached when the error carries exactly one option. The action depends on the error
     * code.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // Codes are compared against enum ordinals, so reordering AmazonErrorEnum changes which
        // branch a given error code takes.
        if (error.getErrorCode() == AmazonErrorEnum.PLAYFI_AMAZON_SERVER_UNAVAILABLE.ordinal()) {
            // If the server is unavailable...

            // Report that the server is unavailable
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());

            // Create intent that will be received where we need.
            Intent receiverIntent = new Intent();
            // Set the action and add extras to the intent
            receiverIntent.setAction("com.solrovia.playfi.amazon.server_unavailable");
            // Receivers read the enum constant back under this extra key, so the key must match on
            // both sides.
            receiverIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.PLAYFI_AMAZON_SERVER_UNAVAILABLE);
            // Send the broadcast to the receiver for it to take action
            broadcaster.sendBroadcast(receiverIntent);
        }
        else if (error.getErrorCode() == AmazonErrorEnum.PLAYFI_AMAZON_TRACK_EXPIRED.ordinal()) {
            // If the track expired...
            // Report that the track URL expired
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());

            // Create intent that will be received where we need.
            Intent receiverIntent = new Intent();
            // Set the action and add extras to the intent
            receiverIntent.setAction("com.solrovia.playfi.amazon.track_url_expired");
            receiverIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.PLAYFI_AMAZON_TRACK_EXPIRED);
            // Send the broadcast to the receiver for it to take action
            broadcaster.sendBroadcast(receiverIntent);
        }
        else if (error.getErrorCode() == AmazonErrorEnum.OPERATION_TIMED_OUT.ordinal() ||
                error.getErrorCode() == AmazonErrorEnum.SSL_ERROR.ordinal() ||
                error.getErrorCode() == AmazonErrorEnum.CONNECTION_FAILED.ordinal() ||
                error.getErrorCode() == AmazonErrorEnum.COULD_NOT_RESOLVE_HOST.ordinal() ||
                error.getErrorCode() == AmazonErrorEnum.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED.ordinal()) {
            // If a connection or browse request failed
            // Log out or go back to the browse fragment
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(fragment.getActivity());

            // Create intent that will be received where we need.
            Intent receiverIntent = new Intent();
            // Set the action and add extras to the intent
            receiverIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", AmazonErrorEnum.fromCode(error.getErrorCode()));
            // shouldLogOut matters only for connection and browse failures. The other branches
            // ignore it.
            if (shouldLogOut) {
                receiverIntent.setAction("com.solrovia.playfi.amazon.log_out");
            }
            else {
                receiverIntent.setAction("com.solrovia.playfi.amazon.browse_fragment");
            }
            // Send the broadcast to the receiver for it to take action
            broadcaster.sendBroadcast(receiverIntent);
        }
        else {
            // Any other code pauses Amazon playback on a background thread instead of
            // broadcasting.
            new Thread(new StopAmazonPlaybackTask(ErrorActionClickListener.this)).start();
        }

        // Dismissed on every branch, even though the background pause may not have run yet.
        dialogInterface.dismiss();
    }
}
