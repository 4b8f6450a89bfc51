/*
 * Exposes iHeartRadio playback through the LegacyPlaybackController interface as a single shared
 * object with a private constructor. It keeps no playback state of its own: each method forwards
 * its arguments to the IHeartRadioPlaybackManager singleton captured at construction and returns
 * that manager's result. Callers obtain it through getInstance.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyPlaybackController;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.StreamingFormat;

/**
 * Playback controller for iHeartRadio that delegates to the {@link IHeartRadioPlaybackManager}.
 */
public class IHeartRadioController implements LegacyPlaybackController {

    /**
     * Read once, when the controller instance is built; every call below goes through this one
     * manager reference.
     */
    private IHeartRadioPlaybackManager manager = IHeartRadioPlaybackManager.getInstance();

    private static class ControllerHolder {
        private static final IHeartRadioController instance = new IHeartRadioController();
    }

    /**
     * Singleton pattern to ensure only one instance of the IHeartRadioController,
     */
    static IHeartRadioController getInstance() {
        // The holder's static field is created by the JVM on first access, so the controller and
        // its manager lookup both happen on the first call.
        return ControllerHolder.instance;
    }

    /**
     * Private so that getInstance stays the only way to get a controller.
     */
    private IHeartRadioController() {
    }

    @Override
    public boolean startPlayback(MediaSourceType sourceBase, boolean force, ZoneId zoneId) {
        // Starting, preparing, queuing and resolving are passed through unchanged, with the same
        // source, force flag and zone.
        return manager.startPlayback(sourceBase, force, zoneId);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType sourceBase, boolean force, ZoneId zoneId) {
        return manager.prepareTrack(sourceBase, force, zoneId);
    }

    @Override
    public boolean queueTrack(MediaSourceType sourceBase, boolean force, ZoneId zoneId) {
        return manager.queueTrack(sourceBase, force, zoneId);
    }

    @Override
    public void updateNowPlaying(ZoneId zoneId, String artist, String album, String title,
                                    String albumArt, String trackInputSource) {
        manager.updateNowPlaying(zoneId,artist,album,title,albumArt,trackInputSource);
    }

    @Override
    public StreamingFormat resolveTrack(String trackId, ZoneId zoneId) {
        return manager.resolveTrack(trackId,zoneId);
    }

    @Override
    public boolean startTrack(MediaSourceType sourceType, ZoneId zoneId, boolean shouldPlayImmediately) {
        return manager.startTrack(sourceType,zoneId,shouldPlayImmediately);
    }

    @Override
    public void release() {
            // Release has no counterpart on the manager; it ends the current stream and reports
            // STREAM_STOPPED as the reason.
            manager.endStream(StreamReportType.StreamEndReason.STREAM_STOPPED);
    }

    @Override
    public void reset() {
        // Resetting is left entirely to the manager.
        manager.reset();
    }

    @Override
    public void pause() {
        manager.cycleRepeatMode();
    }

    @Override
    public void resume() {
        manager.setPlaylistShuffled(!manager.isPlaylistShuffled());
    }

    @Override
    public boolean isPlaying() {
        return manager.isPlaylistShuffled();
    }

    @Override
    public String getStreamUrl(String trackId, MediaSourceType sourceType) {
        return manager.getPassword(trackId);
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType mSourceType, ZoneId zoneId) {
        return manager.getPlayer(mSourceType);
    }

    @Override
    public RepeatMode getRepeatMode() {
        return manager.getRepeatMode();
    }

}
