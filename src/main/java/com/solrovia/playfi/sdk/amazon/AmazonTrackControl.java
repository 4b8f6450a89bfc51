/*
 * Describes Amazon track playback to the player layer through fixed PlayerFeatures answers, using
 * one shared instance. Both session checks return true for every session type, including null.
 * They log an IllegalStateException only for the ten listed non-Amazon session types. The other
 * feature queries return constants, so no answer here depends on login or connection state.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class AmazonTrackControl implements PlayerFeatures {

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first loaded, which happens on the
     * first getInstance call.
     */
    static synchronized AmazonTrackControl getInstance() {
        return AmazonTrackControl.SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // Non-Amazon sessions are only logged; the result is always true
        if (sessionType != null) {
            // For example, PLAYFI_DMR_SESSION falls through to the logging case, while a type not
            // listed goes to default and nothing is logged.
            switch (sessionType) {
                case PLAYFI_SPOTIFY_SESSION: // Fall through
                case PLAYFI_DIRECT_STREAM_SESSION: // Fall through
                case PLAYFI_REDISTRIBUTION_SESSION: // Fall through
                case PLAYFI_TV_MULTIROOM_SESSION: // Fall through
                case PLAYFI_WINDOWS_VIDEO_SESSION: // Fall through
                case PLAYFI_EXTERNAL_SOURCE_SESSION: // Fall through
                case PLAYFI_QPLAY_DMR_SESSION: // Fall through
                case PLAYFI_DMR_SESSION: // Fall through
                case PLAYFI_AIRPLAY2_SESSION: // Fall through
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    // The message names Previous Track, which tells this log apart from the one
                    // logged by isSessionAllowed.
                    AmazonLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Amazon Previous Track"));
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        // Non-Amazon sessions are only logged; the result is always true
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_SPOTIFY_SESSION: // Fall through
                case PLAYFI_DIRECT_STREAM_SESSION: // Fall through
                case PLAYFI_REDISTRIBUTION_SESSION: // Fall through
                case PLAYFI_TV_MULTIROOM_SESSION: // Fall through
                case PLAYFI_WINDOWS_VIDEO_SESSION: // Fall through
                case PLAYFI_EXTERNAL_SOURCE_SESSION: // Fall through
                case PLAYFI_QPLAY_DMR_SESSION: // Fall through
                case PLAYFI_DMR_SESSION: // Fall through
                case PLAYFI_AIRPLAY2_SESSION: // Fall through
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    // The message names Next Track, which tells this log apart from the one logged
                    // by isSessionSupported.
                    AmazonLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for Amazon Next Track"));
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        // Always AMAZON_TRACK, whatever session or account state exists.
        return MediaSourceType.AMAZON_TRACK;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
    }

    @Override
    public boolean requiresLogin() {
        // This answer and the ones below are constants; each call returns true whatever the actual
        // login, connection or account state is.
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

    /**
     * Loaded only when getInstance first touches it, so the instance is not built before it is
     * needed.
     */
    private static class SingletonHolder {

        private static final AmazonTrackControl INSTANCE = new AmazonTrackControl();

    }

}
