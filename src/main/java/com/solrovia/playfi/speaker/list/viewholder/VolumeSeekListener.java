/*
 * Throttles master volume updates while the user drags the seekbar. During a drag on a paired zone
 * it sends at most one level per 300 ms to the owner's VolumeController and defers the latest
 * value through SeekBarSyncRunnable. On release it always sends the final progress. The tracking
 * flag limits all of this to user drags, so progress set by code is ignored.
 */
package com.solrovia.playfi.speaker.list.viewholder;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;

/**
 * Primary volume adjustment listener used for master volume controls
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeViewHolder owner;
    final Handler handler;
    final Runnable pendingSend;

    /**
     * Zero only before the first change; after that, the 300 ms window counts from the last
     * immediate send, even across drags.
     */
    long lastSentTime;
    int pendingProgress;
    private boolean tracking;

    VolumeSeekListener(VolumeViewHolder owner) {
        this.owner = owner;
        this.pendingSend = new SeekBarSyncRunnable(this);
        this.handler = new Handler();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (tracking) {
            pendingProgress = progress;

            // Intermediate updates are sent only while the zone is paired. Otherwise only the
            // release sends.
            if (owner.volumeController.isZonePaired()) {
                // send at most one update every 300 ms, otherwise defer the latest one
                final long currentTimeMillis = System.currentTimeMillis();
                // Removing the deferred send first leaves at most one queued, carrying the newest
                // pendingProgress. Example: changes at 0, 100 and 450 ms first stamp the time,
                // then queue a send, then send directly and drop the queued one.
                handler.removeCallbacks(pendingSend);
                if (lastSentTime == 0) {
                    lastSentTime = currentTimeMillis;
                } else if (currentTimeMillis - lastSentTime > 300) {
                    lastSentTime = currentTimeMillis;
                    owner.volumeController.setVolume(seekBar.getProgress());
                } else {
                    handler.postDelayed(pendingSend, 300);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        tracking = true;
        pendingProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        tracking = false;

        if (seekBar instanceof PlayFiSeekBar) {
            ((PlayFiSeekBar) seekBar).onStopTrackingTouch();
        }

        // The release always sends, so the final level reaches the controller even when the zone
        // is unpaired.
        owner.volumeController.setVolume(seekBar.getProgress());
    }
}
