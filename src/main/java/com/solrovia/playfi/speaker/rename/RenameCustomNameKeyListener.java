/*
 * Key listener for the custom-name wait dialog. It returns true, consuming the event, only for the
 * search key with a repeat count of zero; every other key goes on to the dialog's own handling.
 */
package com.solrovia.playfi.speaker.rename;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RenameCustomNameKeyListener implements DialogInterface.OnKeyListener {
    final RenameCustomNameFragment fragment;

    RenameCustomNameKeyListener(RenameCustomNameFragment fragment) {
        this.fragment = fragment;
    }

    /** Consumes the first press of the search key */
    @Override
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
    }
}
