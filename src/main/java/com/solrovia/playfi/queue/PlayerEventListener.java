package com.solrovia.playfi.queue;

import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * A background player implements this callback in order to report its status.
 */
public interface PlayerEventListener {

    /**
     * Called when the playback has started.
     * @param zone The {@link ZoneId} where the playback started.
     */
    void onPlaybackStarted(ZoneId zone);

    /**
     * Called when the playback has encountered an error.
     * @param zone The {@link ZoneId} where the error originated.
     */
    void onPlaybackError(ZoneId zone);

    /**
     * Called when the playback has stopped.
     * @param zone The {@link ZoneId} where the playback stopped.
     */
    void onPlaybackStopped(ZoneId zone);

    /**
     * Returns the number of tracks the player can handle.
     * @param zone The {@link ZoneId} for which the capacity is asked.
     * @return The number of tracks.
     */
    int getDeviceCapacity(ZoneId zone);

    /**
     * Checks whether the given zone is supported.
     * @param zone The {@link ZoneId} for which the status is asked.
     * @return <code>True</code> if supported, <code>false</code> otherwise.
     */
    boolean isSupported(ZoneId zone);

    /**
     * Checks whether the player is currently busy.
     * @param zone The {@link ZoneId} about which the status is asked.
     * @return <code>True</code> if busy, <code>false</code> otherwise.
     */
    boolean isBusy(ZoneId zone);

    /**
     * Checks whether the device for the given zone is connected.
     * @param zone The zone for which the connection status is asked.
     * @return <code>True</code> if connected, <code>false</code> otherwise.
     */
    boolean isConnected(ZoneId zone);

    /**
     * Checks whether the given media has a supported file format for the zone.
     * @param currentMedia The {@link SongMetadata} instance about which the status is asked.
     * @param zone The {@link ZoneId} about which the status is asked.
     * @return The {@link PlaybackError} result of the check.
     */
    PlaybackError checkFileFormat(SongMetadata currentMedia, ZoneId zone);
}
