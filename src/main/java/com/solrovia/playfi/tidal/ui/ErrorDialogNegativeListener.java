/*
 * Handles the alert dialog's negative button: it clears the fragment's stored dialog reference,
 * then dismisses the dialog without sending any broadcast.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.DialogInterface;

class ErrorDialogNegativeListener implements DialogInterface.OnClickListener {
	final TidalAlertDialogFragment fragment;

	ErrorDialogNegativeListener(TidalAlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dialog = null;
		dialog.dismiss();
	}
}
