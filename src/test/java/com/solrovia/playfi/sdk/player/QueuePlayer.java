/*
 * Test service that owns a PlayQueue and acts as its event listener and as the player interface
 * PlayerManager calls back into. checkFileFormat is where queued tracks actually reach
 * PlayerManager, while startPlayback and queueTrack route next and previous requests back into the
 * queue. The other callbacks report a connected, supported, never busy device, or do nothing.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.queue.PlayerEventListener;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * A music service as the tests need one: its PlayQueue plays through PlayerManager, and the
 * engine reaches the queue through the service's player interface for next and previous.
 */
class QueuePlayer implements PlayerEventListener, PlayerBase3 {

    final PlayQueue queue = new PlayQueue("test", this);

    @Override
    public PlaybackError checkFileFormat(SongMetadata track, ZoneId zone) {
        // Starts the track with playLocalMedia and converts its FileCheckError to a PlaybackError
        // by ordinal, which holds only while both enums list their constants in the same order;
        // NO_ERROR, for one, must sit at the same index in each.
        return PlaybackError.values()[PlayerManager.getInstance().playLocalMedia(track, zone).ordinal()];
    }

    @Override
    public void onPlaybackStarted(ZoneId zone) {
    }

    @Override
    public void onPlaybackError(ZoneId zone) {
    }

    @Override
    public void onPlaybackStopped(ZoneId zone) {
    }

    @Override
    public int getDeviceCapacity(ZoneId zone) {
        return 0;
    }

    @Override
    public boolean isSupported(ZoneId zone) {
        return true;
    }

    @Override
    public boolean isBusy(ZoneId zone) {
        return false;
    }

    @Override
    public boolean isConnected(ZoneId zone) {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean startPlayback(MediaSourceType source, boolean skip, ZoneId zone) {
        // Steps the queue forward; true only when the queue answers NO_ERROR.
        return queue.goToNextTrack(skip, zone) == PlaybackError.NO_ERROR;
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType source, boolean skip, ZoneId zone) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public boolean queueTrack(MediaSourceType source, boolean skip, ZoneId zone) {
        // Moves the queue back one track; true only on NO_ERROR.
        return queue.goToPreviousTrack(zone) == PlaybackError.NO_ERROR;
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType source, ZoneId zone) {
        return PlayerRegistry.playerInstance;
    }

    @Override
    public String getStreamUrl(String id, MediaSourceType source) {
        // The id is returned unchanged and serves as the stream URL.
        return id;
    }
}
