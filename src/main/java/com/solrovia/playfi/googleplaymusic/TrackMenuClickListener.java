/*
 * Row menu button listener for playlist tracks: a click asks the adapter's owning fragment to show
 * the context menu for this track, anchored at the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuClickListener implements View.OnClickListener {

    final GooglePlayPlaylistTracksFragment.TrackListAdapter adapterHolder;
    final GooglePlayTrack track;

    TrackMenuClickListener(GooglePlayPlaylistTracksFragment.TrackListAdapter trackListAdapter, GooglePlayTrack obj) {
        this.adapterHolder = trackListAdapter;
        this.track = obj;
    }

    @Override
    public void onClick(View v) {
        adapterHolder.outer.showContextMenu(v, track);
    }

}
