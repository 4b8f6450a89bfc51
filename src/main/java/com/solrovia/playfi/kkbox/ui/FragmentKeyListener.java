/*
 * Key handler for the dialog of KKBoxErrorDialogFragment: returning true for the search and back
 * keys consumes them so they cannot dismiss the dialog, while every other key passes through.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search and back keys.
 */
class FragmentKeyListener implements DialogInterface.OnKeyListener {

    final KKBoxErrorDialogFragment fragment;

    FragmentKeyListener(KKBoxErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                return false;
        }
    }

}
