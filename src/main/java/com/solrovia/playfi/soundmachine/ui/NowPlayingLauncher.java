/*
 * Runs on the worker thread that the positive listener starts for DEVICE_IN_USE. It broadcasts the
 * loading screen, marks the UI-side manager BUSY and asks the SDK manager to resume playback. It
 * then sets the state back to FREE and broadcasts either the now-playing screen or a failure
 * action.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Intent;

import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;

class NowPlayingLauncher implements Runnable {
    final AlertPositiveListener alertListener;

    NowPlayingLauncher(AlertPositiveListener listener) {
        this.alertListener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.soundmachine.now_playing_loading_fragment");
        alertListener.dialog.broadcastManager.sendBroadcast(intent);
        com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().setState(com.solrovia.playfi.soundmachine.ui.SoundMachineManager.PlaybackState.BUSY);
        if (SoundMachineManager.getInstance().resumePlayback()) {
            intent = new Intent();
            intent.setAction("com.solrovia.playfi.soundmachine.now_playing_fragment");
            // On success, the now-playing screen is flagged as cancellable and as not being a new
            // playback.
            intent.putExtra("com.solrovia.playfi.soundmachine.extra.cancellable", true);
            intent.putExtra("com.solrovia.playfi.soundmachine.extras.is_new_playback", false);
        } else {
            intent = new Intent();
            intent.setAction("com.solrovia.playfi.soundmachine.now_playing_failure");
        }
        // Reached after either outcome of resumePlayback, so the state returns to FREE before the
        // result is broadcast.
        com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().setState(com.solrovia.playfi.soundmachine.ui.SoundMachineManager.PlaybackState.FREE);
        alertListener.dialog.broadcastManager.sendBroadcast(intent);
    }

}
