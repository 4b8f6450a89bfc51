package com.solrovia.playfi.surroundsound;

/**
 * Defines the possible types of speaker that can be used in the Surround Sound setup flow.
 */
public enum SpeakerType {
    /**
     * One value per speaker role: front, plus surround left, right and a stereo variant.
     */
    SPEAKER_TYPE_FRONT_DEVICE,
    SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
    SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
    SPEAKER_TYPE_SURROUND_STEREO_DEVICE;
}
