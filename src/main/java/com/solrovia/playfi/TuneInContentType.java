package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Static helpers that read what a zone is playing from the player.
 */
public final class TuneInContentType {

    private TuneInContentType() {
    }

    public static MediaSourceType getSourceType(ZoneId zone) {
        return PlayerManager.getInstance().getSourceKind(zone);
    }

    public static MediaSourceType getPreviousSource(ZoneId zone) {
        return PlayerManager.getInstance().getPreviousSource(zone);
    }

    public static boolean isPaused(ZoneId zone) {
        return PlayerManager.getInstance().isPaused(zone);
    }

    /**
     * A zone that neither streams nor is paused is idle.
     */
    public static boolean isIdle(ZoneId zone) {
        return !PlayerManager.getInstance().isPlaying(zone) && !isPaused(zone);
    }

    /**
     * Playing means the zone streams.
     */
    public static boolean isPlaying(ZoneId zone) {
        return PlayerManager.getInstance().isPlaying(zone);
    }

    public static void stop(ZoneId zone) {
        PlayerManager.getInstance().stop(zone);
    }

    public static void addPlaybackStateListener(PlaybackStateListener listener, ZoneId zone) {
        PlayerManager.getInstance().addMetadataListener(listener, zone);
    }

    /**
     * True once after the playback notification was tapped.
     */
    public static boolean isTransitionFromNotification() {
        return PlayerManager.getInstance().isReady();
    }

    public static ZoneId getCurrentlyShownNotificationZone() {
        return PlayerManager.getInstance().getCurrentSource();
    }
}
