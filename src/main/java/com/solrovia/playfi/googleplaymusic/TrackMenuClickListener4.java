/*
 * Click listener for a now-playing queue row: it holds the row's track and position and, on click,
 * passes the clicked view, the track and the position to showTrackMenu on the
 * NowPlayingQueueAdapter's owner.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuClickListener4 implements View.OnClickListener {

    final GooglePlayMusicNowPlayingQueueListFragment.NowPlayingQueueAdapter adapter;
    final GooglePlayTrack track;
    final int position;

    TrackMenuClickListener4(GooglePlayMusicNowPlayingQueueListFragment.NowPlayingQueueAdapter adapter, GooglePlayTrack track, int position) {
        this.adapter = adapter;
        this.track = track;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.showTrackMenu(v, track, position);
    }
}
