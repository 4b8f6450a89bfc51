/*
 * Answers fixed feature questions for the custom talk media source through PlayerFeatures, from a
 * single lazily built instance. It differs from the custom radio rules in two ways: it reports
 * itself active, and it gives a different answer on session support. Only the two Alexa session
 * types are refused. Ten other listed types are logged as unexpected but are still reported as
 * supported and allowed. Null session types skip the switch entirely.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * This class contains rules that are specific to the iHeart custom talk media service. It follows the singleton pattern.
 */
class IHeartCustomTalkRules implements PlayerFeatures {
    /**
     * @return singleton instance of this class
     */
    synchronized static IHeartCustomTalkRules getInstance() {
        // This uses the same holder idiom: INSTANCE is created when InstanceHolder is first
        // loaded, which happens on the first call here.
        return IHeartCustomTalkRules.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final IHeartCustomTalkRules INSTANCE = new IHeartCustomTalkRules();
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
    public boolean isSessionSupported(SessionType sessionType) {
        // Null bypasses the switch and reaches the final true.
        if (null != sessionType) {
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
                    // After logging, break falls through to return true, so these types still
                    // count as supported; for example, PLAYFI_DMR_SESSION logs once and yields
                    // true.
                    IHeartLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Previous Custom Talk"));
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // Only these two cases return false, and they are not logged.
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        // Unlike isSessionSupported, the Alexa types are not handled here, so they are allowed.
        if (null != sessionType) {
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
                    IHeartLogger.logException(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Next Custom Talk"));
                    break;
            }
        }
        // Every input, null included, ends here with true.
        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.IHEARTRADIO_CUSTOM_TALK;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.BASIC;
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
}
