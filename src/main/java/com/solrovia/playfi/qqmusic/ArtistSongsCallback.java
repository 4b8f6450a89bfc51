package com.solrovia.playfi.qqmusic;

/**
 * ResultForwarder implements this to pass each result to QqMusicSingleton.setTrackIdsFrom.
 */
interface ArtistSongsCallback {
    /**
     * Receives a song result set.
     */
    void onResult(ArtistSongsResult result);
}
