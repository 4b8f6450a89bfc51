/*
 * Describes the local media source to PlayFi as a PlayerFeatures singleton, which
 * LocalMediaLibrary lists as its one capability. Every method returns a fixed answer. The two
 * session checks return true for any session, and they also report the listed session types
 * through LocalLog.logException without changing that answer.
 */
package com.solrovia.playfi.localmedia;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class LocalPlaybackSource implements PlayerFeatures {

    /**
     * Holder idiom: INSTANCE is created once, the first time getInstance runs.
     */
    private static class LocalPlaybackSourceHolder {
        private static final LocalPlaybackSource INSTANCE = new LocalPlaybackSource();
    }

    /**
     * Returns the holder's instance; each call takes the class lock because the method is
     * synchronized.
     */
    static synchronized LocalPlaybackSource getInstance() {
        return LocalPlaybackSourceHolder.INSTANCE;
    }

    @Override
    public boolean isSessionSupported(SessionType session) {
        // A null session skips the switch, which would otherwise throw NullPointerException on the
        // enum, and falls through to return true.
        if (session != null) {
            switch (session) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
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
                    // Logging only: break leaves the switch and the method still returns true.
                    LocalLog.logException(new IllegalStateException("Unexpected session [" + session + "] for Local Previous"));
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType session) {
        // Same null guard and session list as isSessionSupported; only the logged message text
        // differs.
        if (session != null) {
            switch (session) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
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
                    LocalLog.logException(new IllegalStateException("Unexpected session [" + session + "] for Local Next"));
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * The remaining overrides return constants, so changing how PlayFi treats this source means
     * editing these return values.
     */
    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.LOCAL_MEDIA;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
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
}
