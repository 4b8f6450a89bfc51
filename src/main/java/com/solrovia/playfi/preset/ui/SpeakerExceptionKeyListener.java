/*
 * Dialog key listener that consumes the first press of the search key and returns false for
 * repeats and every other key.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SpeakerExceptionKeyListener implements DialogInterface.OnKeyListener {

    final SpeakersSettingsFragment owner;

    SpeakerExceptionKeyListener(SpeakersSettingsFragment owner) {
        this.owner = owner;
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
    }

}
