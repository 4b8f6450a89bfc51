/*
 * Describes the QQ Music source to the player framework through one shared instance that answers
 * every capability query with a fixed value. The two session checks log an exception object for
 * the session types they list and still return true. Nothing is thrown to the caller, so the
 * return value never rejects a session.
 */
package com.solrovia.playfi.qqmusic;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class QQMusicSource implements PlayerFeatures {

    /**
     * The method used to obtain the current QQMusicSource.
     *
     * @return QQMusicSource instance.
     */
    static synchronized QQMusicSource getInstance() {
        // The instance is created when the SingletonHolder class is first loaded.
        return SingletonHolder.instance;
    }

    /**
     * Private SingletonHolder class which holds the lazily created instance.
     */
    private static class SingletonHolder {
        // Static instance of the QQMusicSource object.
        private static final QQMusicSource instance = new QQMusicSource();
    }


    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.QQMUSIC_MEDIA;
    }

    /**
     * BASIC is the only auth type this source reports.
     */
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
        return true;
    }

    /**
     * Always false, while isConnected below always reports true; neither reads any live state.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean supportsSearch() {
        return true;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        if (sessionType != null) {
            switch(sessionType) {
                // Alexa session types are logged as unsupported, yet the method still goes on to
                // return true.
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    LibraryLog.logException(new UnsupportedOperationException("Unsupported session [" + sessionType + "] " +
                            "for QQMusic Previous"));
                    break;
                // These listed types are logged as unexpected through an IllegalStateException
                // passed to LibraryLog; the exception is created only to be logged and is never
                // thrown.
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
                    LibraryLog.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for " +
                            "QQMusic Previous"));
                    break;
                // Unlisted types log nothing, and neither does a null type, which the check above
                // skips.
                default:
                    break;
            }
        }

        // The result does not depend on sessionType; only the logging does.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType != null) {
            switch(sessionType) {
                // Same classification as isSessionSupported; only the "Next" suffix of the logged
                // message differs.
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    LibraryLog.logException(new UnsupportedOperationException("Unsupported session [" + sessionType + "] " +
                            "for QQMusic Next"));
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
                    LibraryLog.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for " +
                            "QQMusic Next"));
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Reports no account even though requiresLogin returns true.
     */
    @Override
    public boolean hasAccount() {
        return false;
    }

    @Override
    public boolean isRadio() {
        return true;
    }
}
