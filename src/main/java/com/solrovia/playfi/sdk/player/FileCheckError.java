package com.solrovia.playfi.sdk.player;

/**
 * Possible results of checking a media file.
 *
 */
public enum FileCheckError {
    /**
     * No error occurred.
     */
    NO_ERROR,

    /**
     * The file size is too small.
     */
    FILE_SIZE_TOO_SMALL,

    /**
     * Audio duration is too short.
     */
    AUDIO_DURATION_TOO_SHORT,

    /**
     * This device does not support the bit rate of the file.
     */
    BIT_RATE_NOT_SUPPORTED,

    /**
     * This device does not support the sample rate of the file.
     */
    SAMPLE_RATE_NOT_SUPPORTED,

    /**
     * This device does not support the number of channels of the file.
     */
    NUMBER_OF_CHANNELS_NOT_SUPPORTED,

    /**
     * This device does not support the bit depth of the file.
     */
    BIT_DEPTH_NOT_SUPPORTED,

    /**
     * The file format of this file could not be identified.
     */
    UNKNOWN_FILE_FORMAT,

    /**
     * The file format of this file is not supported.
     */
    UNSUPPORTED_FILE_FORMAT,

    /**
     * The URL to the file is invalid.
     */
    INVALID_URL,

    /**
     * An error occurred in checktype.
     */
    ERROR_IN_CHECKTYPE,

    /**
     * Audio metadata is invalid.
     */
    INVALID_METADATA,

    /**
     * The player is busy.
     */
    PLAYER_IS_BUSY,

    /**
     * The player could not connect to the streaming server.
     */
    COULD_NOT_CONNECT_TO_STREAMING_SERVER,

    /**
     * The URL is forbidden by checktype.
     */
    CHECKTYPE_FORBIDDEN_URL,

    /**
     * Unknown or unsupported result.
     */
    UNSUPPORTED
}
