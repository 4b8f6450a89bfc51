/*
 * Gives fixed PlayerFeatures answers for the KKBox radio source through one lazily built instance.
 * The session checks never let the type change the result: isSessionSupported returns false for
 * every input and isSessionAllowed returns true for every input, and the type only decides what is
 * logged. The other answers are constants: login with basic auth is required, the source type is
 * KKBOX_RADIO, and it supports search and reports connected. The account, radio, active and cloud
 * flags are false.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * This class contains the PlayerFeatures for the KKBox Radio features.
 */
class KkboxRadioCapabilities implements PlayerFeatures {

    /**
     * The holder class builds the instance on the first call, and JVM class initialization makes
     * that creation happen once.
     */
    static synchronized KkboxRadioCapabilities getInstance() {
        return KkboxRadioCapabilities.InstanceHolder.INSTANCE;
    }

    @Override
    public boolean isSessionSupported(SessionType type) {
        if (type != null) {
            // Alexa types are logged as unsupported and the other listed types as unexpected;
            // nothing is thrown.
            switch (type) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    KkboxLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + type + "] for KKBox Previous Radio"));
                    return false;
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                    KkboxLog.logThrowable(new IllegalStateException("Unexpected session [" + type + "] for KKBox Previous Radio"));
                    return false;
            }
        }

        // Null and unlisted types reach here without logging; every path answers false.
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType type) {
        if (type != null) {
            // Logs as isSessionSupported does, but under a Next Radio message, and every path,
            // null included, answers true.
            switch (type) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    KkboxLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + type + "] for KKBox Next Radio"));
                    return true;
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                    KkboxLog.logThrowable(new IllegalStateException("Unexpected session [" + type + "] for KKBox Next Radio"));
                    return true;
            }
        }

        return true;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.KKBOX_RADIO;
    }

    @Override
    public boolean hasAccount() {
        return false;
    }

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isRadio() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isCloudService() {
        return false;
    }

    private static class InstanceHolder {
        private static final KkboxRadioCapabilities INSTANCE = new KkboxRadioCapabilities();
    }
}
