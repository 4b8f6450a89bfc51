/*
 * A singleton PlayerFeatures description for DLNA media. Every feature getter returns a fixed
 * constant, and the two session checks only log session types they treat as unsupported or
 * unexpected. No field holds state, so results never change between calls or callers.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class DlnaPlaybackHandler implements PlayerFeatures {
    /**
     * The holder class builds the instance once, on the first call; synchronized also makes each
     * caller take the class lock.
     */
    static synchronized DlnaPlaybackHandler getInstance() { return InstanceHolder.instance; }

    @Override
    public boolean isSessionSupported(SessionType session) {
        // A null session skips the switch. The two Alexa sessions log an
        // UnsupportedOperationException and ten other listed types log an IllegalStateException.
        // Each throwable is only logged, never thrown, and any type not listed passes silently.
        if (session != null) {
            switch (session) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    DlnaLogger.logThrowable(new UnsupportedOperationException("Unsupported session ["+session+"] for Dlna Previous"));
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
                    DlnaLogger.logThrowable(new IllegalStateException("Unexpected session ["+session+"] for Dlna Previous"));
                    break;
            }
        }

        // True for every input, including null and the logged types; for example,
        // PLAYFI_SPOTIFY_SESSION logs and still returns true.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType session) {
        // Same sorting and logging as isSessionSupported; only the message text differs.
        if (session != null) {
            switch (session) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    DlnaLogger.logThrowable(new UnsupportedOperationException("Unsupported session ["+session+"] for Dlna Next"));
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
                    DlnaLogger.logThrowable(new IllegalStateException("Unexpected session ["+session+"] for Dlna Next"));
                    break;
            }
        }

        // Also true in every case.
        return true;
    }

    @Override
    public MediaSourceType getSourceType() { return MediaSourceType.DLNA_MEDIA; }

    @Override
    public AuthType getAuthType() { return AuthType.NONE; }

    @Override
    public boolean requiresLogin() { return true; }

    @Override
    public boolean isCloudService() { return true; }

    @Override
    public boolean isActive() { return true; }

    @Override
    public boolean supportsSearch() { return false; }

    @Override
    public boolean isRadio() { return true; }

    @Override
    public boolean hasAccount() { return false; }

    @Override
    public boolean isConnected() { return true; }

    private static class InstanceHolder {
        private static final DlnaPlaybackHandler instance =
                new DlnaPlaybackHandler();
    }
}
