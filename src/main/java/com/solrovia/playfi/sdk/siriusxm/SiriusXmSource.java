/*
 * Describes SiriusXm radio as a player source by giving fixed answers to the PlayerFeatures
 * queries from one shared instance. Both session checks return false for every session type and
 * for null; the listed session types also log an IllegalStateException first. The other methods
 * return constants, so their answers never change at runtime.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Class to encapsulate various capabilities of SiriusXm
 */
class SiriusXmSource implements PlayerFeatures  {
    /**
     * The instance is created on the first call, when InstanceHolder is first initialized; class
     * initialization already yields a single instance, so synchronized only adds locking per call.
     */
    static synchronized SiriusXmSource getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isSessionSupported(SessionType note) {
        // A null type returns false without logging, while unlisted types reach default and return
        // false silently.
        if (note != null) {
            switch (note) {
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                    // Only the listed types are logged as unexpected, which makes a request with
                    // one of them visible in logs even though the result equals the default case.
                    SiriusXmLogger.logException(new IllegalStateException("Unexpected session [" + note + "] for SiriusXm Previous Radio"));
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType note) {
        // Same branches and results as isSessionSupported; only the logged message text differs.
        if (note != null) {
            switch (note) {
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                    SiriusXmLogger.logException(new IllegalStateException("Unexpected session [" + note + "] for SiriusXm Next Radio"));
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.SIRIUSXM_RADIO;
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

    /**
     * The nested holder keeps creation of the instance lazy and relies on the JVM's class
     * initialization for thread safety.
     */
    private static class InstanceHolder {
        private static final SiriusXmSource instance = new SiriusXmSource();
    }
}
