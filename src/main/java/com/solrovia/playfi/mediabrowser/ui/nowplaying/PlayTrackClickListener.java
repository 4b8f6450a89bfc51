/*
 * One-shot row click handler for the queue screen: the first click inserts the track at its
 * position in the current zone's queue and refreshes the list.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.view.View;

import com.solrovia.playfi.sdk.controller.SongMetadata;

class PlayTrackClickListener extends butterknife.internal.DebouncingOnClickListener {

    final NowPlayingQueueFragment fragment;
    final SongMetadata track;
    final int position;
    private boolean clicked = false;

    PlayTrackClickListener(NowPlayingQueueFragment fragment, SongMetadata track, int position) {
        this.fragment = fragment;
        this.track = track;
        this.position = position;
    }

    @Override
    public void doClick(View view) {
        // Later clicks on this instance do nothing, so the track is inserted at most once per
        // listener.
        if (clicked == true) {
            return;
        }
        clicked = true;
        fragment.libraryManager.insertSongAt(track, position, fragment.appConfig.getCurrentZone());
        fragment.refreshQueue();
    }
}
