package com.solrovia.playfi.hardwarepreset;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key while the please-wait dialog is showing.
 */
class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {

    final HardwarePresetFragment fragment;

    PleaseWaitKeyListener(final HardwarePresetFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Overrides device search key when this dialog is present.
     *
     * @param dialog dialog calling the method.
     * @param keyCode integer returning the KeyEvent code whose value in the constants.
     * @param event Encapsulates special information about an event.
     * @return true if the search key is pushed, otherwise return false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is consumed. Repeats and all other keys go to the
        // dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        }

        return false;
    }
}
