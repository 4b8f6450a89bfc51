package com.solrovia.playfi.stubs.speaker;

/**
 * Message codes of the speaker control channel as the stand-ins frame them: field 0 of every
 * control line is the position of the command in the app's protocol command list
 * (sdk/controller/ProtocolCommand). Negotiation lines start with "N" and the native method's
 * name; their replies start with "OK" or "NO". Discovery lines start with "A".
 */
public final class SpeakerProtocol {

    public static final int DISCOVERY_PORT = 10102;

    /**
     * Tag of this JVM, sent with each announce pulse: a stand-in answers only the pulses of the
     * app in its own JVM, so test runs side by side on one machine do not see each other's
     * speakers.
     */
    public static final String JVM_TAG = Long.toString(ProcessHandle.current().pid());
    public static final int CONTROL_PORT = 10109;

    public static final int ANNOUNCEMENT_RESPONSE_FROM_GATEWAY = 0;
    public static final int KEEP_ALIVE_PULSE_FROM_GATEWAY = 1;
    public static final int KEEP_ALIVE_PULSE_TO_GATEWAY = 2;
    public static final int PAIRING_REQUEST_COMMAND = 3;
    public static final int PAIRING_RESPONSE = 4;
    public static final int UNPAIR_REQUEST_COMMAND = 5;
    public static final int LINK_REQUEST_TO_GATEWAY = 7;
    public static final int LINK_DEVICE_RESPONSE = 8;
    public static final int UNLINK_REQUEST_TO_GATEWAY = 9;
    public static final int UNLINK_DEVICE_RESPONSE = 10;
    public static final int CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY = 11;
    public static final int CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY = 12;
    public static final int METADATA_RESPONSE = 14;
    public static final int TRACK_CHANGED_COMMAND = 15;
    public static final int TRACK_DATA_ACK = 17;
    public static final int TRACK_SEEK_COMMAND_TO_GATEWAY = 18;
    public static final int VOLUME_CHANGE_REQUEST = 19;
    public static final int VOLUME_CHANGE_RESPONSE = 20;
    public static final int PAUSE_THE_AUDIO_REQUEST = 23;
    public static final int PAUSE_THE_AUDIO_RESPONSE = 24;
    public static final int RESUME_THE_AUDIO_REQUEST = 25;
    public static final int RESUME_THE_AUDIO_RESPONSE = 26;
    public static final int DEVICE_AUDIO_CUE_REQUEST = 28;
    public static final int UPDATE_THE_DEVICE_REQUEST = 30;
    public static final int UPDATE_STATUS_FROM_GATEWAY = 36;
    public static final int RESTART_THE_DEVICES_REQUEST_COMMAND = 37;
    public static final int SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY = 39;
    public static final int SWITCH_TO_WIFI_AUDIO_TO_GATEWAY = 40;
    public static final int SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY = 41;
    public static final int MULTICHANNEL_REQUEST = 43;
    public static final int UNMULTICHANNEL_REQUEST = 45;
    public static final int UPDATE_THE_DEVICE_RECOVERY_REQUEST = 49;
    public static final int MCU_DATA_PASS_THROUGH_REQUEST = 53;
    public static final int MCU_DATA_PASS_THROUGH_QUERY_REQUEST = 55;
    public static final int SWITCH_INPUT_CHANNEL_REQUEST = 57;
    public static final int SWITCH_INPUT_CHANNEL_RESPONSE = 58;
    public static final int START_AUDIO_REDISTRIBUTION_REQUEST = 59;
    public static final int START_AUDIO_REDISTRIBUTION_RESPONSE = 60;
    public static final int REAR_CHANNEL_CONNECT_REQUEST = 61;
    public static final int REAR_CHANNEL_CONNECT_RESPONSE = 62;
    public static final int REAR_CHANNEL_DELETE_REQUEST = 63;
    public static final int REAR_CHANNEL_DELETE_RESPONSE = 64;
    public static final int METADATA_UPDATE_REQUEST = 67;
    public static final int REPEAT_MODE_UPDATE_REQUEST = 68;
    public static final int SERVICE_LOGIN_REQUEST = 70;
    public static final int CAPRICA_SERVICE_LOGIN_REQUEST = 71;
    public static final int ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST = 72;
    public static final int ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE = 73;
    public static final int ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST = 74;
    public static final int ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE = 75;

    /** Capability bits (announce field 27) that the Alexa answers read and change. */
    public static final long ALEXA_VOICE_SERVICE = 1L << 16;
    public static final long ALEXA_REGISTERED = 1L << 31;

    /** Transport commands as TransportControlCommand numbers them. */
    public static final int TRANSPORT_PREVIOUS = 4;
    public static final int TRANSPORT_NEXT = 5;
    public static final int TRANSPORT_PLAY = 6;
    public static final int TRANSPORT_PAUSE = 7;

    private SpeakerProtocol() {
    }
}
