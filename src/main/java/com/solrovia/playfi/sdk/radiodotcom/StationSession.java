/*
 * Supplies fixed capability answers for the station media source through the PlayerFeatures
 * interface. Callers share one lazily created instance through a nested holder class. Both session
 * checks log an IllegalStateException for a listed group of session types and return false for
 * every input, including null. Among the flags, only isConnected is true.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class StationSession implements PlayerFeatures {

    // Singleton
    static synchronized StationSession getInstance(){
        // The nested holder's class initialization runs once, on the first read here, so all
        // callers share one StationSession.
        return StationSessionHolder.instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSessionSupported(SessionType currentSession) {

        // Checking for null first avoids the NullPointerException that a switch on a null enum
        // would throw; null then returns false.
        if (currentSession != null) {
            switch (currentSession) {
                    // Unsupported or unused RadioDotCom sessions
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
                    // This only logs: the exception is never thrown, so the listed types continue
                    // to the same false result as every other type.
                    RadioDotComLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for Radio.com Previous Station"));
                    break;
                default:
                    break;
            }
        }

        // The result does not depend on the switch; every session type, and null, gives false.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSessionAllowed(SessionType currentSession) {

        if (currentSession != null) {
            switch (currentSession) {
                    // Unsupported or unused RadioDotCom sessions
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
                    // Logs without throwing, so the method still returns false below.
                    RadioDotComLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for Radio.com Next Station"));
                    break;
                default:
                    break;
            }
        }

        // The result is false for every input, which matches isSessionSupported.
        return false;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.RADIODOTCOM_STATION;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean isCloudService() {
        return false;
    }

    @Override
    public boolean isActive() {
        // Unlike the podcast variant, this reports false for both isActive and requiresLogin.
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

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Lazy-initialization holder; it has no other members.
     */
    private static class StationSessionHolder {
        private static final StationSession instance = new StationSession();
    }
}
