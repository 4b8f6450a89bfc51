package com.solrovia.playfi.queue;

/**
 * Collection of error cases that can happen in the playback queue.
 */
public enum PlaybackError {
    /**
     * NO_ERROR is the only success value. Adding constants before existing ones shifts the
     * ordinals of the later ones, which matters wherever ordinals are stored or sent.
     */
    NO_ERROR,
    FILE_SIZE_TOO_SMALL,                 // File size is too low
    AUDIO_DURATION_TOO_SHORT,            // Audio duration is too short to be a valid track
    BIT_RATE_NOT_SUPPORTED,              // Bit rate for the audio track is not supported
    SAMPLE_RATE_NOT_SUPPORTED,           // Sample rate for the audio track is not supported
    NUMBER_OF_CHANNELS_NOT_SUPPORTED,    // Number of channels for the audio track is not supported
    BIT_DEPTH_NOT_SUPPORTED,             // Bit depth for the audio track is not supported
    UNKNOWN_FILE_FORMAT,                 // The player could not determine the format of the track
    UNSUPPORTED_FILE_FORMAT,             // The player cannot handle playback of the type of file
    INVALID_URL,                         // The player could not parse the URL of the track
    ERROR_IN_CHECKTYPE,                  // An undetermined error occurred
    INVALID_METADATA,                    // The metadata contained invalid information
    PLAYER_IS_BUSY,                      // The player was busy with some action and cannot take track being loaded
    COULD_NOT_CONNECT_TO_STREAMING_SERVER, // Tried to play a track from a streaming service and could not connect to the server
    UNSUPPORTED,
    END_OF_PLAY_QUEUE,                    // Reached the end of current play queue.
    MAX_TRACK_SKIP                        // Limit of track skips reached.
}
