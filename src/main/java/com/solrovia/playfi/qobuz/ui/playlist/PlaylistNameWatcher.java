/*
 * Re-checks the whole field after every edit and toggles the create dialog's positive button,
 * reading the EditText's text rather than the Editable it receives; the other two TextWatcher
 * callbacks do nothing.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

/**
 * Enables or disables the dialog's positive button depending on the entered playlist name.
 */
class PlaylistNameWatcher implements TextWatcher {

	final AddToPlaylistDialogFragment dialog;
	final EditText nameInput;

	PlaylistNameWatcher(AddToPlaylistDialogFragment dialog, EditText nameInput) {
		this.dialog = dialog;
		this.nameInput = nameInput;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace counts as blank, so a name of only spaces leaves the button disabled; below
		// Lollipop the opacity goes to 1.0 when enabled and 0.5 when disabled, matching
		// PlaylistDialogShowListener.
		if (!StringUtils.isBlank(nameInput.getText().toString())) {
			dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
			}
		} else {
			dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
			}
		}
	}
}
