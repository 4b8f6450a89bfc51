/*
 * Adapts the player SDK's LegacyRepeatPlaybackControl to QqMusicSingleton through one holder-built
 * instance. Each control call maps onto a singleton method, often under a different name. Both
 * player lookups return the shared PlayerRegistry.playerInstance whatever source, flag or zone is
 * passed, and getStreamUrl always returns an empty string. Shuffle and repeat state live only in
 * the singleton, so this class and LibraryManager see the same values.
 */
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
    private QqMusicSingleton libraryManager = QqMusicSingleton.getInstance();

    static PlayerDelegate getInstance() {
        return PlayerDelegateHolder.INSTANCE;
    }

    private static class PlayerDelegateHolder {
        private static final PlayerDelegate INSTANCE = new PlayerDelegate();
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType library, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType library, boolean prod, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public void release() {
        libraryManager.release();
    }

    /**
     * Advances to the next track through playNext, the same call FallbackPlayTask makes; the
     * source and boolean arguments are ignored.
     */
    @Override
    public boolean startPlayback(MediaSourceType send, boolean from, ZoneId zoneId) {
        return libraryManager.playNext(zoneId);
    }

    /**
     * Goes back through playPrevious, passing force and the zone on.
     */
    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean force, ZoneId sender) {
        return libraryManager.playPrevious(force, sender);
    }

    @Override
    public void onPause() {
        // Cycles the repeat mode.
        libraryManager.cycleRepeatMode();
    }

    @Override
    public void onResume() {
        // Toggles shuffle: a true flag becomes false, and a false flag becomes true.
        libraryManager.setShuffled(!libraryManager.isShuffled());
    }

    @Override
    public boolean isPlaying() {
        // Reports the shuffle flag as the playing state, so right after onResume flips shuffle
        // from false, this returns true.
        return libraryManager.isShuffled();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return libraryManager.getRepeatMode();
    }

    @Override
    public String getStreamUrl(String s, MediaSourceType source) {
        return "";
    }

    private PlayerDelegate(){
    }

    @Override
    public void reset() {
        // Cancels the task stored through LibraryManager.setUpdateListener.
        libraryManager.cancelPendingTask();
    }

    /**
     * All three arguments go unchanged to handleMediaEnd, which supplies the result.
     */
    @Override
    public boolean onPlaybackRequested(MediaSourceType library, ZoneId sender, boolean ignoreSerial) {
        return libraryManager.handleMediaEnd(library, sender, ignoreSerial);
    }
}
