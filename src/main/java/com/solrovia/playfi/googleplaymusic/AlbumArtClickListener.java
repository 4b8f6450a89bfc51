package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.Logger;

// Album Art On Click Listener
class AlbumArtClickListener implements View.OnClickListener {
	/**
	 * Toggles the playback controls when the album art is clicked, unless a pending click was
	 * flagged to be ignored.
	 */
	final GooglePlayMusicNowPlayingActivity activity;
	
	AlbumArtClickListener(GooglePlayMusicNowPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("com.solrovia.playfi", "GooglePlayMusicNowPlayingActivity - album art was clicked!");
		
		// Swallow this click if it was flagged to be ignored
		if (activity.suppressClick) {
			// One-shot flag: clearing it here means only the one flagged click is swallowed and
			// the next click toggles normally.
			activity.suppressClick = false;
			return;
		}
		
		// Toggle the controls
		if (activity.controlsVisible) {
			activity.controlsVisible = false;
			activity.hideControls();
		} else {
			activity.controlsVisible = true;
			activity.showControls();
		}
	}
}
