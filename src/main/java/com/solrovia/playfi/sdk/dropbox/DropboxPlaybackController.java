/*
 * Describes Dropbox as a player capability through a lazily built singleton that gives fixed
 * answers about source type, login, auth and features. Both session checks return true for every
 * session type. For the listed session types they log an error rather than reject, and they differ
 * only in the wording they log.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class DropboxPlaybackController implements PlayerFeatures {

    /**
     * The holder class makes the JVM build the instance once; because this method is also
     * synchronized, each call takes the class lock.
     */
    static synchronized DropboxPlaybackController getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // A null session type skips the switch, which would throw NullPointerException on a null
        // enum, and true is still returned.
        if (sessionType != null) {
            // The first two listed types are logged as UnsupportedOperationException and the rest
            // as IllegalStateException. These exceptions are only logged, never thrown, and
            // session types not listed log nothing.
            switch (sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    DropboxLogger
                            .logError(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Dropbox Previous"));
                    break;
                case PLAYFI_DMR_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                    DropboxLogger.logError(new IllegalStateException("Unexpected session [" + sessionType + "] for Dropbox " + "Previous"));
                    break;
            }
        }
        // Returned for every input, including null and the logged types, so this check never
        // refuses a session.
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        // Same handling as isSessionSupported: it logs only, never throws and always returns true.
        if (sessionType != null) {
            // Messages here end in Next, where isSessionSupported's end in Previous; that word is
            // the only way to tell the two checks apart in the log.
            switch (sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    DropboxLogger.logError(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Dropbox Next"));
                    break;
                case PLAYFI_DMR_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                    DropboxLogger.logError(new IllegalStateException("Unexpected session [" + sessionType + "] for Dropbox " + "Next"));
                    break;
            }
        }
        return true;
    }

    /**
     * From here on, each method returns a constant and reads no state: Dropbox media source, BASIC
     * auth, login required, not a cloud service, active, search supported, not radio, no account
     * and connected.
     */
    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.DROPBOX_MEDIA;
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
        return true;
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

    private static class InstanceHolder {
        private final static DropboxPlaybackController instance = new DropboxPlaybackController();
    }
}
