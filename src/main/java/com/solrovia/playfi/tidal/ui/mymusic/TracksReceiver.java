package com.solrovia.playfi.tidal.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.TrackResultSet;

/**
 * Reloads My Collection's tracks when one was removed from the favourites. Clearing the result set makes reloadListView fetch again.
 */
class TracksReceiver extends BroadcastReceiver {
    final MyMusicTracksFragment fragment;

    TracksReceiver(final MyMusicTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        fragment.setResultSet((TrackResultSet) null);
        fragment.reloadListView();
    }
}
