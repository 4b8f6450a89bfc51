/*
 * Returns true, consuming the event, only for the search key with a repeat count of zero; repeated
 * search events and every other key fall through to default dialog handling.
 */
package com.solrovia.playfi;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
    final AppSession appManager;

    SearchKeyListener(AppSession appManager) {
        this.appManager = appManager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0);
    }
}
