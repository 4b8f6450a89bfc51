/*
 * Wraps an episode playback request in a Runnable that calls playEpisodeUrls with the stored
 * episode and zone.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;

/**
 * Runnable that calls to start Episode playback
 */
class EpisodePlaybackTask implements Runnable {

    final SiriusXmPlayer siriusXmPlayer;

    final Episode episode;

    final ZoneId listener;

    EpisodePlaybackTask(final SiriusXmPlayer siriusXmPlayer, Episode episode, ZoneId listener) {
        this.siriusXmPlayer = siriusXmPlayer;
        this.episode = episode;
        this.listener = listener;
    }

    @Override
    public void run() {
        // mData and pendingEpisodeUrls are read from the player at run time, so values set after
        // construction are the ones used.
        siriusXmPlayer.playEpisodeUrls(episode, siriusXmPlayer.mData, siriusXmPlayer.pendingEpisodeUrls, listener);
    }
}
