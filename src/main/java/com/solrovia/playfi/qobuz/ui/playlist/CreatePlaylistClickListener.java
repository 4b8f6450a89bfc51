/*
 * Handles the create button: a non-blank typed name starts an AddToPlaylistTask on the owning
 * dialog fragment, then both dialogs close and the stored name is cleared.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

class CreatePlaylistClickListener implements DialogInterface.OnClickListener {

	final AddToPlaylistDialogFragment dialog;
	final EditText nameInput;

	CreatePlaylistClickListener(AddToPlaylistDialogFragment dialog, EditText nameInput) {
		this.dialog = dialog;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		final String playlistName = nameInput.getText().toString();
		// Only names that StringUtils.isNotBlank accepts start the task; otherwise this click does nothing here.
		if (StringUtils.isNotBlank(playlistName)) {
			dialog.new AddToPlaylistTask(0, playlistName, true).execute();
			// Dismisses the clicked dialog and the fragment only after the task has been started.
			dialogInterface.dismiss();
			dialog.dismiss();
			dialog.playlistName = "";
		}
	}
}
