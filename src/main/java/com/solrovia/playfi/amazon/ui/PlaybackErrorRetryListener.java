package com.solrovia.playfi.amazon.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * This class is a listener for the negative button that appears on the
 * AmazonErrorDialogFragment. It represents the second option of the playback error.
 */
class PlaybackErrorRetryListener implements android.content.DialogInterface.OnClickListener {

    final AmazonErrorDialogFragment fragment;
    final com.solrovia.playfi.sdk.amazon.Error error;
    final ZoneId controller;

    PlaybackErrorRetryListener(AmazonErrorDialogFragment fragment, com.solrovia.playfi.sdk.amazon.Error error, ZoneId controller) {
        this.fragment = fragment;
        this.error = error;
        this.controller = controller;
    }

    /**
     * Only attached when the error has two or more options, so index 1 always exists here.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // If we are not supposed to resume, stop the playback
        if (!error.getOptions()[1].getResume()) {
            // Thread.start returns at once, so the dialog is dismissed without waiting for the
            // stop to finish.
            new Thread(new PlaybackStopRunnable(PlaybackErrorRetryListener.this)).start();
        }
        dialogInterface.dismiss();
    }
}
