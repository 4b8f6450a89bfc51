/*
 * Swallows the first press of the search key in a dialog, returning true so the dialog does
 * nothing more with it. Repeated presses and all other keys return false.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final AlexaSettingsFragment fragment;
    SearchKeyListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode  ==  KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0 )) {
            return true;
        }
        // Any other keys are still processed as normal
        return false;
    }
}
