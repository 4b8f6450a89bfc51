/*
 * Reports Qobuz playback capabilities to the player layer through one shared instance whose
 * PlayerFeatures answers are fixed: a Qobuz track source, basic auth, login required, cloud,
 * active, connected, searchable, radio, and no account. Both session checks return true for every
 * session type, null included. Along the way they log the two Alexa types as unsupported and ten
 * other named types as unexpected, with messages labelled Previous and Next respectively. Any type
 * not named in the switches passes without logging.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class QobuzPlaybackSupport implements PlayerFeatures {

    /**
     * The JVM initialises the nested holder only when getInstance first reads it, so the instance
     * is created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder
    {
        private static final QobuzPlaybackSupport instance = new QobuzPlaybackSupport();
    }
    static synchronized QobuzPlaybackSupport getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isSessionSupported(final SessionType sessionType)
    {
        // Guards the switch, because switching on a null enum throws NullPointerException; a null
        // type therefore skips logging and still returns true.
        if(sessionType != null)
        {
            switch (sessionType)
            {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // Alexa doesn't support Qobuz
                    QobuzLogger.logException( new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Qobuz Previous"));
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
                    QobuzLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Qobuz Previous"));
                    break;
            }
        }
        // Logging is the only effect of the switch, and the answer is true whatever was logged;
        // isSessionAllowed below follows the same pattern.
        return true;
    }

    @Override
    public boolean isSessionAllowed(final SessionType sessionType)
    {
        if(sessionType != null)
        {
            switch (sessionType)
            {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // Alexa doesn't support Qobuz
                    QobuzLogger.logException( new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Qobuz Next"));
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
                    QobuzLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Qobuz Next"));
                    break;
            }
        }
        return true;
    }

    @Override
    public MediaSourceType getSourceType()
    {
        // Identifies every track handled through these features as a Qobuz track source.
        return MediaSourceType.QOBUZ_TRACK;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.BASIC;
    }

    @Override
    public boolean requiresLogin()
    {
        return true;
    }

    @Override
    public boolean isCloudService()
    {
        return true;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    @Override
    public boolean supportsSearch()
    {
        return true;
    }

    @Override
    public boolean hasAccount() {
        // Fixed at false, independently of requiresLogin returning true.
        return false;
    }

    @Override
    public boolean isRadio()
    {
        return true;
    }

}
