/*
 * Dialog key listener that consumes the first press of the search key, so search does nothing
 * while the dialog is up. Repeats of that key, and every other key, are passed on.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyCancelListener implements DialogInterface.OnKeyListener {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    SearchKeyCancelListener(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
