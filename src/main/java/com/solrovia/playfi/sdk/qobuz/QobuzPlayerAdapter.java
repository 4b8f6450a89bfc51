/*
 * Singleton that implements LegacyShufflePlaybackControl by forwarding each callback to the
 * QobuzManager obtained at construction, and it keeps no state of its own. Several callbacks reach
 * manager methods with different names: queueTrack calls goToPreviousTrack, release calls
 * onTrackEnded and onStop calls cycleRepeatMode, so behavior has to be traced through the manager.
 * isShuffling and onSkip both read hasQueuedItems, which QobuzService.isShuffle also uses.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyShufflePlaybackControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

// adapter that implements the playback interface for Qobuz
public class QobuzPlayerAdapter implements LegacyShufflePlaybackControl {
    private final QobuzManager delegate;

    /**
     * The holder class puts off building the adapter until getInstance first runs, and JVM class
     * initialization makes that one-time build thread-safe.
     */
    private static class PlayerAdapterHolder {
        private static final QobuzPlayerAdapter instance = new QobuzPlayerAdapter();
    }

    static QobuzPlayerAdapter getInstance() {
        return PlayerAdapterHolder.instance;
    }

    private QobuzPlayerAdapter() {
        // we just bind to the Qobuz client directly here
        delegate = QobuzManager.getInstance();
    }

    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean moveToLastInQueue, ZoneId zoneId) {
        // moveToLastInQueue is unused here
        return delegate.goToPreviousTrack(zoneId);
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId) {
        // disableSkipLimits is fixed to false on this path, unlike prepareTrack, which forwards
        // the caller's flag.
        return delegate.getPreviousAvailability(mediaSourceType, false, zoneId);
    }

    @Override
    public void reset() {
        delegate.stopPlayback();
    }

    @Override
    public boolean startPlayback(MediaSourceType mediaSourceType, boolean disableSkipLimits, ZoneId zoneId) {
        return delegate.goToNextTrack(disableSkipLimits, zoneId);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean disableSkipLimits, ZoneId zoneId) {
        return delegate.getNextAvailability(mediaSourceType, disableSkipLimits, zoneId);
    }

    @Override
    public String getStreamUrl(String formatStr, MediaSourceType mediaSourceType) {
        // The format string is used as the lookup key, the same manager call that
        // QobuzService.lookupString makes.
        return delegate.getStoredPassword(formatStr);
    }

    @Override
    public void release() {
        delegate.onTrackEnded();
    }

    @Override
    public void onStop() {
        delegate.cycleRepeatMode();
    }

    @Override
    public void onSkip() {
        // Sets shuffle to the opposite of what isShuffling reports: when queued items are present,
        // this calls setShuffle(false).
        delegate.setShuffle(!delegate.hasQueuedItems());
    }

    @Override
    public boolean onShuffleRequested(MediaSourceType mediaSourceType, ZoneId zoneId, boolean fromRebroadcast) {
        return delegate.resumeQobuzPlayback(mediaSourceType, zoneId, fromRebroadcast);
    }

    @Override
    public boolean isShuffling() {
        return delegate.hasQueuedItems();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return delegate.getRepeatMode();
    }
}
