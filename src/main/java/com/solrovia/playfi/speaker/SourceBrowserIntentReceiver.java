/*
 * Receives source-browser broadcasts for the activity it holds. While the activity is not resumed,
 * each intent is queued unprocessed in its pendingIntents. Otherwise the action string chooses
 * between launching a music service and opening the line-in editor, and any other action is
 * ignored.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.speaker.util.MenuEntry;

import java.util.ArrayList;

class SourceBrowserIntentReceiver extends BroadcastReceiver {

    final SourceBrowserActivity activity;

    SourceBrowserIntentReceiver(SourceBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isResumed is checked on every broadcast; queued intents are only stored here, not
        // processed.
        if (!activity.isResumed) {
            activity.pendingIntents.add(intent);
        } else {
            // Process intent
            final String action = intent.getAction();
            // A switch on a String calls hashCode on it, so a broadcast without an action throws
            // NullPointerException here.
            switch(action) {
                case "com.solrovia.playfi.speaker.source.action.launch_music_service_activity":
                    // The music service entry comes from the broadcast, while the primary device
                    // and the fallback device list come from the activity's own launch intent.
                    MenuEntry musicService  = (MenuEntry) intent.getSerializableExtra("com.solrovia.playfi.speaker.source.extra.launch_music_service_activity");

                    // The device list held by the activity takes precedence over the one in its launch intent
                    final DeviceGroup primaryDevice = (DeviceGroup) activity.getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
                    final ArrayList<DeviceGroup> intentDeviceList = (ArrayList<DeviceGroup>) activity.getIntent().getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
                        // Defaults to false when the broadcast carries no pop extra.
                        final boolean pop = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
                    // Without a music service entry nothing is launched; only an error is logged.
                    if(musicService != null) {
                        activity.launchMusicService(musicService, primaryDevice, (activity.deviceList != null) ? activity.deviceList : intentDeviceList, pop);
                    } else {
                        Logger.error(SourceBrowserActivity.TAG, "LAUNCH_MUSIC_SERVICE_ACTIVITY_INTENT_ACTION - musicService was NULL!");
                    }
                    break;

                case "com.solrovia.playfi.speaker.source.action.line_in_edit_activity":
                    // The session is passed on as read, so it is null when the extra is absent.
                    final PlayFiSession lineInSession = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.session_extra");
                    activity.openLineInActivity(lineInSession);
                    break;

                default:
                    break;
            }
        }
    }
}
