/*
 * Dialog key filter for the connecting screen. It consumes the first press of the search key and
 * passes all other keys on.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SetupConnectingKeyListener implements DialogInterface.OnKeyListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupConnectingActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupConnectingKeyListener(SetupConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A repeat count of 0 selects the initial press. Repeats while the key is held return
        // false and reach the dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
            return true;

        return false;
    }
}
