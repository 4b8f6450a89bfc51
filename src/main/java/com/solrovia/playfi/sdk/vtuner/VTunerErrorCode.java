package com.solrovia.playfi.sdk.vtuner;

/**
 * The outcomes a vTuner request reports, carried by {@link VtunerException} and
 * {@link ErrorReporter}.
 */
public enum VTunerErrorCode {
    SUCCESS,
    UNKNOWN_ERROR,
    CONNECTION_TIMEOUT,
    HOST_IS_UNIDENTIFIED,
    UNKNOWN_NETWORK_EXCEPTION,
    VTUNER_SERVER_NOT_REACHABLE,
    NO_DATA_RETURNED,
    LOGIN_FAILED,
    STATION_ALREADY_FAVORITE,
    STATION_NOT_FAVORITE,
    PODCAST_ALREADY_FAVORITE,
    PODCAST_NOT_FAVORITE,
    PLAYFI_PLAYBACK_ERROR
}
