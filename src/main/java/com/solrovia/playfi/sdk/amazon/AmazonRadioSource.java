/*
 * Describes the Amazon radio source to the player framework as a fixed set of capability answers,
 * held by a lazily created singleton. Every query returns a constant: login is required and an
 * account present, auth is BASIC, the source type is AMAZON_RADIO, and the source is reported as
 * neither a cloud service nor radio. The two session checks always allow the session; for ten
 * listed session types they also log an IllegalStateException through AmazonLogger.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * {@link PlayerFeatures} implementation for the Amazon radio source.
 */

class AmazonRadioSource implements PlayerFeatures {


    /**
     * Returns the single instance created when SingletonHolder is first loaded.
     */
    static synchronized AmazonRadioSource getInstance(){
        return SingletonHolder.INSTANCE; 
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
        return MediaSourceType.AMAZON_RADIO;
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
        return true;
    }

    /**
     * The result does not depend on sessionType, and null returns true as well; the switch only
     * decides whether to log. Example: PLAYFI_AIRPLAY2_SESSION logs Unexpected session
     * [PLAYFI_AIRPLAY2_SESSION] for Amazon Next Radio and still returns true, while an unlisted
     * type returns true without logging.
     */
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
                case PLAYFI_GOOGLE_CAST_SESSION:
                    // The exception is built only to carry the message to logException and is not
                    // thrown, so the caller still gets true.
                    AmazonLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Amazon Next Radio"));
                    break;
            default:
                //do nothing
            }
        }
        return true;
    }

    @Override
    public boolean isRadio() {
        return false;
    }

    @Override
    public boolean hasAccount() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Same rule as isSessionAllowed: always true, and only the listed session types are logged, with a
     * message naming Previous instead of Next.
     */
    @Override
    public boolean isSessionSupported(SessionType sessionType) {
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
                case PLAYFI_GOOGLE_CAST_SESSION:
                    AmazonLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Amazon Previous Radio"));
                    break;
                default:
                    //do nothing
            }
        }
        return true;
    }

    private static class SingletonHolder {
        private static final AmazonRadioSource INSTANCE = new AmazonRadioSource();
    }

}
