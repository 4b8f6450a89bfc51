package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * {@link DialogInterface.OnClickListener} that handles canceling renaming of a playlist.
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;
    final EditText editText;

    RenameCancelListener(PlaylistActionFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Clears the stored name, as a confirmed rename does. The keyboard is hidden only while
        // the input method is active.
        owner.playlistName = "";
        // soft keyboard needs to be manually dismissed if active
        if (owner.inputMethodManager.isActive()) {
            owner.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
