/*
 * Consumes only the first press of the search key, returning true when its repeat count is zero so
 * the dialog ignores it; held repeats and every other key return false and get normal handling.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    private final AlexaConnectedSpeakerSetupFragment owner;

    SearchKeyListener(AlexaConnectedSpeakerSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0);
    }
}
