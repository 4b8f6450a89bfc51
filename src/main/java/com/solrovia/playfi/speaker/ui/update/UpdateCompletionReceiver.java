/*
 * One-shot receiver for update completion. It dismisses the fragment's delete dialog and asks the
 * update manager whether more updates are pending. Then it either pops to the module screen and
 * requests the update-available screen, or restarts the fragment's update flow. It unregisters
 * itself afterwards, so it reacts to one broadcast per registration.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.SurroundSoundState;

class UpdateCompletionReceiver extends BroadcastReceiver {

	final UpdatePlayFiDeviceSoftwareFragment fragment;

	UpdateCompletionReceiver(UpdatePlayFiDeviceSoftwareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.fragment.dismissDeleteDialog();
		
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

		boolean hasAvailableUpdate = UpdateManager.getInstance().hasPendingUpdate();

		// The configured flag is set to the pending-update result, so it is true exactly when more
		// updates remain.
		SurroundSoundState.getInstance().setConfigured(hasAvailableUpdate);

		if (hasAvailableUpdate) {  // more updates pending, switch to the update available screen
			Intent popIntent = new Intent();
			popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
			popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
			broadcastManager.sendBroadcast(popIntent);
			// Sent after the pop request; LocalBroadcastManager delivers in send order, so the pop
			// is handled first.
			Intent updateAvailableIntent = new Intent();
			updateAvailableIntent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
			broadcastManager.sendBroadcast(updateAvailableIntent);
		} else { // no more updates
			this.fragment.startUpdate();
		}
		// getInstance returns the app-wide manager, so this matches the registration whichever
		// context delivered the broadcast.
		broadcastManager.unregisterReceiver(this); // unregister self

	}
}
