/*
 * Dialog key listener tied to the rear channel setup fragment that swallows search key presses;
 * the fragment reference is kept but not read here.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener2 implements DialogInterface.OnKeyListener {
    final RearChannelSetupFragment2 fragment;

    SearchKeyListener2(RearChannelSetupFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Consumes the first press of the search key.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Repeats (repeat count above zero) and every other key return false, so the dialog
        // handles them as usual.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }

}
