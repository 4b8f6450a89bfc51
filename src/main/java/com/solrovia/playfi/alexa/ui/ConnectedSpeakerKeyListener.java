/*
 * Dialog key listener for the settings fragment: it consumes only the first Search key press,
 * ignoring repeats, and lets every other key pass.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConnectedSpeakerKeyListener implements DialogInterface.OnKeyListener {

    final AlexaSettingsFragment fragment;

    ConnectedSpeakerKeyListener(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
