/*
 * Dialog key listener for the Alexa activity: it consumes only the first Search key press,
 * ignoring repeats, and lets every other key through.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AlexaActivityKeyListener implements DialogInterface.OnKeyListener {

    final AlexaActivity activity;

    AlexaActivityKeyListener(AlexaActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
