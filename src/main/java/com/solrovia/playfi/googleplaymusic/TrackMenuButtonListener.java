/*
 * Click listener that TrackAdapter.getView binds to each row's menu button; it holds that row's
 * track and, on click, calls the fragment's showTrackMenu, which anchors a popup on the clicked
 * view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuButtonListener implements View.OnClickListener {
	
	final GooglePlayMusicSongsListFragment2.TrackAdapter adapter;
	final GooglePlayTrack track;
	
	TrackMenuButtonListener(GooglePlayMusicSongsListFragment2.TrackAdapter adapter, GooglePlayTrack track) {
		this.adapter = adapter;
		this.track = track;
	}

    @Override
    public void onClick(View v) {
        adapter.owner.showTrackMenu(v, track);
    }
}
