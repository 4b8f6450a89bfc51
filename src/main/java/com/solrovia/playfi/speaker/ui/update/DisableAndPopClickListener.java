/*
 * Dialog button handler that clears the session's pending playback check and asks, by local
 * broadcast, for the back stack to be popped to the ModuleFragment entry.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.AppSession;

class DisableAndPopClickListener implements DialogInterface.OnClickListener {

	final UpdateAvailableFragment fragment;

	DisableAndPopClickListener(UpdateAvailableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
        // Cleared before the broadcast is sent, so receivers already see it false.
        AppSession.getInstance().setPendingPlaybackCheck(false);
        Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
		intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
		this.fragment.broadcastManager.sendBroadcast(intent);
	}
}
