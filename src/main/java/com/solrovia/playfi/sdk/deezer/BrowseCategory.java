package com.solrovia.playfi.sdk.deezer;

/**
 * What a track list is fetched for; picks the endpoint in DeezerApi.getTracksByType.
 */
enum BrowseCategory {
    FLOW,
    RADIO,
    CHARTS,
    PLAYLIST,
    ARTIST_RADIO,
    ALBUMS,
    ARTISTS
}
