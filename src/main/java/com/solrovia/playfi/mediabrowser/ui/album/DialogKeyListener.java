/*
 * Key handler for a playlist dialog that swaps it for the fragment's rename dialog on back. The
 * new dialog is shown before this one is dismissed.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener that swallows the search key and reopens the rename dialog on back.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final SongsOfAPlaylistFragment fragment;

    DialogKeyListener(SongsOfAPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a held search key; repeats are
        // passed on.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any action other than ACTION_DOWN counts as release, so the back key's down event is
            // not consumed and only the following event triggers the swap.
            boolean up = event.getAction() != KeyEvent.ACTION_DOWN;
            if (up) {
                fragment.showRenameDialog();
                dialog.dismiss();
                return true;
            }
        }

        return false;
    }
}
