/*
 * Dialog button handler whose only effect is a local broadcast asking for the back stack to be
 * popped to the ModuleFragment entry.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;
import android.content.Intent;

class PopToModuleClickListener implements DialogInterface.OnClickListener {

	final UpdateAvailableFragment fragment;

	PopToModuleClickListener(UpdateAvailableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent();
		intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
		intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
		// Goes through the fragment's broadcast manager, so only receivers registered with it get
		// the request.
		this.fragment.broadcastManager.sendBroadcast(intent);
	}
}
