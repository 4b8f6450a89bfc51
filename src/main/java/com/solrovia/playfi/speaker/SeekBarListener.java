/*
 * Throttles volume updates while the user drags a SeekBar. During a drag, a change more than 300
 * ms after the last recorded one sets the volume at once, and a closer one reschedules
 * SeekRunnable to send touchProgress 300 ms later. Releasing always sends the final progress.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MasterVolumeControls owner;
    int touchProgress;
    Runnable pendingSeekRunnable;
    Handler handler;
    long lastSeekTime;

    SeekBarListener(MasterVolumeControls owner) {
        this.owner = owner;
        pendingSeekRunnable = new SeekRunnable(this);
        handler = new Handler();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(owner.active) {
            touchProgress = progress;

            if(!owner.callbacks.isProgressUpdateEnabled()) {
                return;
            }

            long currentTime = System.currentTimeMillis();

            //Remove pending runnables if they exist.
            handler.removeCallbacks(pendingSeekRunnable);

            long deltaSinceLastSeek = currentTime - lastSeekTime;

            // The first change seen by this listener only records the time, sending and scheduling
            // nothing; lastSeekTime is never reset afterwards.
            if (lastSeekTime == 0) {
                lastSeekTime = currentTime;
            } else if (deltaSinceLastSeek > 300) {
                lastSeekTime = currentTime;
                owner.callbacks.setVolume(seekBar.getProgress());
            } else {
                //Send a delayed runnable
                handler.postDelayed(pendingSeekRunnable, 300);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.active = true;

        touchProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.active = false;

        if(seekBar instanceof PlayFiSeekBar) {
            ((PlayFiSeekBar) seekBar).onStopTrackingTouch();
        }

        owner.callbacks.setVolume(seekBar.getProgress());
    }
}
