package com.solrovia.playfi.sdk.iheartradio;

/**
 * Each constant maps to an int that getValue hands out. The values are neither contiguous nor
 * ordered by declaration.
 */
public enum PlayedFromType {
    // Tracks
    PLAYED_FROM_TYPE_TRACK(101),
    PLAYED_FROM_TYPE_PREMIUM(201),

    // Live Radio
    PLAYED_FROM_TYPE_LIVE_RADIO(301),

    // Custom Radio
    PLAYED_FROM_TYPE_CUSTOM_RADIO_ANON(401),

    // Custom Talk
    PLAYED_FROM_TYPE_CUSTOM_TALK(501),

    // Playlist Collection
    PLAYED_FROM_TYPE_PLAYLIST_COLLECTION(798),

    /** Live Radio*/
    // Local Radio
    PLAYED_FROM_LR_LOCAL_RADIO(325),
    // Talk
    PLAYED_FROM_LR_TALK(326),
    // Genre
    PLAYED_FROM_LR_GENRE(327),
    // Cities
    PLAYED_FROM_LR_CITIES(328),

    /** Search */
    PLAYED_FROM_LR_SEARCH_ALL(350),
    PLAYED_FROM_LR_SEARCH_LR(351),

    /** Other */
    // Scan
    PLAYED_FROM_LR_SCAN(365),
    // For You
    PLAYED_FROM_LR_FOR_YOU(371),
    // My Station - Favorites
    PLAYED_FROM_LR_MY_STATION_FAV(398),
    // My Station - Recently Listened
    PLAYED_FROM_LR_MY_STATION_RECENT(399),

    /** Custom Radio*/
    /** Search */
    PLAYED_FROM_CR_SEARCH_ALL(150),

    PLAYED_FROM_CR_SEARCH_ARTIST(152),

    PLAYED_FROM_CR_SEARCH_SONG(153),

    /** Other */
    PLAYED_FROM_CR_FOR_YOU(171),

    PLAYED_FROM_CR_SKIP(180),

    // My Station - Favorites
    PLAYED_FROM_CR_MY_STATION_FAV(198),
    // My Station - Recently Listened
    PLAYED_FROM_CR_MY_STATION_RECENT(199),

    /** Custom Talk */
    /** Search */
    PLAYED_FROM_CT_SEARCH_ALL(550),

    PLAYED_FROM_CT_SEARCH_SHOW(554),

    /** Other */
    // For You
    PLAYED_FROM_CT_FOR_YOU(571),

    PLAYED_FROM_CT_SKIP(580),

    // My Station - Favorites
    PLAYED_FROM_CT_MY_STATION_FAV(598),

    // My Station - Recently Listened
    PLAYED_FROM_CT_MY_STATION_RECENT(599),

    /** Playlist */
    /** Search */
    PLAYED_FROM_PL_SEARCH_ALL(750),

    PLAYED_FROM_PL_SEARCH_PLAYLIST(754),

    /** Other */
    // For You
    PLAYED_FROM_PL_FOR_YOU(771),

    PLAYED_FROM_PL_SKIP(780),

    // My Station - Favorites
    PLAYED_FROM_PL_MY_STATION_FAV(798),

    // My Station - Recently Listened
    PLAYED_FROM_PL_MY_STATION_RECENT(799);


    /**
     * PLAYED_FROM_TYPE_PLAYLIST_COLLECTION and PLAYED_FROM_PL_MY_STATION_FAV both hold 798, so
     * mapping a value back to a constant cannot tell them apart. Every other value is unique.
     */
    private int playedFrom;

    PlayedFromType(int from) {
        playedFrom = from;
    }

    /**
     * Get the integer corresponding to this enum
     * @return the played-from value
     */
    public int getValue() {
        return playedFrom;
    }



}
