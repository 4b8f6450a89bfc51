package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first SEARCH key press while the activity's progress dialog shows. Repeats and all
 * other keys return false.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final KKBoxActivity activity;

    ProgressDialogKeyListener(final KKBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
