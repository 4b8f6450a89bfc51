package com.solrovia.playfi.dropbox.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first SEARCH key press while the fragment's progress dialog shows. Repeats and all
 * other keys return false.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

	final DropboxBrowseFragment fragment;

	ProgressDialogKeyListener(final DropboxBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, int keyCode, final KeyEvent event) {
		return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
	}
}
