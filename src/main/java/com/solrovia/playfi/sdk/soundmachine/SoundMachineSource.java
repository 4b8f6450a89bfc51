/*
 * Describes the Sound Machine media source to the player through fixed answers from a lazily
 * created singleton that holds no state. The two session checks log Alexa sessions as unsupported
 * and ten other named session types as unexpected, using SoundMachineLogger. Apart from that
 * logging, each method only returns its constant, so results never depend on call order.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

/**
 * See {@link PlayerFeatures}.
 *
 */
public class SoundMachineSource implements PlayerFeatures {

    /**
     * The holder defers creating the instance until getInstance first reads INSTANCE, and JVM
     * class initialization runs that creation once.
     */
    private static class InstanceHolder {

        private static final SoundMachineSource INSTANCE = new SoundMachineSource();

    }

    static synchronized SoundMachineSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns false for every input, including null; the switch only decides which exception, if
     * any, is logged. Example: PLAYFI_DMR_SESSION logs an IllegalStateException,
     * PLAYFI_ALEXA_AVS_SESSION logs an UnsupportedOperationException, and an unlisted type logs
     * nothing.
     */
    @Override
    public boolean isSessionSupported(final SessionType zoneId) {
        if (zoneId != null) {
            switch (zoneId) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    SoundMachineLogger.logException(new UnsupportedOperationException("Unsupported session [" + zoneId + "] for SoundMachine Previous Track"));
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
                    SoundMachineLogger.logException(new IllegalStateException("Unexpected session [" + zoneId + "] for SoundMachine Previous Track"));
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Always returns true, the opposite of isSessionSupported. Its logging matches it case
     * for case.
     */
    @Override
    public boolean isSessionAllowed(final SessionType zoneId) {
        // These messages say Next Track where isSessionSupported says Previous Track, so a log
        // line shows which of the two checks produced it.
        if (zoneId != null) {
            switch (zoneId) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    SoundMachineLogger.logException(new UnsupportedOperationException("Unsupported session [" + zoneId + "] for SoundMachine Next Track"));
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
                    SoundMachineLogger.logException(new IllegalStateException("Unexpected session [" + zoneId + "] for SoundMachine Next Track"));
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public MediaSourceType getSourceType() {
        return MediaSourceType.SOUNDMACHINE_MEDIA;
    }

    /**
     * The remaining overrides return constants: basic auth, login required, search supported,
     * active and connected true; cloud service, radio and account false.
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

}
