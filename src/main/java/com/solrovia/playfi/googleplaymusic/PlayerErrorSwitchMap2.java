package com.solrovia.playfi.googleplaymusic;

/**
 * Lookup table from FileCheckError ordinal to case numbers 1 to 8, so a switch can branch on the
 * error. Slots left at 0 match no case.
 */
class PlayerErrorSwitchMap2 {
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$l = new int[com.solrovia.playfi.sdk.player.FileCheckError.values().length];

    static {
        // Each entry is guarded on its own. If a constant is missing from FileCheckError at run
        // time, only its slot stays 0 and the class still loads.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.FILE_SIZE_TOO_SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.AUDIO_DURATION_TOO_SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.SAMPLE_RATE_NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.BIT_DEPTH_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.NUMBER_OF_CHANNELS_NOT_SUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.UNKNOWN_FILE_FORMAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.UNSUPPORTED_FILE_FORMAT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$l[com.solrovia.playfi.sdk.player.FileCheckError.INVALID_METADATA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
