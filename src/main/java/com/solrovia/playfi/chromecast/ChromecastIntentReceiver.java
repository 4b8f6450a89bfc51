/*
 * Routes the Chromecast activity's local broadcasts. While the activity is not resumed, each
 * intent is appended to its pendingIntents for replay in onResume. Otherwise the action either
 * opens the speaker-select screen for the device group in the extra, or returns to the main menu
 * with the Alexa launch extra.
 */
package com.solrovia.playfi.chromecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class ChromecastIntentReceiver extends BroadcastReceiver {

    final ChromecastActivity activity;

    ChromecastIntentReceiver(final ChromecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!activity.isResumed) {

            // The activity isn't resumed, postpone intent processing until resume.
            activity.pendingIntents.add(intent);

        } else {
            // Any action other than these two is dropped without effect.
            switch (intent.getAction()) {
                case "com.solrovia.playfi.chromecast.launch_chromecast_select_action":
                    DeviceGroup device = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.chromecast.intent_extra_playfi_device");
                    activity.showSpeakerSelectFragment(device);
                    break;
                case "com.solrovia.playfi.chromecast.launch_alexa_activity":
                    activity.launchAlexaActivity();
                    break;
            }
        }
    }
}
