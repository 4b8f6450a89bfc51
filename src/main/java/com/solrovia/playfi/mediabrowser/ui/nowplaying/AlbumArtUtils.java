package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.List;

/**
 * What the local music now-playing screen shows for a zone: the player's track and art, or, while
 * the local play queue plays, the queue's current track.
 */
final class AlbumArtUtils {

    /**
     * Whether the screen last showed the local queue's track rather than the player's.
     */
    private static boolean usingQueue;

    private AlbumArtUtils() {
    }

    static SongMetadata getCurrentTrack(ZoneId zone) {
        return PlayerManager.getInstance().getPlayableSong(zone);
    }

    static boolean isPlayingExternalSource(ZoneId zone) {
        return PlayerManager.getInstance().getSourceKind(zone) == MediaSourceType.EXTERNAL_STREAMING_MEDIA;
    }

    /**
     * True while the player shows a remote session instead of a zone of this app.
     */
    static boolean isPlayingRemoteSource(ZoneId zone) {
        return PlayerManager.getInstance().getCurrentSession() != null;
    }

    /**
     * The local queue's track at its playing position, or null when the queue has none there.
     */
    static SongMetadata getQueueTrack(ZoneId zone) {
        List<SongMetadata> queue = LocalMediaLibrary.getInstance().getQueue();
        int position = LocalMediaLibrary.getInstance().getPlayingPosition();
        return queue != null && position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    static String getAlbumArtUri(ZoneId zone) {
        SongMetadata track = getCurrentTrack(zone);
        return track != null ? track.getAlbumArtURI() : null;
    }

    static String getQueueAlbumArtUri(ZoneId zone) {
        SongMetadata track = getQueueTrack(zone);
        return track != null ? track.getAlbumArtURI() : null;
    }

    static void setUsingQueue(boolean fromQueue) {
        usingQueue = fromQueue;
    }
}
