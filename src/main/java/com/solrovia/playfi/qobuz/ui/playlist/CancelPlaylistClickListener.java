/*
 * Clears the owning dialog's pending playlist name when the cancel button is clicked, with no
 * other action.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;

class CancelPlaylistClickListener implements DialogInterface.OnClickListener {

	final AddToPlaylistDialogFragment dialog;

	CancelPlaylistClickListener(AddToPlaylistDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.playlistName = "";
	}
}
