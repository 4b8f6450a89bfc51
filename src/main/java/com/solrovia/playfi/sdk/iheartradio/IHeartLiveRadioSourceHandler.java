/*
 * Describes iHeartRadio live radio as a PlayerFeatures source and hands out one shared instance.
 * Most answers are fixed constants: basic auth, login required, search supported and connected,
 * while it is not active, not radio, not cloud and has no account. The two session checks differ:
 * isSessionSupported returns false for every input, null included, whereas isSessionAllowed
 * refuses only the two Alexa session types. For the listed set of PlayFi session types, both log
 * an IllegalStateException through IHeartLogger before answering.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

class IHeartLiveRadioSourceHandler implements PlayerFeatures {

    /**
     * Thread-safe getter for the instance of this class.
     *
     * @return the static instance of this {@link IHeartLiveRadioSourceHandler} object.
     */
    static synchronized IHeartLiveRadioSourceHandler getInstance() {
        // The JVM initializes the holder class on its first use, so the single instance is built
        // lazily, once, on the first call here.
        return LiveRadioHolder.instance;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.IHEARTRADIO_LIVE_RADIO;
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
        return false;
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

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        if (sessionType == null) {
            return false;
        }
        // Listed session types are logged as unexpected; every branch, the default included, still
        // returns false.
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
                IHeartLogger.logException(new IllegalStateException(
                        "Unexpected session ["+ sessionType + "] " +
                        "for IHeart Previous Live Radio"));
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType == null) {
            // A null session allows next, unlike isSessionSupported.
            return true;
        }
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
                IHeartLogger.logException(new IllegalStateException(
                        "Unexpected session ["+ sessionType + "] " +
                        "for IHeart Next Live Radio"));
                return true;

            // Only these two Alexa session types are refused; any type not listed, like the logged
            // ones, is allowed.
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                return false;

            default:
                return true;
        }
    }

    /**
     * Holder idiom: this nested class is loaded only when getInstance first reads its field.
     */
    private static class LiveRadioHolder {
        private static final IHeartLiveRadioSourceHandler instance = new IHeartLiveRadioSourceHandler();
    }
}
