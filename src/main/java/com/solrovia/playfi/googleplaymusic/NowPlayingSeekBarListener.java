/*
 * Tracks seek bar drags for the now playing activity. The latest progress value and an isSeeking
 * flag are stored on the activity while dragging, and the seek is applied when the touch ends.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.SeekBar;

class NowPlayingSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingSeekBarListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        activity.seekProgress = arg1;
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        activity.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        float val = activity.seekProgress;
        // The value returned by player.getState for the current zone serves as the duration, in
        // the same units as seekToSeconds.
        int duration = activity.player.getState(activity.session.getCurrentZone());
        // Treats seekProgress as a percent of the duration. For example, 50 of a 200 duration
        // gives position 100 and diff 100, so it seeks; 98 gives 196 and diff 4, so it skips to
        // the next track instead.
        int position = (int) (val * 0.01 * duration);
        int diff = duration - position;
        if (diff >= 10) {
            activity.player.seekToSeconds(position, activity.session.getCurrentZone());
        } else {
            activity.showProgress();
            // seeking to the very end is handled on a separate thread
            new Thread(new SeekRetryRunnable(this)).start();
        }
        activity.isSeeking = false;
    }
}
