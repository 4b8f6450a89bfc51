/*
 * Describes the Google Play Media source's player features as fixed answers: basic authentication,
 * login and search supported, not a cloud service or radio, no account, and always active and
 * connected. The two session checks share one rule. Each returns true for every session type, null
 * included, and the type only decides what gets logged through GooglePlayMusicLogger: Alexa
 * sessions are reported as unsupported and a listed set of other sessions as unexpected. One
 * shared instance serves all callers through getInstance.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Controls for Google Play Music
 */
class GooglePlayMusicControls implements PlayerFeatures {

    /**
     * The instance is created when InstanceHolder is first loaded, which happens on the first call
     * here; every later call returns that same object.
     */
    static synchronized GooglePlayMusicControls getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets its result without looking at the session type; the switch only picks which exception,
     * if any, is logged.
     */
    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // Skipping null matters because a switch on a null enum throws NullPointerException; a
        // null type is neither logged nor refused.
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // Alexa cases are known to be unsupported
                    GooglePlayMusicLogger.logException(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Google Previous"));
                    break;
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
                    // Remaining cases are "unexpected"
                    GooglePlayMusicLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Google Previous"));
                    break;
                // Any session type not listed above reaches here and produces no log entry.
                default:
                    // Other sessions are ignored
                    break;
            }
        }
        // True even after an unsupported or unexpected type was logged, so no session is ever
        // refused here.
        return true;
    }

    /**
     * Same rule as isSessionSupported: always returns true, and only the log message changes,
     * reading "Google Next" instead of "Google Previous".
     */
    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // Alexa cases are known to be unsupported
                    GooglePlayMusicLogger.logException(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Google Next"));
                    break;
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
                    // Remaining cases are "unexpected"
                    GooglePlayMusicLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Google Next"));
                    break;
                default:
                    // Other sessions are ignored
                    break;
            }
        }
        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.GOOGLE_PLAY_MEDIA;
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
     * Java class initialization runs once, so the instance is built a single time even when
     * several threads call getInstance together.
     */
    private static class InstanceHolder {
        private static final GooglePlayMusicControls INSTANCE = new GooglePlayMusicControls();
    }
}
