package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * A runnable that halts Amazon playback on the current zone.
 */
class StopAmazonPlaybackTask implements Runnable {

    final ErrorActionClickListener listener;

    StopAmazonPlaybackTask(ErrorActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only halt playback when an Amazon source is playing.
        if(PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone())
                == MediaSourceType.AMAZON_TRACK ||
                PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone())
                == MediaSourceType.AMAZON_RADIO) {
            // This pauses rather than stops, and only for AMAZON_TRACK or AMAZON_RADIO sources, so
            // other sources playing on the zone are left untouched.
            PlayerManager.getInstance().pause(AppSession.getInstance().getCurrentZone());
        }
    }
}
