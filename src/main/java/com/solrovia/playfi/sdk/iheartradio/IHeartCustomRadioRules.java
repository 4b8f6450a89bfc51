/*
 * Reports fixed feature answers for the custom radio media source through the PlayerFeatures
 * interface, from one shared instance. Every answer is a constant except the two session checks.
 * Those log an IllegalStateException through IHeartLogger for ten listed session types, but the
 * logging never changes the result: sessions are always reported as not supported, yet allowed. No
 * state is kept, so callers may query in any order.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * This class contains rules that are specific to the iHeart custom radio media service. It follows the singleton pattern.
 */
class IHeartCustomRadioRules implements PlayerFeatures {
    /**
     * @return singleton instance of this class
     */
    synchronized static IHeartCustomRadioRules getInstance() {
        // The holder class is loaded only on the first call, so the instance is built lazily and
        // only once; JVM class initialization already makes that creation thread-safe.
        return IHeartCustomRadioRules.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final IHeartCustomRadioRules INSTANCE = new IHeartCustomRadioRules();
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
    public boolean isSessionSupported(SessionType sessionType) {
        // A null session skips the switch, so nothing is logged, and the result is false like
        // every other case.
        if (null != sessionType) {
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
                    // After logging, break falls through to the false below; unlisted session
                    // types reach the same false without logging.
                    IHeartLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Previous Custom Radio"));
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        // For null, or for a session type not listed, nothing is logged and true is returned.
        if (null != sessionType) {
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
                    IHeartLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Next Custom Radio"));
                    break;
            }
        }
        // True is returned for every input, including the logged types, while isSessionSupported
        // answers false for the same input.
        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.IHEARTRADIO_CUSTOM_RADIO;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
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
