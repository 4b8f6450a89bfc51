/*
 * Made by getView for each bound row. On a click, it passes the menu button, which serves as the
 * popup anchor, and that row's track to the fragment's showTrackMenu.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuClickListener2 implements View.OnClickListener {

    final GooglePlayMusicSongsListFragment.TrackListAdapter adapter;

    final GooglePlayTrack track;

    TrackMenuClickListener2(GooglePlayMusicSongsListFragment.TrackListAdapter adapter, GooglePlayTrack track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public void onClick(View arg0) {

        adapter.fragment.showTrackMenu(arg0, track);
    }
}
