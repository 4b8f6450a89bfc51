/*
 * When a track's row view is clicked, asks the fragment behind the TrackAdapter to show the
 * context menu for that one track, anchored to the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class GooglePlayTrackClickListener implements View.OnClickListener{
    final GooglePlayAlbumListFragment.TrackAdapter holder;
    final GooglePlayTrack track;

    GooglePlayTrackClickListener(GooglePlayAlbumListFragment.TrackAdapter holder, GooglePlayTrack track){
        this.holder = holder;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.showContextMenu(v, track);
    }
}
