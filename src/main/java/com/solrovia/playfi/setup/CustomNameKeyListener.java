/*
 * Dialog key filter that consumes the first press of the search key, so the dialog does nothing
 * more with it, and passes every other key, including repeats of search, through.
 */
package com.solrovia.playfi.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CustomNameKeyListener implements DialogInterface.OnKeyListener {
    final SetupCustomNameActivity activity;

    CustomNameKeyListener(SetupCustomNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
