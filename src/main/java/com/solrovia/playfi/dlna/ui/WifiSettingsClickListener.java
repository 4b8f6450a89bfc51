package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

/**
 * This class allows the user to go to the WiFi Settings. Message is posted to main activity
 * in response to the button.
 */
class WifiSettingsClickListener implements View.OnClickListener {
	final NoMediaServerFragment owner;

	WifiSettingsClickListener(NoMediaServerFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View v) {
		// Post back to the main activity to open the WiFi settings.
		Intent intent = new Intent();
		// Same action as SearchClickListener; only the ServerEvent ordinal in the extra tells the
		// two buttons apart.
		intent.setAction("com.solrovia.playfi.dlna.no_media_server_found_success");
		intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.ServerEvent.ONWIFISETTINGS.ordinal());
		owner.broadcastManager.sendBroadcast(intent);
	}
}
