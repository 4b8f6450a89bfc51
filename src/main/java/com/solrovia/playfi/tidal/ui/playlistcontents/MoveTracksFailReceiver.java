/*
 * Reacts to the concurrent move-tracks failure broadcast for a PlaylistTrackEditFragment: it shows
 * a long toast, drops the fragment's cached track result set and reloads its list view.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

/**
 * {@link BroadcastReceiver} which is triggered in cases where concurrent move tracks commands are executed on a playlist.
 */
class MoveTracksFailReceiver extends BroadcastReceiver {

    final PlaylistTrackEditFragment fragment;

    MoveTracksFailReceiver(PlaylistTrackEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action reach this receiver and are ignored.
        if (intent.getAction().equals("com.solrovia.playfi.tidal.move_tracks_playlist_concurrent_fail")) {
            Toast.makeText(fragment.getThemedContext(), fragment.getResources().getString(R.string.Tidal_Cannot_Move_Tracks_Playlist), Toast.LENGTH_LONG).show();
            fragment.setResultSet((TrackResultSet) null);
            fragment.reloadListView();
        }
    }
}
