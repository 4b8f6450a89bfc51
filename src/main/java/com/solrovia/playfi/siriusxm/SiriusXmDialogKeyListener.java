/*
 * Key listener for SiriusXmActivity dialogs that consumes the search and back keys, so neither
 * acts on the dialog, and passes every other key on.
 */
package com.solrovia.playfi.siriusxm;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SiriusXmDialogKeyListener implements DialogInterface.OnKeyListener {
    final SiriusXmActivity activity;

    SiriusXmDialogKeyListener(SiriusXmActivity siriusXmActivity) {
        this.activity = siriusXmActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
