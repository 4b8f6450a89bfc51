/*
 * Dialog button handler. For a mandatory update it exits the app; otherwise it shows the
 * update-failed dialog again if any device failed, or closes the screen.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;

import com.solrovia.playfi.MainActivity;

class RetryUpdateClickListener implements DialogInterface.OnClickListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	RetryUpdateClickListener(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface aDialog, int whichButton) {
		// Cleared up front; only the failed-dialog branch sets it back to true.
		this.fragment.actionPending = false;
		
		// if mandatory app update, exit app
		if(this.fragment.mandatoryUpdate) {
			// If the context is null or not a MainActivity, nothing happens and the flag stays
			// false.
			if(this.fragment.context != null && this.fragment.context instanceof MainActivity) {
				((MainActivity)this.fragment.context).exitApplication();
			}
		}
		// else proceed
		else {
			if(this.fragment.anyDeviceFailed(this.fragment.updatingDevices)) {
				this.fragment.actionPending = true;
				this.fragment.showUpdateFailedDialog();
			}
			else {
				// set finishing bool to indicate fragment has ended
				this.fragment.finishing = true;
				this.fragment.sendCloseBroadcasts();
			}
		}
	}
}
