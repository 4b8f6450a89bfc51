/*
 * Describes TuneIn playback capabilities to the player layer through one shared PlayerFeatures
 * instance. Both session checks accept every session type, null included, and only log an
 * IllegalStateException for ten listed types. Every other method returns a fixed value, so nothing
 * here changes at run time.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class TuneInPlayback implements PlayerFeatures {
    /**
     * Returns the single instance held by InstanceHolder, which is created the first time this is
     * called.
     */
    static synchronized TuneInPlayback getInstance() {
        return TuneInPlayback.InstanceHolder.INSTANCE;
    }

    /**
     * Returns true for every input; the listed session types only add a logged
     * IllegalStateException before falling through to default, and null skips the switch.
     */
    @Override
    public boolean isSessionSupported(final SessionType sessionType) {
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
                    // There is no break here, so control falls into default and the method still
                    // returns true.
                    TuneInLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for TuneIn Previous Station"));
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Behaves exactly like isSessionSupported, differing only in the logged message text.
     */
    @Override
    public boolean isSessionAllowed(final SessionType sessionType) {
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
                    TuneInLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for TuneIn Next Station"));
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        // Reports TUNEIN_PODCAST as the media source type for all TuneIn playback.
        return MediaSourceType.TUNEIN_PODCAST;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    /**
     * Fixed answers from here on: login required, no cloud service, active, search supported, not
     * radio, no account and connected.
     */
    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public boolean isCloudService() {
        return false;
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

    /**
     * The JVM initializes this nested class only on first access and only once, so INSTANCE is
     * created lazily without extra locking.
     */
    private static class InstanceHolder {
        private static final TuneInPlayback INSTANCE = new TuneInPlayback();
    }
}
