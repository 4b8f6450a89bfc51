/*
 * Debounced play/pause toggle for a device group. While the module is not locked remotely, it
 * reads the remote session's playback state and sends the opposite command through the zone
 * controller. It also sets the button's selected state and records the action as an analytic.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.views.DebouncedClickListener;

class PlayPauseClickListener extends DebouncedClickListener {
    final SessionModule module;
    final DeviceGroup item;
    final ImageButton playPauseButton;

    PlayPauseClickListener(SessionModule module, DeviceGroup group, ImageButton button) {
        this.module = module;
        this.item = group;
        this.playPauseButton = button;
    }

    @Override
    public void onDebouncedClick(View v) {
        if (module.isNotLockedRemotely()) {
            PlayFiSession.PlaybackState state = module.remoteSession.getPlaybackState();


            // PAUSED and NOT_PLAYING both send play and PLAYING sends pause; any other state only
            // shows a toast.
            switch (state) {
                case PAUSED:
                case NOT_PLAYING:
                    module.transitionActive = false;
                    module.zoneController.sendPlay(item);
                    // The button is set right away, without waiting for confirmation: unselected
                    // after play is sent, selected after pause is sent.
                    playPauseButton.setSelected(false);
                    module.sendRemoteSessionAnalytic("play");
                    break;
                case PLAYING:
                    module.transitionActive = false;
                    module.zoneController.sendPause(item);
                    playPauseButton.setSelected(true);
                    module.sendRemoteSessionAnalytic("pause");
                    break;
                default:
                    Toast.makeText(module.context, "Play state not known", Toast.LENGTH_SHORT).show();
                    break;
            }
        } // end not locked remotely
    }
}
