/*
 * Implements LegacyRepeatPlayer for local media as a lazily created singleton. Its methods forward
 * to the engine from MediaBrowserSingleton.getInstance(), the same call LocalMediaLibrary uses.
 * Only getTrackInfo, prepareTrack and startTrack pass the MediaSourceType argument on; the others
 * drop it, and getStreamUrl uses no engine at all.
 */
package com.solrovia.playfi.localmedia;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyRepeatPlayer;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

public class LocalPlayerController implements LegacyRepeatPlayer {

    /**
     * Initialized when the singleton is constructed, before any method can run.
     */
    private MediaBrowserSingleton engine = MediaBrowserSingleton.getInstance();

    private static class LocalPlayerControllerHolder {
        private static final LocalPlayerController INSTANCE = new LocalPlayerController();
    }

    /**
     * Package-private, so only code in this package obtains the controller this way.
     */
    static LocalPlayerController getInstance() {
        return LocalPlayerControllerHolder.INSTANCE;
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType source, ZoneId zoneId) {
        return engine.getPlayer(source, zoneId);
    }

    @Override
    public void reset() {
        engine.reset();
    }

    @Override
    public boolean startPlayback(MediaSourceType source, boolean keepPlaying, ZoneId zoneId) {
        // The source argument is not used; keepPlaying and the zone go to goToNextTrack.
        return engine.goToNextTrack(keepPlaying, zoneId);
    }

    @Override
    public void resume() {
        engine.setShuffleAndRepeat(!engine.isShuffling(), true);
    }

    @Override
    public boolean isPlaying() {
        return engine.isShuffling();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return engine.getRepeatMode();
    }

    @Override
    public boolean queueTrack(MediaSourceType source, boolean keepPlaying, ZoneId zoneId) {
        return engine.goToPreviousTrack(zoneId);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType source, boolean keepPlaying, ZoneId zoneId) {
        // Uses the three-argument getPlayer, unlike getTrackInfo, so keepPlaying reaches the
        // engine.
        return engine.getPlayer(source, keepPlaying, zoneId);
    }

    @Override
    public void pause() {
        engine.toggleRepeat();
    }

    @Override
    public void release() {
        engine.releaseListener();
    }

    @Override
    public boolean startTrack(MediaSourceType source, ZoneId zoneId, boolean resetPlaylist) {
        // resetPlaylist is forwarded to startLocalPlayback along with source and zone.
        return engine.startLocalPlayback(source, zoneId, resetPlaylist);
    }

    /**
     * For LocalPlayerController, no streamURL is needed,
     * return an empty String.
    */
    @Override
    public String getStreamUrl(String albumId, MediaSourceType source) {
        return "";
    }

}
