/*
 * Handles the confirm button of an update dialog. It hands the fragment's updating device list to
 * the update manager, then picks the next dialog or closes the screen.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;

import java.util.List;

class ConfirmUpdateClickListener implements DialogInterface.OnClickListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	ConfirmUpdateClickListener(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

@Override
	public void onClick(DialogInterface aDialog, int whichButton) {
		// Cleared first; each branch that shows another dialog sets it back to true.
		this.fragment.actionPending = false;

		// set devices
		List devices = this.fragment.updatingDevices;
		this.fragment.updateManager.setDevices(devices);
		this.fragment.updatingDevices = devices;
		// Checked first, so when every incomplete device timed out, the not-found dialog wins even
		// if some also failed.
		if(this.fragment.allIncompleteDevicesTimedOut(this.fragment.updatingDevices)) {
			this.fragment.actionPending = true;
			this.fragment.showDeviceNotFoundDialog();
		}
		else if(this.fragment.anyDeviceFailed(this.fragment.updatingDevices)) {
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
