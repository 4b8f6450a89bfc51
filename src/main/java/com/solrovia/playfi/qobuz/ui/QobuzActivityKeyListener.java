package com.solrovia.playfi.qobuz.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The {@link DialogInterface.OnKeyListener} that consumes the search and back keys of a dialog.
 */
class QobuzActivityKeyListener implements DialogInterface.OnKeyListener {
    private final QobuzActivity activity;

    QobuzActivityKeyListener(QobuzActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A dialog using this listener cannot be dismissed with the back key, since back is
        // consumed. All other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Ignore search key
            return true; // Pretend we processed it
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ignore back button
            return true; // Pretend we processed it
        }
        return false; // Let all other keys through
    }
}
