/*
 * Handles keys for the invalid-name dialog: the first Search key press is consumed, and releasing
 * Back reopens the rename dialog for the same playlist position before this dialog is dismissed.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class InvalidNameKeyListener implements DialogInterface.OnKeyListener {
    final PlaylistsFragment fragment;
    final int position;

    InvalidNameKeyListener(PlaylistsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return false;
            } else {
                // Null means no typed text is restored, so the rename field starts empty and shows
                // the old name as its hint.
                fragment.showRenameDialog(position, null);
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
