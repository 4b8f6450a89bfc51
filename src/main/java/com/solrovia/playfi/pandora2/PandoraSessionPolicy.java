/*
 * Gives fixed feature answers for the PANDORA_MEDIA source through one lazily created instance.
 * isSessionAllowed and isSessionSupported both log an IllegalStateException for the same listed
 * session types, but neither rejects any type: the first always returns true and the second always
 * returns false. The other flags are constants, such as BASIC authentication, required login and
 * supported search.
 */
package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * PlayerFeatures of the Pandora media source.
 */
class PandoraSessionPolicy
        implements PlayerFeatures
{
    /**
     * @return The PandoraSessionPolicy instance.
     */
    synchronized static PandoraSessionPolicy getInstance()
    {
        // The instance is built when the holder class is first loaded, which happens on the first
        // call here.
        return PandoraSessionPolicyHolder.instance;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType)
    {
        // A null type skips the switch and still gets true.
        if (sessionType != null)
        {
            switch (sessionType)
            {
                // These sessions are not expected here and are reported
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
                    Log2.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Pandora Next Media"));
                    break;

                // Any session type not listed above passes without a log entry.
                default:
                    break;
            }
        }

        // The logging only reports; every type, listed or not, gets true.
        return true;
    }

    /**
     * Always returns false. It reports the same session list as isSessionAllowed, and null
     * skips the check.
     */
    @Override
    public boolean isSessionSupported(SessionType sessionType)
    {
        // A null type skips the switch, and the result stays false.
        if (sessionType != null)
        {
            switch (sessionType)
            {
                // These sessions are not expected here and are reported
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
                    Log2.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Amazon Previous Media"));
                    break;

                default:
                    // Unlisted types pass without a log, and the method still returns false.
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean requiresLogin()
    {
        // Paired with getAuthType returning BASIC, and with hasAccount and isConnected both fixed
        // at true.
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
    public MediaSourceType getSourceType()
    {
        // This is the only place that ties these answers to a media source type; every other
        // answer here ignores the source.
        return MediaSourceType.PANDORA_MEDIA;
    }

    @Override
    public boolean supportsSearch()
    {
        return true;
    }

    @Override
    public boolean isRadio()
    {
        // Reports false even though isSessionAllowed accepts every session type.
        return false;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.BASIC;
    }

    @Override
    public boolean hasAccount()
    {
        return true;
    }

    @Override
    public boolean isConnected()
    {
        return true;
    }

    private static class PandoraSessionPolicyHolder
    {
        private static final PandoraSessionPolicy instance = new PandoraSessionPolicy();
    }

}
