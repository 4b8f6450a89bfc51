/*
 * Maps a tap on the Dropbox options list to an action by row position: row 0 broadcasts a set-up
 * request, row 1 asks for sign-out confirmation, and any other position shows a toast.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.AppSession;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	final DropboxOptionsFragment owner;
	
	ListItemClickListener (DropboxOptionsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0:
				Intent intent = new Intent ();
				intent.setAction ("com.solrovia.playfi.dropbox.set_up");
				owner.broadcastManager.sendBroadcast (intent);
				
				break;
			case 1:
				// When AppSession reports the feature disabled, tapping Sign Out has no effect.
				if (!AppSession.isFeatureDisabled())
					owner.showConfirmDialog ("Sign out of Dropbox?", "Cancel", "Sign out");
				
				break;
			default:
				Toast.makeText (owner.getActivity (), "Unknown Option", Toast.LENGTH_SHORT).show ();
				break;
		}
	}
}
