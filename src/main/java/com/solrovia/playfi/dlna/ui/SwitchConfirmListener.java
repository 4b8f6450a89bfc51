/*
 * Handles the Continue button of the switch-server dialog by stopping playback in the session's
 * current zone and then passing the chosen server to the owning fragment's selectServer.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.dlna.MediaServer;

class SwitchConfirmListener implements DialogInterface.OnClickListener {
	final ServerSelectionFragment owner;
	final MediaServer server;

	SwitchConfirmListener(ServerSelectionFragment fragment, 
			MediaServer server) {
		owner = fragment;
		this.server = server;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Stop any currently playing playback.
		owner.serverManager.stopPlayer(AppSession.getInstance().getCurrentZone());
		// Stopping the player first means the server is selected and broadcast only after playback
		// in that zone has been told to stop.
		owner.selectServer(server);
	}
}
