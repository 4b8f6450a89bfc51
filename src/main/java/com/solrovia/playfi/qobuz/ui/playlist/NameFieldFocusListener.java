package com.solrovia.playfi.qobuz.ui.playlist;

import android.view.View;
import android.widget.EditText;

/**
 * Shows the soft keyboard when the focus of the name field changes.
 */
class NameFieldFocusListener implements View.OnFocusChangeListener {

	final AddToPlaylistDialogFragment dialog;
	final EditText nameInput;

	NameFieldFocusListener(AddToPlaylistDialogFragment dialog, EditText nameInput) {
		this.dialog = dialog;
		this.nameInput = nameInput;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Posted rather than run at once, so it runs after the focus change completes. It fires on
		// gaining and on losing focus, because hasFocus is not checked.
		nameInput.post(new ShowKeyboardRunnable(this));
	}
}
