package com.solrovia.playfi.googleplaymusic;

/**
 * Lookup table from MediaFileError ordinal to case numbers 1 to 8, so a switch can branch on the
 * error. Slots left at 0 match no case.
 */
class PlayerErrorSwitchMapAlt {
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$l = new int[com.solrovia.playfi.sdk.player.MediaFileError.values().length];

    static {
        // Each entry is guarded on its own. If a constant is missing from MediaFileError at run
        // time, only its slot stays 0 and the class still loads.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.FILE_SIZE_TOO_SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.AUDIO_DURATION_TOO_SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.SAMPLE_RATE_NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.BIT_DEPTH_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.NUMBER_OF_CHANNELS_NOT_SUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.UNKNOWN_FILE_FORMAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.UNSUPPORTED_FILE_FORMAT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.MediaFileError.INVALID_METADATA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
