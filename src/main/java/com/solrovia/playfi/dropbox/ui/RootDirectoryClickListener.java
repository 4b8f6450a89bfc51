/*
 * Sets the Dropbox root to a fixed name, records that name under dropbox_root_directory_name in
 * the default shared preferences, and then broadcasts a success action.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class RootDirectoryClickListener implements View.OnClickListener {
	final DropboxSetupFragment fragment;
	
	RootDirectoryClickListener (DropboxSetupFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick (View v) {
		try {
			// An exception here skips both the preference write and the success broadcast; it is
			// only printed, so the user gets no response.
			fragment.dropboxManager.setRoot ("dropbox");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity ());
			SharedPreferences.Editor prefsEdit = prefs.edit();
			prefsEdit.putString("dropbox_root_directory_name", "dropbox");
			// apply writes to disk asynchronously, so the broadcast may arrive before the write
			// finishes, although in-memory reads already see the new value.
			prefsEdit.apply();
			Intent intent = new Intent ();
			intent.setAction ("com.solrovia.playfi.dropbox.set_root_directory_success");
			fragment.broadcastManager.sendBroadcast (intent);
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
