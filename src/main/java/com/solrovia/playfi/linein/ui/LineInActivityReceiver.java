/*
 * Routes broadcasts to LineInActivity by their action string. While activity.resumed is true, each
 * recognized action is handled at once; otherwise the intent is added to activity.pendingIntents.
 * Setup and edit actions unpack session, source input, mode and output-device extras and pass them
 * to the activity's progress-fragment methods. Other actions hide the blur view, show a warning,
 * pop the back stack to a tag, or send follow-up broadcasts and end the activity.
 */
package com.solrovia.playfi.linein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiSession;

import java.util.ArrayList;

/**
 * A {@link BroadcastReceiver} for {@link LineInActivity}.
 */
class LineInActivityReceiver extends BroadcastReceiver {

    /**
     * Shared with the activity: onReceive reads its resumed flag, its pendingIntents list and its
     * broadcastManager, and calls its UI methods directly.
     */
    final LineInActivity activity;

    LineInActivityReceiver(final LineInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the activity is resumed, process the intent.
        if (activity.resumed) {
            // An action with no matching case leaves the switch with no effect, and it is not
            // queued either, because the activity was resumed.
            switch (intent.getAction()) {
                case "com.solrovia.playfi.linein.ui.start_setup":
                    // The extra stored under source_device_extra is read here and passed as the
                    // first argument of showSetupProgressFragment. Any absent extra comes back as
                    // null and is passed on unchanged.
                    DeviceGroup outputDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.source_device_extra");
                    PlayFiSession session = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.session_extra");
                    String sourceInput = intent.getStringExtra("com.solrovia.playfi.linein.ui.source_input_extra");
                    LineInModeEnum lineInMode = (LineInModeEnum) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.mode_extra");
                    ArrayList<PlayFiDeviceWrapper> outputDevices = intent.getParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra");

                    activity.showSetupProgressFragment(outputDevice, session, lineInMode, sourceInput, outputDevices);
                    break;
                case "com.solrovia.playfi.linein.ui.start_edit":
                    // Edit reads the same keys as setup except the source-device extra, which it
                    // neither reads nor passes.
                    PlayFiSession editSession = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.session_extra");
                    String editSourceInput = intent.getStringExtra("com.solrovia.playfi.linein.ui.source_input_extra");
                    LineInModeEnum editMode = (LineInModeEnum) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.mode_extra");
                    ArrayList<PlayFiDeviceWrapper> editOutputDevices = intent.getParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra");

                    activity.showEditProgressFragment(editSession, editMode, editSourceInput, editOutputDevices);
                    break;
                case "com.solrovia.playfi.remove_blur_layer":
                    activity.hideBlurView();
                    break;
                case "com.solrovia.playfi.linein.ui.finish_line_in":
                    // Both broadcasts are sent, with no extras, before finish() is called.
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action");
                    activity.broadcastManager.sendBroadcast(i);

                    Intent i2 = new Intent();
                    i2.setAction("com.solrovia.playfi.close_start_panel");
                    activity.broadcastManager.sendBroadcast(i2);

                    activity.finish();
                    break;
                case "com.solrovia.playfi.stream_from_2_4_ghz_warning":
                    // The speaker name is read under the plain key LineInSourceDevice, not the
                    // package-prefixed keys that the other actions read.
                    String primarySpeakerName = intent.getStringExtra("LineInSourceDevice");
                    activity.showStreamFrom24GhzWarning(primarySpeakerName);
                    break;
                case "com.solrovia.playfi.linein.ui.pop_to_specified_tag":
                    String returnTag = intent.getStringExtra("com.solrovia.playfi.linein.ui.pop_tag_extra");
                    activity.popToTag(returnTag);
                    break;
                case "com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update":
                    // The two transition actions differ only in the boolean flag placed in the
                    // bundle and the message given to finishWithMessage. In both, resetToMainMenu
                    // runs before finishWithMessage.
                    Bundle startUpdateBundle = new Bundle();
                    startUpdateBundle.putBoolean("com.solrovia.playfi.StartUpdate", true);
                    activity.resetToMainMenu(startUpdateBundle);
                    activity.finishWithMessage("LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION");
                    break;
                case "com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update_available":
                    Bundle startUpdateAvailableBundle = new Bundle();
                    startUpdateAvailableBundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
                    activity.resetToMainMenu(startUpdateAvailableBundle);
                    activity.finishWithMessage("LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION");
                    break;
            }
        } else {
            // Otherwise save the intent for the next time the Activity is resumed.
            activity.pendingIntents.add(intent);
        }
    }
}
