/*
 * Sends a debounced tap on the update-available screen one of two ways, fixed at construction:
 * back to the module screen through two local broadcasts, or into the fragment's update flow.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ConditionalNavigationClickListener extends DebouncingOnClickListener {

	final UpdateAvailableFragment fragment;
	/**
	 * When true, a tap navigates away and never starts the update.
	 */
	final boolean popToModule;

	ConditionalNavigationClickListener(UpdateAvailableFragment fragment, boolean popToModule) {
		this.fragment = fragment;
		this.popToModule = popToModule;
	}
	@Override
	public void doClick(View view) {
		if (this.popToModule) {
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
			intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
			this.fragment.broadcastManager.sendBroadcast(intent);

			// Sent after the pop request, carrying UpdateEntry set to true.
			Intent returnUpdateIntent = new Intent();
			returnUpdateIntent.setAction("com.solrovia.playfi.surround_sound.list_fragment");
			returnUpdateIntent.putExtra("UpdateEntry", true);
			this.fragment.broadcastManager.sendBroadcast(returnUpdateIntent);
		} else {
			this.fragment.startUpdate();
		}
	}
}
