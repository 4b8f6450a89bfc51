/*
 * Checks the name field once as the dialog appears; PlaylistNameWatcher then keeps the positive
 * button's state in step as the text changes.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

/**
 * Disables the dialog's positive button when the dialog is shown without a playlist name.
 */
class PlaylistDialogShowListener implements DialogInterface.OnShowListener {

	final AddToPlaylistDialogFragment dialog;
	final EditText nameInput;

	PlaylistDialogShowListener(AddToPlaylistDialogFragment dialog, EditText nameInput) {
		this.dialog = dialog;
		this.nameInput = nameInput;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		if (StringUtils.isBlank(nameInput.getText().toString())) {
			dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			// Below Lollipop the button is also drawn at half opacity; on newer versions only the
			// enabled flag changes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				dialog.createDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
			}
		}
	}
}
