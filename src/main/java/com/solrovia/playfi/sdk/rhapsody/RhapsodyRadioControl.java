/*
 * Describes the Rhapsody radio source to the player through PlayerFeatures, as a stateless
 * singleton whose answers are fixed constants. The two session checks never refuse a session. They
 * log an UnsupportedOperationException for the two Alexa session types and an
 * IllegalStateException for a list of other known types, then return true. Null and unlisted
 * session types return true without logging.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Holds configuration details for Rhapsody Radio
 */
class RhapsodyRadioControl implements PlayerFeatures {

    /**
     * Returns the one instance held by InstanceHolder; class initialisation already ensures it is
     * created only once, on the first call.
     */
    static synchronized RhapsodyRadioControl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // A null session type skips the switch, because switching on a null enum reference throws
        // NullPointerException.
        if (sessionType != null) {
            switch(sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // The exception is only handed to RhapsodyLog.log and never thrown, so the
                    // caller still receives true.
                    RhapsodyLog.log(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Rhapsody Previous Radio"));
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
                    RhapsodyLog.log(new IllegalStateException("Unexpected session [" + sessionType + "] for Rhapsody Previous Radio"));
                    break;
                default:
                    // Other session types are ignored
                    break;
            }
        }
        // The result does not depend on the switch: every input, including null, yields true.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        // Same classification as isSessionSupported; only the text of the logged messages differs.
        if (sessionType != null) {
            switch(sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    RhapsodyLog.log(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Rhapsody Next Radio"));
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
                    RhapsodyLog.log(new IllegalStateException("Unexpected session [" + sessionType + "] for Rhapsody Next Radio"));
                    break;
                default:
                    // Other session types are ignored
                    break;
            }
        }
        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        // Marks this control as the radio source; RhapsodyTrackControl returns RHAPSODY_TRACK
        // instead.
        return MediaSourceType.RHAPSODY_RADIO;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    /**
     * This and the flags below are plain constants with no backing state, so no login or
     * connection event changes what they return.
     */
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

    /**
     * Loaded only when getInstance first reads INSTANCE, which gives lazy, once-only creation
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final RhapsodyRadioControl INSTANCE = new RhapsodyRadioControl();
    }
}
