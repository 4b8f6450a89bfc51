/*
 * Adapts the LegacyPlaybackHandler2 calls onto the GooglePlayMusicManager2 instance that is
 * captured once when this singleton is built. Most calls pass their zone and flag arguments
 * through unchanged, while the queue and start-playback calls drop the source type. queueTrack is
 * answered by playPrevious and startPlayback by playNext, and getStreamUrl returns an empty string
 * without asking the delegate.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyPlaybackHandler2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

/**
 * Interface for interacting with the Google Music system.
 */
class GooglePlayMusicPlaybackService implements LegacyPlaybackHandler2 {

    /**
     * Set once in the private constructor and never reassigned, so every call shares one manager.
     */
    private GooglePlayMusicManager2 delegate;

    static GooglePlayMusicPlaybackService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that the holder's instance is the only one.
     */
    private GooglePlayMusicPlaybackService() {
        delegate = GooglePlayMusicManager2.getInstance();
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType sourceType, ZoneId zoneId) {
        return delegate.getStateForSource(sourceType, zoneId);
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public String getStreamUrl(String sourceId, MediaSourceType sourceType) {
        return "";
    }

    @Override
    public boolean queueTrack(MediaSourceType sourceType, boolean now, ZoneId zoneId) {
        return delegate.playPrevious(now, zoneId);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType sourceType, boolean retry, ZoneId zoneId) {
        return delegate.getPlaybackState(sourceType, retry, zoneId);
    }

    @Override
    public boolean startPlayback(MediaSourceType sourceType, boolean now, ZoneId zoneId) {
        return delegate.playNext(now, zoneId);
    }

    @Override
    public void reset() {
        delegate.clear();
    }

    @Override
    public boolean startTrack(MediaSourceType sourceType, ZoneId zoneId, boolean now) {
        return delegate.startSource(sourceType, zoneId, now);
    }

    private static class InstanceHolder {
        private static final GooglePlayMusicPlaybackService INSTANCE = new GooglePlayMusicPlaybackService();
    }
}
