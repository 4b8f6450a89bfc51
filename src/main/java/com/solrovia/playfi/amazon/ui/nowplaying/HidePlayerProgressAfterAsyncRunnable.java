package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.Intent;

/**
 * Runnable which calls toggleRepeatMode on AmazonManager and then sends a broadcast
 * to hide the Loading and update the play controls.
 */
class HidePlayerProgressAfterAsyncRunnable implements Runnable {

    final NowPlayingFragment fragment;

    HidePlayerProgressAfterAsyncRunnable(NowPlayingFragment nowPlayingFragment){
        fragment = nowPlayingFragment;
    }

    @Override
    public void run() {
        // The broadcast follows toggleRepeatMode, so the progress dialog shown by the caller is hidden
        // only after the stop call returns.
        fragment.playerManager2.toggleRepeatMode();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");

        //Send the broadcast
        fragment.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
