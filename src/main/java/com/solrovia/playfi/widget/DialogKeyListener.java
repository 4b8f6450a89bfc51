/*
 * Dialog key handler that swallows the search and back keys.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AbstractNowPlayingFragment owner;

    DialogKeyListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    /**
     * Returning true consumes the key, so the dialog does not act on it and back no longer
     * dismisses it; any other key returns false and gets default handling.
     */
    public boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        if (n == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return n == KeyEvent.KEYCODE_BACK;
    }
}
