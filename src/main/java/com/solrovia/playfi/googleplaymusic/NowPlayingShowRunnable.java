/*
 * Shows the now-playing activity's dialog on whichever thread runs it.
 */
package com.solrovia.playfi.googleplaymusic;

class NowPlayingShowRunnable implements Runnable {
    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingShowRunnable(GooglePlayMusicNowPlayingActivity outer) {
        this.activity = outer;
    }

    @Override
    public void run() {
        activity.dialog.show();
    }
    
}
