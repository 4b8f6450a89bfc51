/*
 * Dialog key filter for the WPS-failure screen. It consumes the first press of the search key and
 * lets every other key through.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WpsConnectionFailKeyListener implements DialogInterface.OnKeyListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    WpsConnectionFailKeyListener(SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only repeat count 0 is consumed. Held-key repeats and other keys return false and reach
        // the dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
            return true;

        return false;
    }
}
