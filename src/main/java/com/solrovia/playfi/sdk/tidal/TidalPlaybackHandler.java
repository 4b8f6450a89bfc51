/*
 * Reports Tidal's player capabilities from one shared instance: source type TIDAL_MEDIA, basic
 * authentication, and true from every boolean query. The two session checks sort certain session
 * types into groups and log an exception for them, yet still return true, so they never block a
 * session.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class TidalPlaybackHandler implements PlayerFeatures {


    /**
     * The nested holder delays creating the instance until getInstance first reads it, and class
     * initialization guarantees it is created only once.
     */
    private static class InstanceHolder {
        private static final TidalPlaybackHandler INSTANCE = new TidalPlaybackHandler();
    }

    static synchronized TidalPlaybackHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.TIDAL_MEDIA;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {

        // The null check is needed because switching on a null enum throws NullPointerException.
        // Null and unlisted types skip logging.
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
                    // The exception is logged, not thrown, and the caller still receives true.
                    IllegalStateException exception = new IllegalStateException("Unexpected session [" + sessionType + "] for Tidal Previous");
                    TidalLogger.logException(exception);
                    break;
                }

                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION: {
                    // The two Alexa types log UnsupportedOperationException instead, again without
                    // throwing.
                    UnsupportedOperationException exception = new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Tidal Previous");
                    TidalLogger.logException(exception);
                    break;
                }
            }
        }

        // Returned for every input, logged or not, so this check never rejects a session.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {

        // Uses the same grouping and logging as isSessionSupported, with "Next" in the messages,
        // and likewise always returns true.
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
                    IllegalStateException exception = new IllegalStateException("Unexpected session [" + sessionType + "] for Tidal Next");
                    TidalLogger.logException(exception);
                    break;
                }

                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION: {
                    UnsupportedOperationException exception = new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Tidal Next");
                    TidalLogger.logException(exception);
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean requiresLogin() {
        return true;
    }

    @Override
    public boolean isCloudService() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean isRadio() {
        return true;
    }

    @Override
    public boolean hasAccount() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }
}
