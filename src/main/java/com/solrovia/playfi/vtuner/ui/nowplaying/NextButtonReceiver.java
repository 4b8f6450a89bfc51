package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles "com.solrovia.playfi.vtuner.update_next_button": refreshes the podcast's Next control
 * once the vTuner facade reports ready.
 */
class NextButtonReceiver extends BroadcastReceiver {

    private final PodcastNowPlayingFragment host;

    NextButtonReceiver(PodcastNowPlayingFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.shouldShowOverlay();
    }
}
