/*
 * Acts on a choice from one track's popup menu in the artist tracks fragment: queueing the track,
 * starting its playback, opening its album or running a PlayTrackTask.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import androidx.appcompat.widget.PopupMenu;

class TrackMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	/**
	 * The track the menu was opened for, fixed for the listener's life.
	 */
	final GooglePlayTrack track;

	final GooglePlayMusicArtistTracksFragment owner;

	TrackMenuItemClickListener(GooglePlayMusicArtistTracksFragment owner, GooglePlayTrack track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addToQueue:
			owner.googlePlayManager.addToQueue(track);
			// Returns false here and for most items, so the click is reported as not handled.
			return false;
		case R.id.addToPlaylist:
			owner.startPlayback(track);
			return false;
		case R.id.goToAlbum:
			// A null track skips the album lookup and returns false.
			if (track != null) {
				GooglePlayAlbum album = owner.findAlbum(track);
				if (album != null) {
					owner.openAlbum(album);
				} else {
					// When findAlbum returns null a short album-not-found toast shows, and the
					// click still returns true.
					Toast.makeText(owner.getActivity(), owner.getString(R.string.Album_Not_Found) + "", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			return false;
		case R.id.shuffle:
			owner.playTrackTask = owner.new PlayTrackTask();
			// The task gets an empty array, so no track is passed to it.
			owner.playTrackTask.execute(new GooglePlayTrack[] {});
			return false;

		}
		return false;
	}
}
