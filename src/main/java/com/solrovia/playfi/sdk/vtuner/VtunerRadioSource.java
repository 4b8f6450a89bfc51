/*
 * Describes the vTuner radio source to the player through PlayerFeatures, using one lazily created
 * shared instance. The session checks log Alexa sessions as unsupported and ten other listed types
 * as unexpected, and both return false for every input. The other answers are constants: radio
 * source type, no auth, login required, not cloud, inactive, no search, not radio, no account,
 * connected.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * Service Configuration class for vTuner Radio.
 */
class VtunerRadioSource implements PlayerFeatures {

    /**
     * The holder class defers creating INSTANCE until this first call, and class initialization
     * makes sure only one instance is built.
     */
    static synchronized VtunerRadioSource getInstance() {
        return VtunerRadioSource.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final VtunerRadioSource INSTANCE = new VtunerRadioSource();
    }

    @Override
    public boolean isSessionSupported(SessionType sessionType) {
        // A null sessionType skips the switch, which would otherwise throw NullPointerException,
        // and goes straight to false.
        if (sessionType != null) {
            // Types outside these two case groups fall through silently.
            switch (sessionType) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    VTunerLog.error(new UnsupportedOperationException("Unsupported session [" + sessionType
                            + "] for vTuner Previous Radio"));
                    break;
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                    VTunerLog.error(new IllegalStateException("Unexpected session [" + sessionType
                            + "] for vTuner Previous Radio"));
                    break;
            }
        }
        // Whatever the session type, the radio source reports it as unsupported. The switch only
        // logs.
        return false;
    }

    @Override
    public boolean isSessionAllowed(SessionType sessionType) {
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    VTunerLog.error(new UnsupportedOperationException("Unsupported session [" + sessionType
                            + "] for vTuner Next Radio"));
                    break;
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                    VTunerLog.error(new IllegalStateException("Unexpected session [" + sessionType
                            + "] for vTuner Next Radio"));
                    break;
            }
        }
        // Likewise false for every session, so no session is allowed for this source.
        return false;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.VTUNER_RADIO;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.NONE;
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
        // Reported as inactive, unlike the podcast source, which returns true here.
        return false;
    }

    @Override
    public boolean supportsSearch() {
        return false;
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
