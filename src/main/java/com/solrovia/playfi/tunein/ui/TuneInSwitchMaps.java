/*
 * Holds two int arrays, one per enum. The slot at a constant's ordinal holds the case number a
 * switch uses for that constant, and 0 means it has no case. The static block fills both arrays
 * once, when the class is first used.
 */
package com.solrovia.playfi.tunein.ui;

import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

// Maps enum ordinals to the case indexes used by switch statements over these enums.
class TuneInSwitchMaps {

    /**
     * The array is sized from values(), so every ordinal has a slot. Only the two TuneIn sources
     * are set; for example TUNEIN_STATION's slot holds 2, and all others stay 0.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType = new int[MediaSourceType.values().length];

    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves just that slot at 0 instead of failing class loading.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.TUNEIN_PODCAST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.TUNEIN_STATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block after the media source map; its ten listed constants get
        // cases 1 to 10 in the order shown.
        $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError = new int[FileCheckError.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.FILE_SIZE_TOO_SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.AUDIO_DURATION_TOO_SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.SAMPLE_RATE_NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.BIT_DEPTH_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.NUMBER_OF_CHANNELS_NOT_SUPPORTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.UNKNOWN_FILE_FORMAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.UNSUPPORTED_FILE_FORMAT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.COULD_NOT_CONNECT_TO_STREAMING_SERVER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.INVALID_URL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$FileCheckError[FileCheckError.ERROR_IN_CHECKTYPE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
