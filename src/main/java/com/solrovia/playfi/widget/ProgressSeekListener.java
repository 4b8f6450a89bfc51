/*
 * Seek bar listener for the now-playing fragment. While the user drags, the owner's time display
 * is paused. On release, unless the owner disables the bar, the percentage position is turned into
 * seconds, and it either seeks there or, close to the end, may start the next track instead.
 */
package com.solrovia.playfi.widget;

import android.widget.SeekBar;

import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.PlayerControl;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final AbstractNowPlayingFragment owner;

    ProgressSeekListener(AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.onSeekProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.timeDisplayPaused = true;
        owner.isSeekAllowed(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(!owner.disableSeekBar(seekBar)) {
            int value = seekBar.getProgress();

            int maxVolume = owner.playerManager.getState(owner.getZone());
            // Progress is treated as a percentage of the value from getState, and the result is
            // used as seconds. Example: progress 50 with 240 gives a seek to 120; progress 97
            // gives 232, which is above 230 and takes the next-track branch.
            int volume = (int) ((value * .01) * (maxVolume));
            if (volume > maxVolume - 10) {
                PlayerControl playerControl = owner.playFiPreferences.getMusicServiceCapability(
                        owner.getAudioSource(), false);

                Object object = owner.playerManager
                        .dispatchCommand(391802,
                                new Object[]{
                                        "YOUR_SDK_KEY",
                                        owner.playFiPreferences.getCurrentZone(), true});
                boolean defaultUsed = object instanceof DefaultPlayer;

                // The next-track task starts only when the service capability exists, reports
                // session support, and the dispatched command returned a DefaultPlayer. Otherwise
                // releasing near the end does nothing.
                if (playerControl != null && playerControl.isSessionSupported(null) && defaultUsed) {
                    owner.startNextTrackTask();
                }
            } else {
                owner.playerManager.seekToSeconds(volume, owner.getZone());
            }
        }

        // Runs on every release, including when the bar was disabled, so the time display always
        // resumes.
        owner.timeDisplayPaused = false;
    }
}
