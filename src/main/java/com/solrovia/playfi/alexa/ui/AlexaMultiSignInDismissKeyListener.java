/*
 * Dialog key listener for the multi-sign-in fragment: it consumes only the first, non-repeated
 * Search key press and lets every other key through.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AlexaMultiSignInDismissKeyListener implements DialogInterface.OnKeyListener {

    final AlexaMultiSignInFragment fragment;

    AlexaMultiSignInDismissKeyListener(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
