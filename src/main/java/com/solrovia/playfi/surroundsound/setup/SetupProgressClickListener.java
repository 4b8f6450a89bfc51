/*
 * On click, removes the host's refresh runnable from the header image and broadcasts a request for
 * the setup progress screen. The intent carries the assigned device and distance for each
 * supported speaker type, plus the setup type, whether a rear device exists and the rear device
 * count.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.surroundsound.SpeakerType;

import java.io.Serializable;

/**
 * Broadcasts the request to show the setup progress fragment with the assigned devices
 */
class SetupProgressClickListener implements View.OnClickListener {

    final RearChannelSetupFragment host;

    SetupProgressClickListener(RearChannelSetupFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Disable updates to the view
        host.headerImage.removeCallbacks(host.refreshRunnable);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.setup_progress_fragment");
        // Extras are keyed per speaker type through deviceArgKeys and distanceArgKeys, so the
        // receiver must look them up with the same maps.
        for (SpeakerType type : host.supportedTypes) {
            intent.putExtra(RearChannelSetupFragment.deviceArgKeys.get(type), (Serializable) host.assignedDevices.get(type));
            intent.putExtra(RearChannelSetupFragment.distanceArgKeys.get(type), host.assignedDistances.get(type));
        }
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", host.getSetupType());
        intent.putExtra("RearReceiverDevice", host.hasRearDevice());
        intent.putExtra("RearDeviceCount", host.getRearDeviceCount());

        host.getBroadcastManager().sendBroadcast(intent);
    }

}
