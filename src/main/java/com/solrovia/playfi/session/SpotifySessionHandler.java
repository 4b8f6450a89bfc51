/*
 * Describes one media source as a fixed set of player features: a cloud radio source with no
 * login, account, search or active state, which reports itself as connected. Both session checks
 * return true for every session type, null included. For ten listed session types they first send
 * an IllegalStateException through ErrorReporter to the controller's dispatchRaw. The instance is
 * a singleton, built by a holder class the first time getInstance is called.
 */
package com.solrovia.playfi.session;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

public final class SpotifySessionHandler implements PlayerFeatures {

    /**
     * The holder class already builds the instance once, on first load, so the synchronized lock
     * only serialises callers.
     */
    public static synchronized SpotifySessionHandler getInstance() {
        return SpotifySessionHandler.SingletonHolder.instance;
    }

    /**
     * The result never depends on the argument; the switch only decides whether a report is sent.
     * For example PLAYFI_DMR_SESSION is reported and then gets true, while an unlisted type or
     * null gets true with no report.
     */
    @Override
    public boolean isSessionSupported(SessionType sessionType) {

        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    ErrorReporter.reportError(new IllegalStateException(
                            "Unexpected session [" + sessionType + "] for Spotify Previous"));
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Follows the same rule as isSessionSupported, with only the message text changed, so both
     * checks report the same ten types.
     */
    @Override
    public boolean isSessionAllowed(SessionType sessionType) {

        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    ErrorReporter.reportError(new IllegalStateException(
                            "Unexpected session [" + sessionType + "] for Spotify Next"));
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * This and the values below are constants, so they never change between calls.
     */
    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.SPOTIFY_MEDIA;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean isCloudService() {
        return true;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean supportsSearch() {
        return false;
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

    /**
     * Loaded only on the first getInstance call, which creates the single instance.
     */
    private static class SingletonHolder {
        private static final SpotifySessionHandler instance = new SpotifySessionHandler();
    }
}
