/*
 * Dialog key filter for the choose-name screen. It swallows the first press of the search key and
 * lets every other key through to the dialog's default handling.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SetupChooseNameKeyListener implements DialogInterface.OnKeyListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupChooseNameActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupChooseNameKeyListener(SetupChooseNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Only a press with repeat count 0 is consumed, so
        // repeats while the search key is held return false and pass through.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
            return true;

        return false;
    }
}
