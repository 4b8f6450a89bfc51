/*
 * Runnable that passes a list of tracks to the owner's KkboxManager playTracks, with false and the
 * app session's current zone; onResultSet runs it on a new thread.
 */
package com.solrovia.playfi.kkbox;

import com.solrovia.playfi.AppSession;

import java.util.List;

class TrackListAdder implements Runnable {

    final KKBoxSingleton owner;
    final List tracks;

    TrackListAdder(KKBoxSingleton instance, List playQueue) {
        owner = instance;
        tracks = playQueue;
    }

    @Override
    public void run() {
        owner.session.playTracks(tracks, false, AppSession.getInstance().getCurrentZone());
    }
}
