/*
 * Handles the play/pause button by reading the current zone's playback state and sending one
 * command: pause when playing, stop when paused.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    PlayPauseClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // If the zone is neither playing nor paused, no command is sent. The button's selected
        // state is set by the fragment's periodic refresh, not here.
        if (fragment.playbackController.isPlaying(fragment.zoneManager.getCurrentZone())) {
            fragment.playbackController.pauseIfPlaying(fragment.zoneManager.getCurrentZone());
        } else if (fragment.playbackController.isPaused(fragment.zoneManager.getCurrentZone())) {
            fragment.playbackController.stop(fragment.zoneManager.getCurrentZone());
        }
    }
}
