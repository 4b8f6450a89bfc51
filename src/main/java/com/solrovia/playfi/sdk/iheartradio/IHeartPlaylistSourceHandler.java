/*
 * Describes iHeartRadio playlists as a PlayerFeatures source and hands out one shared instance.
 * Its fixed answers mark the source as cloud, active, radio, searchable, connected and login-gated
 * with basic auth, but without an account. Both session checks return true for every input, null
 * included; for the listed PlayFi session types they first log an IllegalStateException through
 * IHeartLogger.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

public class IHeartPlaylistSourceHandler implements PlayerFeatures {

    /**
     * Thread-safe getter for the instance of this class.
     *
     * @return the static instance of this {@link IHeartPlaylistSourceHandler} object.
     */
    static synchronized IHeartPlaylistSourceHandler getInstance() {
        // The JVM initializes the holder class on first access, so the instance is created once,
        // lazily, on the first call.
        return PlaylistHolder.instance;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.IHEARTRADIO_PLAYLIST;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public boolean isCloudService() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean isRadio() {
        return true;
    }

    @Override
    public boolean hasAccount() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // Unlike the live radio handler, a null session counts as supported here.
        if (sessionType == null) {
            return true;
        }
        // Logging is the only effect of the listed cases; the result is true for them and for the
        // default branch alike.
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                IHeartLogger.logException(new IllegalStateException(
                        "Unexpected session ["+ sessionType + "] " +
                        "for IHeart Previous Playlist"));
                return true;

            default:
                return true;
        }
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType == null) {
            return true;
        }
        // A null session already returned true above; here every named type, logged or not, is
        // allowed as well.
        switch (sessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                // Same policy as isSessionSupported: log an unexpected session, still return true.
                IHeartLogger.logException(new IllegalStateException(
                        "Unexpected session ["+ sessionType + "] " +
                                "for IHeart Next Playlist"));
                return true;

            default:
                return true;
        }
    }

    /**
     * Nested holder whose static field is set when this class is first loaded through getInstance.
     */
    private static class PlaylistHolder {
        private static final IHeartPlaylistSourceHandler instance = new IHeartPlaylistSourceHandler();
    }
}
