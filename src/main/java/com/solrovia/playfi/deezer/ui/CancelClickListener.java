/*
 * Cancels an AlertDialogFragment prompt by clearing its cached dialog reference and then
 * dismissing the dialog.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final AlertDialogFragment fragment;

	CancelClickListener(AlertDialogFragment alertDialogFragment) {
		fragment = alertDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dialog = null;

		dialog.dismiss();
	}

}
