/*
 * Runs skipToNext for the current zone off the UI thread. If skipToNext returns false, it sends
 * empty message 0 to the activity's updateHandler.
 */
package com.solrovia.playfi.googleplaymusic;

class SeekRetryRunnable implements Runnable {

    final NowPlayingSeekBarListener seekListener;

    SeekRetryRunnable(NowPlayingSeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void run() {
        if (!seekListener.activity.player.skipToNext(seekListener.activity.session.getCurrentZone())) {
            seekListener.activity.updateHandler.sendEmptyMessage(0);
        }
    }
}
