package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;

import java.util.TimerTask;

/**
 * Timer task that reports an UPDATE consume event while playback is active
 */
class PlaybackUpdateTimerTask extends TimerTask {

    final SiriusXmPlayer siriusXmPlayer;

    PlaybackUpdateTimerTask(final SiriusXmPlayer siriusXmPlayer) {
        this.siriusXmPlayer = siriusXmPlayer;
    }

    @Override
    public void run() {
        // Buffering counts as active too, so UPDATE events continue during rebuffering; otherwise
        // the tick does nothing and the task is not cancelled.
        if (siriusXmPlayer.playerController.isPlaying(siriusXmPlayer.zone) || siriusXmPlayer.playerController.isBuffering(siriusXmPlayer.zone)) {
            //if we are playing update state
            siriusXmPlayer.reportConsumeEvent(ConsumeEvent.UPDATE, ConsumeEventAction.PASSIVE, siriusXmPlayer.audioSource);
        }
    }
}
