/*
 * Handles Next on the distance screen in two passes, chosen by owner.rearProceedToSetupPreview. On
 * the first pass it asks for a second distance screen, marks that screen to go on to the preview,
 * and seeds it with the first value followed by a dollar sign. On the second pass it pops back to
 * SurroundSoundRearSetupFragment with the combined distance string.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.surroundsound.SpeakerType;

class SetupNextClickListener implements View.OnClickListener {

    final RearChannelDistanceSelectionFragment owner;

    SetupNextClickListener(RearChannelDistanceSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent();
        if (owner.rearProceedToSetupPreview) {
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundRearSetupFragment");

            // Pass the distances to the setup preview
            String result = "";
            // Example: the second screen holds owner.distance "8$" and distanceValue 10, which
            // gives "8$10"; without a dollar sign only "10" is sent.
            if (owner.distance != null && owner.distance.contains("$")) {
                result += owner.distance + owner.distanceValue;
            } else {
                result += owner.distanceValue;
            }

            intent.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", result);
        } else {
            //Open up a second distance screen
            intent.setAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment");
            intent.putExtra("RearProceedToSetupPreview", true);
            intent.putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", owner.distanceValue + "$");
            intent.putExtra("com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg", "SurroundSoundSelectDistanceFragment1");
            intent.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", owner.deviceType);
            intent.putExtra("com.solrovia.playfi.surround_sound.display_device_type_serializable_arg", SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
        }

        // Device, setup type and device type are added in both branches and go out in one
        // broadcast.
        intent.putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", owner.device);
        intent.putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", owner.setupType);
        intent.putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", owner.deviceType);

        owner.getBroadcastManager().sendBroadcast(intent);
    }
}
