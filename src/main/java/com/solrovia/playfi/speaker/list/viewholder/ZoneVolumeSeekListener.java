/*
 * Throttles one zone's volume changes during a drag. It sends at most one level per 300 ms through
 * the ZoneController and defers the latest through DelayedVolumeRunnable, which reads this
 * listener's progress field. Changes count only while the owner's touching flag is set and the row
 * was bound as enabled. On release it snaps levels 1 to 3 down to 0, sends the final level even
 * for rows bound as disabled, and then clears touching.
 */
package com.solrovia.playfi.speaker.list.viewholder;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;

/**< Seekbar listener used for controlling the volume of a single zone */
class ZoneVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeViewHolder owner;
    final boolean enabled;
    final DeviceGroup zone;
    int progress;
    long lastSentTime;
    final ZoneController controller;
    final Handler handler;
    final Runnable pendingSend;

    ZoneVolumeSeekListener(VolumeViewHolder owner, ZoneController controller, DeviceGroup zone, boolean enabled) {
        this.owner = owner;
        this.controller = controller;
        this.zone = zone;
        this.enabled = enabled;
        pendingSend = new DelayedVolumeRunnable(this);
        handler = new Handler();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.touching && enabled) {
            this.progress = progress;

            // send at most one update every 300 ms, otherwise defer the latest one
            final long currentTimeMillis = System.currentTimeMillis();
            // Cancelling first keeps at most one deferred send queued, always with the newest
            // progress. The first change only stamps the time.
            handler.removeCallbacks(pendingSend);

            if (lastSentTime == 0) {
                lastSentTime = currentTimeMillis;
            } else if (currentTimeMillis - lastSentTime > 300) {
                lastSentTime = currentTimeMillis;
                if (controller != null) {
                    controller.setVolume(zone, progress);
                }
            } else {
                handler.postDelayed(pendingSend, 300);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.touching = true;
        progress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int zeroThreshold = 4;
        int newProgress = seekBar.getProgress();

        // snap very low levels to zero
        if (newProgress < zeroThreshold && newProgress > 0) {
            // Example: a release at 3 sends 0, while a release at 4 sends 4.
            seekBar.setProgress(0);
        }

        newProgress = seekBar.getProgress();

        if (controller != null) {
            controller.setVolume(zone, newProgress);
        }

        owner.touching = false;

        // A plain SeekBar fails this cast; the exception is swallowed, so the release still
        // completes.
        try {
            ((PlayFiSeekBar) seekBar).onStopTrackingTouch();
        } catch (Exception ignore) {}
    }
}
