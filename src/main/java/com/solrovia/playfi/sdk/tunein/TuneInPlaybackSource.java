/*
 * Describes the TuneIn station source as PlayerFeatures and is shared as one lazily built
 * instance. Both session checks return false for every input. For the ten listed PlayFi session
 * types they also log an IllegalStateException first, while other types and null are refused
 * without logging. The other answers are constants: station source type, no auth type, login
 * required, searchable and connected, but not cloud, active, radio or with an account.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * <p>
 * Player features of TuneIn Stations.
 * </p>
 */
class TuneInPlaybackSource implements PlayerFeatures {

    /**
     * The holder class builds the instance on first use, and the method lock only serializes
     * callers.
     */
    static synchronized TuneInPlaybackSource getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final TuneInPlaybackSource instance = new TuneInPlaybackSource();
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // A null session type skips the switch and falls through to the false return.
        if (sessionType != null) {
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
                    // This message names the previous-station case, while isSessionAllowed logs
                    // the next-station wording. Apart from that wording the two checks behave the
                    // same.
                    TuneInLogger.logException(new IllegalStateException("Unexpected session [" + sessionType +
                            "] for TuneIn Previous Station"));
                    break;
                default:
                    break;
            }
        }

        // Reached for every session type, so none is reported as supported.
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType != null) {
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
                    TuneInLogger.logException(new IllegalStateException("Unexpected session [" + sessionType +
                            "] for TuneIn Next Station"));
                    break;
                default:
                    break;
            }
        }

        // As above, no session type is ever allowed.
        return false;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.TUNEIN_STATION;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean requiresLogin() {
        // Each answer from here on is a fixed constant that reads no state and ignores the auth
        // type.
        return true;
    }

    @Override
    public boolean isCloudService() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean isRadio() {
        return false;
    }

    @Override
    public boolean hasAccount() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
