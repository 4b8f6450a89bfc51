/*
 * Advances the current zone to the next track; when skipToNext returns false, it logs the end of
 * the playlist, stops playback in that zone and sends message 0 to the activity's update handler.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.Logger;

class EndOfPlaylistRunnable implements Runnable {

    final NowPlayingPlayPauseListener owner;

    EndOfPlaylistRunnable(NowPlayingPlayPauseListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.player.skipToNext(owner.activity.session.getCurrentZone())) {
            Logger.error("temp4", "End of Playlist (6)");
            owner.activity.player.stop(owner.activity.session.getCurrentZone());
            owner.activity.updateHandler.sendEmptyMessage(0);
        }
    }
}
