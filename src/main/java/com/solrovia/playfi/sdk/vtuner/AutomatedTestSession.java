/*
 * Describes the capabilities of the automated-test media source as a lazily created singleton
 * implementing PlayerFeatures. Both session checks return false for every session kind, logging an
 * error for the kinds they list. The other methods return fixed values: not active, not connected,
 * login required, NONE auth, no cloud, search, radio or account.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class AutomatedTestSession implements PlayerFeatures {

    /**
     * The JVM initialises this holder class only once, on the first getInstance call, so exactly
     * one instance is ever built.
     */
    private static class SingletonHolder {
        private static final AutomatedTestSession instance = new AutomatedTestSession();
    }

    static synchronized AutomatedTestSession getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Always returns false, including for null. The exceptions are built only to be logged with
     * the "Previous Test" text, never thrown. Ten kinds log IllegalStateException, the two Alexa
     * kinds log UnsupportedOperationException, and kinds not listed log nothing.
     */
    @Override
    public boolean isSessionSupported(SessionType sessionKind) {
        if (sessionKind != null) {
            switch (sessionKind) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    VTunerLog.error(
                        new IllegalStateException("Unexpected session [" + sessionKind + "] for vTuner Previous Test"));
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    VTunerLog.error(
                        new UnsupportedOperationException("Unsupported session [" + sessionKind + "] for vTuner Previous Test"));
                    break;
            }
        }
        return false;
    }


    /**
     * Mirrors isSessionSupported but with "Next Test" in the logged message; the result is false
     * for every input, including null.
     */
    @Override
    public boolean isSessionAllowed(SessionType sessionKind) {
        if (sessionKind != null) {
            switch (sessionKind) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    VTunerLog.error(
                        new IllegalStateException("Unexpected session [" + sessionKind + "] for vTuner Next Test"));
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    VTunerLog.error(
                        new UnsupportedOperationException("Unsupported session [" + sessionKind + "] for vTuner Next Test"));
                    break;
            }
        }
        return false;
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isConnected() {
        return false;
    }


    @Override
    public boolean requiresLogin() {
        return true;
    }


    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }


    @Override
    public boolean isCloudService() {
        return false;
    }


    @Override
    public boolean supportsSearch() {
        return false;
    }


    @Override
    public boolean isRadio() {
        return false;
    }


    @Override
    public boolean hasAccount() {
        return false;
    }


    /**
     * This is the same constant TrackVerifyTask passes to startStream, which ties test streams to
     * this source.
     */
    @Override
    public MediaSourceType getSourceType() {

        return MediaSourceType.VTUNER_AUTOMATED_TEST;
    }

}
