/*
 * Opens the popup menu for one track row when that row's overflow button is tapped.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackOverflowClickListener implements View.OnClickListener {
    final GooglePlayMusicArtistTracksFragment.TrackListAdapter adapter;
    final GooglePlayTrack track;

    TrackOverflowClickListener(GooglePlayMusicArtistTracksFragment.TrackListAdapter adapter, GooglePlayTrack track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        // adapter.owner is the fragment behind the adapter; the menu is anchored to the tapped
        // view.
        GooglePlayMusicArtistTracksFragment.access$3400(adapter.owner, v, track);
    }
}
