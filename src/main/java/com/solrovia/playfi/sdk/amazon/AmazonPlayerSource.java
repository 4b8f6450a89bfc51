/*
 * Adapts the ExtendedPlayerControl interface to the Amazon integration as a lazily created
 * singleton. It holds one AmazonMusicManager reference, obtained when the instance is built. It
 * keeps no state of its own, so every answer comes from that manager, except getStreamUrl, which
 * answers locally.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ExtendedPlayerControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.StreamingFormat;

/**
 * Forwards every ExtendedPlayerControl call to the shared AmazonMusicManager. Some parameters are
 * dropped on the way: zoneId by prepareTrack, getTrackInfo and resolveTrack, and
 * mediaSourceType by queueTrack.
 */
class AmazonPlayerSource implements ExtendedPlayerControl {
    /**
     * Fetched once, when the single instance is constructed, so every method talks to the same
     * manager.
     */
    private final AmazonMusicManager service = AmazonMusicManager.getInstance();

    /**
     * SingletonHolder is initialized on the first call, so the instance and its service lookup are
     * created lazily and once.
     */
    static AmazonPlayerSource getInstance(){
        return SingletonHolder.INSTANCE;
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean isPreset, ZoneId zoneId) {
        return service.getPlaybackMode(mediaSourceType, isPreset);
    }

    @Override
    public void reset() {
        service.cleanupPlayback();
    }

    @Override
    public void release() {
        service.onPlaybackStopped();
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId) {
        return service.getPreviousPlaybackMode(mediaSourceType);
    }

    @Override
    public boolean isSupported(MediaSourceType mediaSourceType, ZoneId zoneId) {
        return service.goToSameTrack(mediaSourceType, zoneId);
    }

    @Override
    public boolean load(MediaSourceType mediaSourceType, ZoneId zoneId, boolean shouldPlay) {
        // shouldPlay is forwarded, so playAudioSource decides whether loading also starts
        // playback.
        return service.playAudioSource(mediaSourceType, zoneId, shouldPlay);
    }

    @Override
    public boolean startPlayback(MediaSourceType mediaSourceType, boolean isForwards, ZoneId zoneId) {
        return service.skipTrack(mediaSourceType, isForwards, zoneId);
    }

    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean isForwards, ZoneId zoneId) {
        return service.moveToPrevious(isForwards, zoneId);
    }

    @Override
    public void pause() {
        service.toggleShuffle();
    }

    @Override
    public void stop() {
        service.cycleRepeatMode();
    }

    @Override
    public boolean isShuffling() {
        return service.isShuffleActive();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return service.getRepeatMode();
    }

    @Override
    public StreamingFormat resolveTrack(String presetId, ZoneId zoneId) {
        return service.getPresetStreamType(presetId);
    }

    @Override
    public String getStreamUrl(String uberId, MediaSourceType mediaSourceType) {
        // No URL is built here; both arguments are ignored.
        return "";
    }

    private static class SingletonHolder {
        private static final AmazonPlayerSource INSTANCE = new AmazonPlayerSource();
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private AmazonPlayerSource(){}
}
