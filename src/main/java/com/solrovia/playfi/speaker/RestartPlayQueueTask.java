/*
 * Restarts a zone's play queue off the main thread and hands the outcome back to the main looper.
 * It first reads the current and previous source kinds, and stops without posting anything when
 * the previous kind is NO_MUSIC_SOURCE. Otherwise it dispatches a player command carrying the zone
 * and the resetPosition flag. It then posts PlaybackFailedNotifier when the boolean result is
 * false, or PlayQueueRestartSuccess when it is true.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class RestartPlayQueueTask implements Runnable {
    final ZoneModule fragment;
    final boolean resetPosition;

    RestartPlayQueueTask(ZoneModule zoneModule, boolean reset) {
        this.fragment = zoneModule;
        this.resetPosition = reset;
    }

    @Override
    public void run() {
        MediaSourceType sourceEnum = fragment.playerManager.getSourceKind(fragment.getZoneEnum());
        MediaSourceType previousSourceEnum = fragment.playerManager.getPreviousSource(fragment.getZoneEnum());
        Logger.verbose(fragment.getModuleName(), "sourceEnum: " + sourceEnum + ", previousSourceEnum: " + previousSourceEnum);
        // On this path neither runnable is posted, so the caller sees neither success nor failure.
        if (previousSourceEnum == MediaSourceType.NO_MUSIC_SOURCE) {
            Logger.warn(fragment.getModuleName(), "Previous source is NO_MUSIC_SOURCE. This usually means that restart was already called.");
            return;
        }

        boolean restarted = (boolean) fragment.playerManager.dispatchCommand(391810, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", fragment.zone, resetPosition});
        Logger.verbose(fragment.getModuleName(), "restartPlayQueue - restarted: " + restarted);
        if (!restarted) {
            Logger.error(fragment.getModuleName(),"restartPlayQueue - FAILED!");
            // Posting through a main-looper Handler runs the notifier on the main thread, not on
            // this worker.
            new Handler(Looper.getMainLooper()).post(new PlaybackFailedNotifier(this));
        } else {
            new Handler(Looper.getMainLooper()).post(new PlayQueueRestartSuccess(this));
        }
    }
}
