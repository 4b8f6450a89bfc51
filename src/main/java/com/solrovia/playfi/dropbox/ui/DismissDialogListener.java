/*
 * Closes the dialog whose button it is attached to and does nothing else; DropboxOptionsFragment
 * puts it on the sign-out dialog's positive button.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final DropboxOptionsFragment owner;
	
	DismissDialogListener (DropboxOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick (DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss ();
	}
}
