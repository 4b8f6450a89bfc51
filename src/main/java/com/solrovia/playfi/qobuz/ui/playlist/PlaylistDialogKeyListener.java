/*
 * Filters keys on the playlist dialog. A first search key press is swallowed, and a back key event
 * other than key-down closes the dialog and clears the stored name; all other keys fall through.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PlaylistDialogKeyListener implements DialogInterface.OnKeyListener {

	final AddToPlaylistDialogFragment dialog;

	PlaylistDialogKeyListener(AddToPlaylistDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0) {
			// Ignore
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			dialogInterface.dismiss();
			dialog.playlistName = "";
			return true;
		}
		return false;
	}
}
