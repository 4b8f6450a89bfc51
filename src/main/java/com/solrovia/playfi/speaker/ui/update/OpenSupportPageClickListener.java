/*
 * Dialog button handler that opens a support page through the session helper, then brings the
 * update-failed dialog straight back.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.DialogInterface;
import android.net.Uri;

import com.solrovia.playfi.AppSession;

class OpenSupportPageClickListener implements DialogInterface.OnClickListener {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	OpenSupportPageClickListener(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface aDialog, int whichButton) {
		this.fragment.actionPending = false;
		AppSession.openUrl(this.fragment.context, Uri.parse("https://www.vendor.example/support/trouble_shooting_2.html"));
		// Raised again right after clearing, because the failed dialog is shown once more and
		// stays the pending action.
		this.fragment.actionPending = true;
		this.fragment.showUpdateFailedDialog();
	}
}
