/*
 * One-shot receiver that dismisses the fragment's create dialog, calls its openChromecastScreen,
 * then unregisters itself.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class UpdateStatusReceiver extends BroadcastReceiver {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	UpdateStatusReceiver(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.fragment.dismissCreateDialog();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		this.fragment.openChromecastScreen();
		// After the first delivery, later broadcasts do nothing until the fragment registers it
		// again.
		broadcastManager.unregisterReceiver(this); // unregister self
	}
}
