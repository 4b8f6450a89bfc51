package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.Intent;

/**
 * Class which implements a Runnable which calls toggleShuffleMode on AmazonManager.
 * It also sends a broadcast to hide the Loading and update the UI.
 */
class HidePlayerProgressRunnable implements Runnable {

    final NowPlayingFragment fragment;

    HidePlayerProgressRunnable(NowPlayingFragment nowPlayingFragment){
        fragment = nowPlayingFragment;
    }

    @Override
    public void run() {
        // Runs on a worker thread. The broadcast goes out only after toggleShuffleMode returns, so the
        // progress dialog stays up until the call finishes.
        fragment.playerManager2.toggleShuffleMode();

        //Update the play/pause and related controls.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");
        fragment.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
