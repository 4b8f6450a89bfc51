/*
 * On a click, calls the activity's manager to cycle the repeat mode, then has the activity update
 * its play/pause button.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class NowPlayingClickListener implements View.OnClickListener {

    final GooglePlayMusicNowPlayingActivity activity;

    NowPlayingClickListener(GooglePlayMusicNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.manager.cycleRepeatMode();
        activity.updatePlayPauseButton();
    }
}
