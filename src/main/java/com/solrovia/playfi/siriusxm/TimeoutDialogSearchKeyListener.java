/*
 * Key listener for the inactivity popup that consumes only search key events with a repeat count
 * of zero. Repeated search events and every other key, including back, go on to default handling.
 */
package com.solrovia.playfi.siriusxm;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TimeoutDialogSearchKeyListener implements DialogInterface.OnKeyListener {
    final SiriusXMPlaybackTimeoutDialogActivity activity;

    TimeoutDialogSearchKeyListener(SiriusXMPlaybackTimeoutDialogActivity siriusXMPlaybackTimeoutDialogActivity) {
        this.activity = siriusXMPlaybackTimeoutDialogActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
