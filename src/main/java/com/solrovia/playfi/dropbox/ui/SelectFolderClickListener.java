/*
 * Sets the Dropbox root, then broadcasts a select-music-folder request carrying an empty-string
 * path extra.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.view.View;

class SelectFolderClickListener implements View.OnClickListener {
	final DropboxSetupFragment fragment;

	SelectFolderClickListener (DropboxSetupFragment fragment) {
		this.fragment =  fragment;
	}
	
	@Override
	public void onClick (View v) {
		fragment.dropboxManager.setRoot ("dropbox");
		
		Intent intent = new Intent ();
		// ConfirmFolderListener uses the same extra key when it broadcasts a chosen path, so
		// receivers read both with one key.
		intent.putExtra ("com.solrovia.playfi.dropbxo.extra.path", "");
		intent.setAction ("com.solrovia.playfi.dropbox.select_music_folder");
		fragment.broadcastManager.sendBroadcast (intent);
	}
}
