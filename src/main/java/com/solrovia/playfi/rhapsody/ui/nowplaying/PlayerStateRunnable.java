package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;

/**
 * Reloads the now playing queue list when a track is removed from the queue.
 */
class PlayerStateRunnable extends BroadcastReceiver {

    final NowPlayingQueueFragment fragment;

    /**
     * Registered by NowPlayingQueueFragment.createContentView and unregistered in its onDestroyView.
     */
    PlayerStateRunnable(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed".equals(intent.getAction())) {
            Logger.debug(fragment.logTag, "onQueueTrackRemoved about to call reloadListView()");
            // Clearing the held tracks first makes the queue reload from the first page.
            fragment.setTrackResultSet(null);
            fragment.reloadListView();
        }
    }
}
