/*
 * Gives fixed player feature answers for SiriusXM episode playback through one shared instance
 * from getInstance. Neither session check ever returns true. Both log an IllegalStateException
 * when given one of ten listed session types, and stay silent for null or any other type. Every
 * other method returns a constant, so no answer depends on state.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Implements {@link PlayerFeatures} for SiriusXm.
 *
 */
class PlayFiSiriusXMPlaybackSource implements PlayerFeatures
{
    /** We are a singleton class, we will maintain a single instance of this class and expose it via a static getter.
     *
     * @return  the singleton instance of this class
     */
    static synchronized PlayFiSiriusXMPlaybackSource getInstance()
    {
        // The holder class is initialized on first access and only once under class-loading rules,
        // so every call returns the same object.
        return SingletonHolder.INSTANCE;
    }

    /** This holder class allows allocation of the singleton to be performed only when getInstance is first called, thanks to java class loading mechanics */
    private static class SingletonHolder
    {
        private static final PlayFiSiriusXMPlaybackSource INSTANCE = new PlayFiSiriusXMPlaybackSource();
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType)
    {
        // Null skips the switch, because switching on a null enum throws NullPointerException, and
        // goes straight to return false.
        if(sessionType != null)
        {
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
                    // The exception is built and handed to the logger rather than thrown here.
                    SiriusXmLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for SiriusXm Previous Episode"));
                    break;

                // Session types not listed above are neither logged nor accepted.
                default:
                    break;
            }
        }

        // Every path ends here: PLAYFI_DMR_SESSION is logged and gets false, and an unlisted type
        // just gets false.
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType)
    {
        if(sessionType != null)
        {
            // Same ten types and handling as isSessionSupported, with its own log text.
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
                    SiriusXmLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for SiriusXm Next Episode"));
                    break;

                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public MediaSourceType getSourceType()
    {
        return MediaSourceType.SIRIUSXM_EPISODE;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.BASIC;
    }

    @Override
    public boolean requiresLogin()
    {
        // Returned as constants, so login is reported as required while hasAccount stays false and
        // isConnected stays true.
        return true;
    }

    @Override
    public boolean isCloudService()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public boolean supportsSearch()
    {
        return true;
    }

    @Override
    public boolean isRadio()
    {
        return false;
    }

    @Override
    public boolean hasAccount()
    {
        return false;
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

}
