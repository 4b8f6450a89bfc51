/*
 * A dialog key listener that holds an AlexaConnectedSpeakerTestFragment. It reports only the
 * first, unrepeated press of the search key as handled, so repeated presses and every other key
 * stay unhandled.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener2 implements DialogInterface.OnKeyListener {

    final AlexaConnectedSpeakerTestFragment fragment;

    SearchKeyListener2(AlexaConnectedSpeakerTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Consumes the search key so the dialog won't be dismissed.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }

}
