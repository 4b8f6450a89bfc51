/*
 * Reloads player data in a fixed order: channel lineup, favorite settings, user likes, then liked
 * shows and episodes.
 */
package com.solrovia.playfi.sdk.siriusxm;

/**
 * Runnable that reloads channel, favorite and like data
 */
class SessionRefreshTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    SessionRefreshTask(final SiriusXmPlayer siriusXmPlayer) {
        this.siriusXmPlayer = siriusXmPlayer;
    }

    @Override
    public void run() {
        // A SiriusXMException from any step skips all later steps; other exception types
        // propagate.
        try {
            siriusXmPlayer.loadChannelLineup();
            siriusXmPlayer.fetchFavoriteSettings();
            siriusXmPlayer.loadUserLikes();
            siriusXmPlayer.refreshLikedShowsAndEpisodes();
        } catch (SiriusXMException e) {
            //Failures are ignored
        }
    }
}
