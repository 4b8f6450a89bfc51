/*
 * Gives fixed PlayerFeatures answers for the KKBox track source through one lazily built instance.
 * isSessionSupported returns true for every session type and for null; the type only chooses
 * whether an unsupported or unexpected throwable is logged. Every other answer is a constant:
 * login with basic auth is required and the source type is KKBOX_TRACK. The search, connected,
 * radio, active and cloud flags are all true, while hasAccount is false.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * This class contains the PlayerFeatures for the KKBox Track features.
 */
class KkboxTrackCapabilities implements PlayerFeatures {

    /**
     * InstanceHolder is loaded on the first call, so the single instance is created then and only
     * once.
     */
    static synchronized KkboxTrackCapabilities getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean isSessionSupported(SessionType type) {
        if (type != null) {
            // Alexa types log an UnsupportedOperationException and the other listed types an
            // IllegalStateException, both tagged Previous Track; neither is thrown.
            switch (type) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    KkboxLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + type + "] for KKBox Previous Track"));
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
                    KkboxLog.logThrowable(new IllegalStateException("Unexpected session [" + type + "] for KKBox Previous Track"));
                    return true;
            }
        }

        // Null and unlisted types arrive here without logging.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType type) {
        // Same as isSessionSupported: true for every input, and the listed cases only add a log
        // entry.
        if (type != null) {
            // The logged messages name Next Track instead of Previous Track.
            switch (type) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    KkboxLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + type + "] for KKBox Next Track"));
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
                    KkboxLog.logThrowable(new IllegalStateException("Unexpected session [" + type + "] for KKBox Next Track"));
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
        return MediaSourceType.KKBOX_TRACK;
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
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isCloudService() {
        return true;
    }

    /**
     * The nested holder keeps construction out of the outer class's own initialization.
     */
    private static class InstanceHolder {
        private static final KkboxTrackCapabilities INSTANCE = new KkboxTrackCapabilities();
    }
}
