package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * {@link android.content.DialogInterface.OnDismissListener} that dismisses the soft keyboard if it is currently shown
 */
class RenameDismissListener implements DialogInterface.OnDismissListener {
    final PlaylistActionFragment owner;
    final EditText editText;

    RenameDismissListener(PlaylistActionFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    /**
     * Runs on every dismissal, after confirm and cancel alike, and hides the keyboard only if the
     * input method is active.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // soft keyboard needs to be manually dismissed if active
        if (owner.inputMethodManager.isActive()) {
            owner.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
