/*
 * Key listener that returns true for the search and back keys, consuming them so they cannot close
 * the error dialog. All other keys return false and pass through.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {

    final ErrorDialogFragment fragment;

    ErrorDialogKeyListener(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
    }
}
