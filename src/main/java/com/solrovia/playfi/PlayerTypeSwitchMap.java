/*
 * Builds, once when the class is initialised, a table from MediaSourceType ordinal to a fixed case
 * number. PANDORA_MEDIA gets 1, the four IHEARTRADIO kinds get 2 to 5, the two AMAZON kinds get 6
 * and 7, and TIDAL_MEDIA gets 8.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * A switch case mapping helper for {@link MediaSourceType} instances.
 */
class PlayerTypeSwitchMap {

    /**
     * The array is sized by values(), so every ordinal is a valid index. Any constant not assigned
     * below keeps the int default 0.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType = new int[MediaSourceType.values().length];

    static {
        // Each entry has its own try. If a named constant is absent from the enum at run time,
        // only that slot is skipped and stays 0, while the remaining entries are still filled.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.PANDORA_MEDIA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.IHEARTRADIO_CUSTOM_RADIO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.IHEARTRADIO_CUSTOM_TALK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.IHEARTRADIO_PLAYLIST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.IHEARTRADIO_LIVE_RADIO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.AMAZON_RADIO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.AMAZON_TRACK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$MediaSourceType[MediaSourceType.TIDAL_MEDIA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
