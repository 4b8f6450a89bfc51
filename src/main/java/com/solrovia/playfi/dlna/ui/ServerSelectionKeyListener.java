package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key while the dialog is shown.
 */
class ServerSelectionKeyListener implements DialogInterface.OnKeyListener {
	final ServerSelectionFragment owner;

	ServerSelectionKeyListener(ServerSelectionFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes only the first press of the search key; repeats and other keys
		// get default dialog handling.
		return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
	}
}
