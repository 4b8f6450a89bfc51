/*
 * Adapts DropboxManager2 to the player's PlayerLoadControl interface as a lazily built singleton.
 * Each interface method maps to a differently named manager call: prepareTrack to getMediaInfo,
 * getTrackInfo to getPlaybackState, load to startPlayback, startPlayback to playNext, queueTrack
 * to playTrack, and release to clearCache.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerLoadControl;

class DropboxMediaProvider implements PlayerLoadControl {
    /**
     * Fetched once in the private constructor and used by every forwarding method.
     */
    private DropboxManager2 manager;

    static DropboxMediaProvider getInstance() {
        return InstanceHolder.instance;
    }

    private DropboxMediaProvider() {
        manager = DropboxManager2.getInstance();
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType sourceType,
            boolean preAccessed, ZoneId zoneId) {
        return manager.getMediaInfo(sourceType, preAccessed, zoneId);
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType sourceType,
                                   ZoneId zoneId) {
        return manager.getPlaybackState(sourceType, zoneId);
    }

    @Override
    public void reset() {
        // Nothing to reset; release clears the cache.
    }

    @Override
    public void release() {
        manager.clearCache();
    }

    @Override
    public boolean load(MediaSourceType sourceType, ZoneId zoneId, boolean preAccessed) {
        return manager.startPlayback(sourceType, zoneId, preAccessed);
    }

    @Override
    public boolean startPlayback(MediaSourceType sourceType, boolean preAccessed, ZoneId zoneId) {
        // sourceType is not forwarded; the next track goes through playNext.
        return manager.playNext(preAccessed, zoneId);
    }

    /**
     * Like startPlayback, this drops sourceType; the manager's playTrack receives only preAccessed
     * and the zone.
     */
    @Override
    public boolean queueTrack(MediaSourceType sourceType, boolean preAccessed, ZoneId zoneId) {
        return manager.playTrack(preAccessed, zoneId);
    }

    @Override
    public String getStreamUrl(String s, MediaSourceType sourceType) {
        return "";
    }

    private static class InstanceHolder {
        private final static DropboxMediaProvider instance = new DropboxMediaProvider();
    }

}
