/*
 * Handles clicks in a playlist row's popup menu. Adding to a playlist calls the owner's
 * startPlaylistAction, and queuing runs a new PlaylistTracksTask that is stored in the owner's
 * mTracksTask. Removal asks the owner to confirm the delete.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

class PlaylistMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final GooglePlayPlaylist playlist;
	final GooglePlayPlaylistListFragment owner;

	PlaylistMenuItemListener(GooglePlayPlaylistListFragment owner, GooglePlayPlaylist playlist) {
		this.owner = owner;
		this.playlist = playlist;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.addToPlaylist:
			owner.startPlaylistAction(playlist);
			return true;

		case R.id.addToQueue:
			owner.mTracksTask = owner.new PlaylistTracksTask();
			owner.mTracksTask.execute(playlist);
			return true;

		case R.id.removeFromPlaylist:
			owner.confirmDelete(playlist);
			// Unlike the other two items, removal reports the click as unhandled.
			break;

		default:
			break;
		}

		return false;
	}
}
