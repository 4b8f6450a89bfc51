/*
 * Holds one NowPlayingFragment and, for any intent it receives, asks that fragment to redraw all
 * of its controls.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the Now Playing controls when QQ Music sends update_play_controls.
 */
class UpdateReceiver extends BroadcastReceiver {
    final NowPlayingFragment fragment;

    UpdateReceiver(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped while the fragment is detached, when its views may not exist.
        if (fragment.isAdded()) {
            fragment.updateAllControls();
        }
    }
}
