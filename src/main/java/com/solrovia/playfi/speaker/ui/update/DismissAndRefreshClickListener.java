/*
 * Dialog button handler that clears the fragment's pending-action flag and restarts its update
 * flow.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;

class DismissAndRefreshClickListener implements DialogInterface.OnClickListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	DismissAndRefreshClickListener(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

@Override
	public void onClick(DialogInterface aDialog, int whichButton) {
		// Cleared before startUpdate is called, so that call sees it false.
		this.fragment.actionPending = false;
		this.fragment.startUpdate();
	}

}
