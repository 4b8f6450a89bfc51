package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the now playing controls of {@link PodcastNowPlayingFragment} when a station's favorite state changes, so the
 * favorite control shows the new state.
 */
class FavoriteUpdateReceiver extends BroadcastReceiver {

    final PodcastNowPlayingFragment fragment;

    FavoriteUpdateReceiver(PodcastNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.iheart.station_favorite_update".equals(intent.getAction())) {
            fragment.updateAllControls();
        }
    }
}
