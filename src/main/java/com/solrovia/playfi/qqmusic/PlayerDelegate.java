package com.solrovia.playfi.qqmusic;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyRepeatPlaybackControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

/**
 * Playback control for QQ Music that forwards to QqMusicSingleton.
 *
 */
class PlayerDelegate implements LegacyRepeatPlaybackControl {
    /**
     * Bound once at construction, so every call goes to this same singleton.
     */
    private QqMusicSingleton libraryManager = QqMusicSingleton.getInstance();

    /**
     * The holder class is initialized on first call, which the JVM does once and thread-safely.
     */
    static PlayerDelegate getInstance() {
        return PlayerDelegateHolder.INSTANCE;
    }

    private static class PlayerDelegateHolder {
        private static final PlayerDelegate INSTANCE = new PlayerDelegate();
    }

    /**
     * Ignores both arguments and always returns the one registry-wide player.
     */
    @Override
    public PlayerBase getPlayer(MediaSourceType library, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public PlayerBase getPlayerForTrackChange(MediaSourceType library, boolean prod, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public void release() {
        libraryManager.release();
    }

    /**
     * Only the zone reaches the singleton; the source and flag are dropped.
     */
    @Override
    public boolean playNext(MediaSourceType send, boolean from, ZoneId zoneId) {
        return libraryManager.playNext(zoneId);
    }

    /**
     * The force flag and zone are passed on; the source type is dropped.
     */
    @Override
    public boolean playPrevious(MediaSourceType mediaSourceType, boolean force, ZoneId sender) {
        return libraryManager.playPrevious(force, sender);
    }

    @Override
    public void cycleRepeatMode() {
        libraryManager.cycleRepeatMode();
    }

    /**
     * Read and write are separate calls, so two concurrent toggles can cancel out or be lost.
     */
    @Override
    public void toggleShuffle() {
        libraryManager.setShuffle(!libraryManager.isShuffle());
    }

    @Override
    public boolean isShuffle() {
        return libraryManager.isShuffle();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return libraryManager.getRepeatMode();
    }

    @Override
    public String resolveUrl(String s, MediaSourceType source) {
        return "";
    }

    /**
     * Private so that only the holder creates the single instance.
     */
    private PlayerDelegate(){
    }

    @Override
    public void cancelPendingTask() {
        libraryManager.cancelPendingTask();
    }

    /**
     * All three arguments pass through unchanged.
     */
    @Override
    public boolean handleMediaEnd(MediaSourceType library, ZoneId sender, boolean ignoreSerial) {
        return libraryManager.handleMediaEnd(library, sender, ignoreSerial);
    }
}
