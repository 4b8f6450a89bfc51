/*
 * Holds two static lookup tables that turn enum constants into small case numbers, one for media
 * source types and one for file check errors. Each array is indexed by a constant's ordinal and
 * sized to the enum's current value count, so any constant not assigned maps to 0. Both tables are
 * filled once, when the class is first initialised, and a switch on the stored number can then
 * pick a branch per constant.
 */
package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.FileCheckError;

class PlayerEnumSwitchMap {
    /**
     * Only the two Amazon source types get non-zero values, 1 and 2.
     */
    final static int[] $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType = new int[MediaSourceType.values().length];
    /**
     * Assigned in the static block rather than inline; ten FileCheckError constants map to 1
     * through 10 in the order listed below.
     */
    final static int[] $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError;

    static {
        try {
            // Each assignment has its own try, so if a constant is missing at run time the
            // NoSuchFieldError skips just that entry and leaves it 0 rather than failing class
            // initialisation.
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.AMAZON_TRACK.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.AMAZON_RADIO.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError = new int[FileCheckError.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.FILE_SIZE_TOO_SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.AUDIO_DURATION_TOO_SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.SAMPLE_RATE_NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.BIT_DEPTH_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.NUMBER_OF_CHANNELS_NOT_SUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.UNKNOWN_FILE_FORMAT.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.UNSUPPORTED_FILE_FORMAT.ordinal()] = 7;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER.ordinal()] = 8;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.INVALID_URL.ordinal()] = 9;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerError[FileCheckError.INVALID_METADATA.ordinal()] = 10;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
