package com.solrovia.playfi.tidal.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.tidal.TrackResultSet;

/**
 * Reloads the play queue when a track was removed from it. Clearing the result set makes reloadListView fetch again.
 */
class TrackRemovedReceiver extends BroadcastReceiver {
    final NowPlayingQueueFragment fragment;

    TrackRemovedReceiver(final NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        fragment.setResultSet((TrackResultSet) null);
        fragment.reloadListView();
    }
}
