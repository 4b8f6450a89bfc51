/*
 * Handles a tap that cancels a pending server connection. It broadcasts the connection-result
 * action through the fragment's local broadcast manager, with the CONNECTIONCANCELLED ordinal as
 * the event extra.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

class CancelConnectionClickListener implements View.OnClickListener {
	final ConnectingToServerFragment connectionFragment;

	CancelConnectionClickListener(ConnectingToServerFragment connectionFragment) {
		this.connectionFragment = connectionFragment;
	}

	@Override
	public void onClick(View view) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.solrovia.playfi.dlna.connection_to_server_success");
		// The event is sent as an ordinal int, so reordering the ServerEvent constants changes
		// what receivers decode.
		mIntent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.CONNECTIONCANCELLED.ordinal());
		connectionFragment.broadcastManager.sendBroadcast(mIntent);
	}
}
