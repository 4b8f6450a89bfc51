/*
 * Every player call is forwarded to the PlayFiTidalSingleton instance that the private constructor
 * fetches once; this class keeps no state of its own beyond that reference. The one instance is
 * built lazily through a holder class the first time getInstance runs. Shuffle and repeat state
 * live in the delegate, so isShuffling and getRepeatMode report whatever the delegate's other
 * calls have changed.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyShufflePlaybackControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

/**
 * The zone's player for TIDAL: the player engine asks it for the next and previous tracks of the
 * TIDAL play queue.
 */
class TidalPlayerImpl implements LegacyShufflePlaybackControl {
    private final PlayFiTidalSingleton delegate;

    /**
     * The JVM initialises this nested class only on its first use in getInstance, and does so once
     * under its class-initialisation lock, so concurrent first callers share one instance.
     */
    private static class InstanceHolder {
        private static final TidalPlayerImpl INSTANCE = new TidalPlayerImpl();
    }

    static TidalPlayerImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TidalPlayerImpl() {
        delegate = PlayFiTidalSingleton.getInstance();
    }

    /**
     * reset and release do the same thing: both pause and reset the delegate.
     */
    @Override
    public void reset() {
        delegate.pauseAndReset();
    }

    @Override
    public void release() {
        delegate.pauseAndReset();
    }

    @Override
    public boolean startPlayback(MediaSourceType mediaSourceType, boolean fromUser, ZoneId zoneId) {
        return delegate.goToNextTrack(fromUser, zoneId);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean checkQueueEnd, ZoneId zoneId) {
        return delegate.getPlaybackPolicy(mediaSourceType, checkQueueEnd, zoneId);
    }

    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean fromUser, ZoneId zoneId) {
        return delegate.goToPreviousTrack(fromUser, zoneId);
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId) {
        return delegate.getQueuePolicy(mediaSourceType, zoneId);
    }

    @Override
    public String getStreamUrl(String name, MediaSourceType mediaSourceType) {
        return delegate.getPasswordFor(name, mediaSourceType);
    }

    @Override
    public boolean onShuffleRequested(MediaSourceType mediaSourceType, ZoneId zoneId, boolean clearQueue) {
        return delegate.restartTidalQueue(mediaSourceType, zoneId, clearQueue);
    }

    @Override
    public void onStop() {
        delegate.cycleRepeatMode();
    }

    @Override
    public void onSkip() {
        delegate.setShuffle(!delegate.isShuffleOn());
    }

    @Override
    public boolean isShuffling() {
        return delegate.isShuffleOn();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return delegate.getRepeatMode();
    }
}
