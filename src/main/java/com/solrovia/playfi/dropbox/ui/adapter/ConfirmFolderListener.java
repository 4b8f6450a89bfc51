/*
 * Confirms a chosen folder by storing its path under dropbox_music_directory_name, the key
 * DropboxOptionsAdapter reads for its default-folder subtitle. It then broadcasts a browse-folder
 * action carrying the same path.
 */
package com.solrovia.playfi.dropbox.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ConfirmFolderListener implements DialogInterface.OnClickListener {
	final SelectFolderAdapter adapter;
	final String path;
	
	ConfirmFolderListener (SelectFolderAdapter adapter, String path) {
		this.adapter = adapter;
		this.path = path;
	}
	
	@Override
	public void onClick (DialogInterface dialogInterface, int i) {
		// The adapter's context resolves to the app's default preferences file, which is the same
		// file DropboxOptionsAdapter reads.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.context);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putString("dropbox_music_directory_name", path);
		prefsEdit.apply();
		
		Intent intent = new Intent ();
		intent.putExtra ("com.solrovia.playfi.dropbxo.extra.path", path);
		intent.setAction ("com.solrovia.playfi.dropbox.browse_folder");
		adapter.broadcastManager.sendBroadcast (intent);
	}
}
