/*
 * Handles the sign-out button of the options dialog by logging out through the owner's
 * DropboxManager and then broadcasting a log-out action through the owner's broadcast manager.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.DialogInterface;
import android.content.Intent;

class SignOutConfirmListener implements DialogInterface.OnClickListener {
	final DropboxOptionsFragment owner;
	
	SignOutConfirmListener (DropboxOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick (DialogInterface dialogInterface, int i) {
		owner.dropboxManager.logout ();
		Intent intent = new Intent ();
		intent.setAction ("com.solrovia.playfi.dropbox.log_out");
		owner.broadcastManager.sendBroadcast (intent);
	}
}
