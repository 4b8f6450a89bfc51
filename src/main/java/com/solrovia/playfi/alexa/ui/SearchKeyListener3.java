/*
 * Key listener for a dialog on the Alexa settings screen; it consumes the first search-key event
 * and lets every other key through.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener3 implements DialogInterface.OnKeyListener {
    final AlexaSettingsFragment screen;

    SearchKeyListener3(AlexaSettingsFragment alexaSettingsFragment) {
        screen = alexaSettingsFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only a repeat count of zero returns true, so the initial press is swallowed while
        // auto-repeat events from a held key return false and get default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
