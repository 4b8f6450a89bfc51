/*
 * Dialog key listener for the multi-sign-in fragment: it consumes only the first Search key press,
 * ignoring repeats, and lets every other key pass.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AlexaMultiSignInBackKeyListener implements DialogInterface.OnKeyListener {

    final AlexaMultiSignInFragment fragment;

    AlexaMultiSignInBackKeyListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
