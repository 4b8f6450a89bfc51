/*
 * Callback that hands each received result to the manager's setTrackIdsFrom, keeping no state
 * besides the manager.
 */
package com.solrovia.playfi.qqmusic;

/**
 * Forwards results to the library.
 *
 */
class ResultForwarder implements ArtistSongsCallback {
    final QqMusicSingleton manager;

    ResultForwarder(QqMusicSingleton thisInstance) {
        manager = thisInstance;
    }

    @Override
    public void onResult(ArtistSongsResult result) {
        manager.setTrackIdsFrom(result);
    }
}
