package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;

import com.solrovia.playfi.MainActivity;

class DismissOrExitClickListenerTwo implements DialogInterface.OnClickListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	DismissOrExitClickListenerTwo(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}
		
@Override
	public void onClick(DialogInterface aDialog, int whichButton) {

			// if mandatory app update, exit app
			if(this.fragment.mandatoryUpdate) {
				if(this.fragment.context != null && this.fragment.context instanceof MainActivity) {
					((MainActivity)this.fragment.context).exitApplication();
				}
			}
			// else dismiss dialog and proceed to next steps
			else {
				// Cleared before the close broadcasts, since the user chose to proceed.
				this.fragment.actionPending = false;
				// set finishing bool to indicate fragment has ended
				this.fragment.finishing = true;
				this.fragment.sendCloseBroadcasts();
			}
		}
}
