/*
 * Cancel-button handler for the folder confirmation dialog; its empty body relies on AlertDialog
 * closing itself after any button click.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final SelectFolderAdapter adapter;
	
	CancelDialogListener (SelectFolderAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick (DialogInterface dialogInterface, int i) {
	
	}
}
