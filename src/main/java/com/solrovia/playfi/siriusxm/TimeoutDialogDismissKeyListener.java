/*
 * Key listener for the timeout activity's progress spinner. It consumes the search and back keys,
 * so back cannot close the spinner while a continue request is pending, and passes other keys
 * through.
 */
package com.solrovia.playfi.siriusxm;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TimeoutDialogDismissKeyListener implements DialogInterface.OnKeyListener {
    final SiriusXMPlaybackTimeoutDialogActivity activity;

    TimeoutDialogDismissKeyListener(SiriusXMPlaybackTimeoutDialogActivity siriusXMPlaybackTimeoutDialogActivity) {
        this.activity = siriusXMPlaybackTimeoutDialogActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }
}
