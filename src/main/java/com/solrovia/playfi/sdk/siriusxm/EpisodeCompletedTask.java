/*
 * Runs when an episode finishes: it reports an END, TUNE_OUT consume event for the player's audio
 * source, stops the now-playing updater, resets chunk tracking, clears the current content and
 * calls playbackWithZone with false for the player's zone.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;

/**
 * Runnable that runs when an episode has fully played
 */
class EpisodeCompletedTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    EpisodeCompletedTask(final SiriusXmPlayer siriusXmPlayer) {
        this.siriusXmPlayer = siriusXmPlayer;
    }

    @Override
    public void run() {
        SiriusXmLogger.logWarning(SiriusXmPlayer.mName, SiriusXmPlayer.TAG + " Episode Has fully played ..... ");
        // This is reported first, while currentContent still holds the finished episode.
        siriusXmPlayer.reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, siriusXmPlayer.audioSource);
        siriusXmPlayer.stopNowPlayingUpdater();
        siriusXmPlayer.resetChunkTracking();
        siriusXmPlayer.currentContent = null;
        siriusXmPlayer.playbackWithZone(false, siriusXmPlayer.zone);
    }
}
