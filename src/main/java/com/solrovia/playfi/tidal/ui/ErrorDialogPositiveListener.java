/*
 * Handles the alert dialog's positive button. It maps the fragment's error type to one local
 * broadcast action and sends it through the fragment's broadcast manager. Then it dismisses the
 * dialog and clears the fragment's reference to it.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ErrorDialogPositiveListener implements DialogInterface.OnClickListener {

	final TidalAlertDialogFragment fragment;

	ErrorDialogPositiveListener(TidalAlertDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// The fragment attaches this listener only when its error type is non-null, so the switch
		// always has a value to read. Each of the five ErrorAction constants has a case, and each
		// case sends exactly one broadcast.
		switch (fragment.errorType) {
			case LOGOUT:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.log_out");
				fragment.localBroadcastManager.sendBroadcast(intent);
				break;
			case GENERAL_ERROR:
				intent = new Intent("com.solrovia.playfi.tidal.navigate_back_to_main_menu");
				fragment.localBroadcastManager.sendBroadcast(intent);
				break;
			case INVALID_SUBSCRIPTION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.navigate_back_to_subscription_screen");
				fragment.localBroadcastManager.sendBroadcast(intent);
				break;
			case INVALID_SESSION:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.navigate_back_to_login_screen");
				fragment.localBroadcastManager.sendBroadcast(intent);
				break;
			case INSUFFICIENT_PRIVILEGES:
				intent = new Intent();
				intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
				fragment.localBroadcastManager.sendBroadcast(intent);
				break;
			default:
				break;
		}
		dialog.dismiss();
		fragment.dialog = null;
	}
}
