/*
 * Runs off the UI thread to skip the current zone to the next track. If that fails, it pauses
 * playback and broadcasts a request to close the now-playing screen with an end-of-playlist error.
 */
package com.solrovia.playfi.nowplaying;

import android.content.Intent;

import com.philips.playfi.R;

class NextTrackCheckRunnable implements Runnable {

    /**
     * {@link ForwardClickListener} reference.
     */
    final ForwardClickListener forwardListener;

    /**
     * Constructor.
     *
     * @param forwardListener {@link ForwardClickListener} reference.
     */
    NextTrackCheckRunnable(ForwardClickListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    @Override
    public void run() {
        // A false result from skipToNext is treated as reaching the end of the playlist, so it
        // leads to the pause and the broadcast.
        if (!this.forwardListener.fragment.playbackController.skipToNext(this.forwardListener.fragment.zoneManager.getCurrentZone())) {
            this.forwardListener.fragment.playbackController.pauseIfPlaying(this.forwardListener.fragment.zoneManager.getCurrentZone());
            Intent intent = new Intent();
            intent.putExtra("error_code", R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
            this.forwardListener.fragment.localBroadcastManager.sendBroadcast(intent);
        }
    }

}
