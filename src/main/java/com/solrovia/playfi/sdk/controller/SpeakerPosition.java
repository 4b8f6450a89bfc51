package com.solrovia.playfi.sdk.controller;

/**
 * Position of a speaker in a surround set-up.
 */
enum SpeakerPosition {
    FRONT_STEREO,

    REAR_LEFT,

    REAR_RIGHT,

    REAR_STEREO
}
