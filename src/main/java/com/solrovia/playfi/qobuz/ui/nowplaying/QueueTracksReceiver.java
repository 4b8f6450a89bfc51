package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * Receiver that reloads the play queue list once the service has downloaded the queue's tracks.
 */
class QueueTracksReceiver extends BroadcastReceiver {
    final NowPlayingQueueFragment fragment;

    QueueTracksReceiver(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data set is cleared first, so the reload fetches the downloaded queue again.
        fragment.setTrackDataSet((TrackDataSet) null);
        fragment.reloadListView();
    }
}
