/*
 * Supplies fixed capability answers for the podcast media source through the PlayerFeatures
 * interface. Callers share one instance from getInstance(), which is created lazily by a nested
 * holder class. The two session checks log an IllegalStateException for a listed group of session
 * types but still return true for every input, including null. Every other method returns a
 * constant, so the object has no state that changes.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class PodcastSession implements PlayerFeatures {

    // Singleton
    static synchronized PodcastSession getInstance(){
        // The holder class is initialized on the first read of this field, and JVM class
        // initialization runs only once, so the instance is built lazily and every caller gets the
        // same object.
        return PodcastSessionHolder.instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSessionSupported(SessionType currentSession) {

        // A switch on a null enum throws NullPointerException, so this guard lets null skip the
        // switch and reach the true result.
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
                    // The exception is built and handed to the logger but never thrown, so control
                    // reaches the break and the method still returns true; for example,
                    // PLAYFI_DMR_SESSION produces one log entry and then true.
                    RadioDotComLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for Radio.com Previous Station"));
                    break;
                default:
                    break;
            }
        }

        // The switch has no effect on the result: listed types, unlisted types and null all return
        // true.
        return true;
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
                    // Only logs, as in isSessionSupported; nothing is thrown and the result stays
                    // true.
                    RadioDotComLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for Radio.com Next Station"));
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.RADIODOTCOM_PODCAST;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
    }

    @Override
    public boolean requiresLogin() {
        // Each flag is a constant, independent of the others, so this returns true even though
        // getAuthType reports NONE.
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
     * The holder exists only to delay construction until getInstance first reads it.
     */
    private static class PodcastSessionHolder {
        private static final PodcastSession instance = new PodcastSession();
    }
}
