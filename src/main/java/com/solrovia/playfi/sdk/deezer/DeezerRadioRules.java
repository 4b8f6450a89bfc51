/*
 * Fixed player-feature answers for the Deezer radio source, handed out as one shared instance.
 * Every query returns a constant and reads no state. The two session checks only log an exception
 * for session types listed as unexpected, and never change their result.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class DeezerRadioRules implements PlayerFeatures {

    /**
     * The holder class already makes creation lazy and thread-safe, so the synchronized keyword
     * only adds locking on each call.
     */
    static synchronized DeezerRadioRules getInstance() {
        return DeezerRadioRules.InstanceHolder.instance;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // A null session type skips logging and still returns false.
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
                // Each listed type is logged as an IllegalStateException through DeezerLog, not
                // thrown, so the caller still gets false.
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    //This should be impossible because Deezer does not support these session types
                    DeezerLog.logException(new IllegalStateException("Unexpected session [" + sessionType + "]" + " for Deezer Previous Radio"));
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // False for every session type, listed or not.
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
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    //This should be impossible because Deezer does not support these session types
                    DeezerLog.logException(new IllegalStateException("Unexpected session [" + sessionType + "]" + " for Deezer Next Radio"));
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // True for every session type, including null.
        return true;
    }

    /**
     * The remaining answers are fixed: DEEZER_RADIO, BASIC auth, login required, search supported,
     * connected, but not cloud, not active, not radio and no account.
     */
    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.DEEZER_RADIO;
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

    private static class InstanceHolder {
        private static final DeezerRadioRules instance = new DeezerRadioRules();
    }
}
