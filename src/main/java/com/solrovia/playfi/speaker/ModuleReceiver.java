/*
 * Receives module broadcasts for a ModuleFragment and turns each known action into calls on it.
 * While the fragment's resumed flag is false, each incoming intent is appended to its
 * pendingIntents list and nothing else happens. Once the fragment is resumed, the action string
 * selects one case. Actions that match no case are ignored.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;

/**
 * Broadcast receiver for module broadcasts meant for {@link ModuleFragment}
 */
class ModuleReceiver extends BroadcastReceiver {
    final ModuleFragment moduleFragment;

    /**
     * Creates a new instance.
     *
     * @param moduleFragment The {@link ModuleFragment} that receives the broadcasts
     */
    ModuleReceiver(ModuleFragment moduleFragment) {
        this.moduleFragment = moduleFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents are queued without looking at their action, so ones that no case handles are
        // queued too.
        if (!moduleFragment.resumed) {
            moduleFragment.pendingIntents.add(intent);
            return;
        }

        String name = intent.getAction();
        switch(name){
            case "com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action":
                Logger.debug("ModularUI", "Received REMOVE_CONNECT_SPEAKER_SCREEN_INTENT_ACTION");
                // Runs only when the zone manager is initialized and a line-in session exists;
                // otherwise checkLineInModule keeps its old value. Inside, the flag becomes true
                // exactly when removeStaleZoneModules returns false.
                if (moduleFragment.zoneManager.isInitialized() && moduleFragment.hasLineInSession()) {
                    boolean removed = moduleFragment.removeStaleZoneModules();
                    moduleFragment.checkLineInModule = !removed;
                }
                break;
            case "com.solrovia.playfi.speaker.add_zone_module_intent_action":
                // If a zone module already exists, nothing else in this case runs and no extra is
                // read.
                boolean existFlag = moduleFragment.zoneModuleExists();
                if (!existFlag) {
                    boolean addZoneModuleIfRemoteExists = intent.getBooleanExtra("com.solrovia.playfi.speaker.add_zone_module_if_remote_exists_intent_extra", false);
                    Logger.debug("ModularUI", "ADD_ZONE_MODULE_INTENT_ACTION - addZoneModuleIfRemoteExists - " + addZoneModuleIfRemoteExists);
                    // Example: the extra is false and a non-volume remote session exists, so
                    // addZone is false and nothing is added. With the extra true, a zone is added
                    // or the max dialog shows, whatever remote sessions exist.
                    boolean addZone = addZoneModuleIfRemoteExists || !moduleFragment.hasNonVolumeRemoteSession();
                    Logger.debug("ModularUI", "ADD_ZONE_MODULE_INTENT_ACTION - addZone - " + addZone);
                    if (addZone) {
                        moduleFragment.addZoneOrShowMaxDialog();
                    }
                }
                break;
            case "com.solrovia.playfi.preset.start_preset_playback_service": {
                // Each extra is read by key and cast. A missing extra gives null, or false for the
                // boolean, and the values go to startPresetPlayback as read.
                final PresetPlaybackCallback callback = (PresetPlaybackCallback) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback");
                final ArrayList<DeviceGroup> preFetchedDeviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list");
                final DeviceGroup preFetchedPrimaryDeviceGroup = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device");
                final ZoneId preFetchedZone = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone");
                final PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset");
                // replacePrimary is read from the extra whose key ends in unpair.
                final boolean replacePrimary = intent.getBooleanExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", false);
                moduleFragment.startPresetPlayback(callback, preFetchedDeviceList, preFetchedPrimaryDeviceGroup, preFetchedZone, preset, replacePrimary);
                break;
            }
            // The three login-dialog actions drive the transfer task: shown pauses it, cancelled
            // cancels it and shows the failure dialog, and complete resumes it.
            case "com.solrovia.playfi.pandora_caprica_service_login_dialog_shown":
                moduleFragment.pauseTransferTask();
                break;
            case "com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled":
                moduleFragment.cancelTransferTask();
                moduleFragment.showTransferFailedDialog();
                break;
            case "com.solrovia.playfi.pandora_caprica_service_login_dialog_complete":
                moduleFragment.resumeTransferTask();
                break;
            case "com.solrovia.playfi.sling_succes_scroll_to_bottom":
                moduleFragment.scrollToBottom();
                break;
            // Expanding the zone volume panel pauses the modules, and collapsing it resumes them.
            case "com.solrovia.playfi.extra.zone_volume_panel_expanded":
                moduleFragment.pauseModules();
                break;
            case "com.solrovia.playfi.extra.zone_volume_panel_collapsed":
                moduleFragment.resumeModules();
                break;
        }
    }
}
