package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Disable searching and back - this forces a button press
 */
class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {

    //the associated dialog fragment
    final RhapsodyErrorDialogFragment dialog;

    /**
     * Constructor
     *
     * @param theDialog - the associated dialog fragment
     */
    ErrorDialogKeyListener(RhapsodyErrorDialogFragment theDialog) {
        dialog = theDialog;
    }

    /**
     * Returning true consumes search and back, so these keys cannot close the dialog; all other
     * keys pass through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode ==
                KeyEvent.KEYCODE_BACK;
    }

}
