package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search and back keys so they have no effect on the dialog.
 */
class DialogKeyBlockListener implements DialogInterface.OnKeyListener {

    final KKBoxActivity activity;

    DialogKeyBlockListener(KKBoxActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Both keys report handled, so back cannot close the dialog. Every other key keeps its
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
