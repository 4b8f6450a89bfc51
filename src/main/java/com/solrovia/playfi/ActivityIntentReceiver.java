/*
 * Turns broadcast intents into calls on one MainActivity. Each intent carries an action string,
 * and some carry extras that say what to show or do. If the activity is not resumed, the intent is
 * queued whole in the activity's pendingIntents list and nothing else runs. Once the activity is
 * resumed, a single switch on the action reads any extras under fixed keys, casts them to the
 * expected types and passes them to one or more activity methods. All state lives on the activity:
 * its start panel, add/remove panel, zone volume panel, controller SDK, fragment manager,
 * preferences and local broadcast manager. Actions that are not listed reach the default case and
 * are ignored.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ErrorType;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.ZonePanelController;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for receiving broadcast intents for the MainActivity from child
 * fragments or components.
 */
class ActivityIntentReceiver extends BroadcastReceiver {

    /**
     * The receiver's only state. Every branch reads or calls through this reference, and it is
     * final, so a receiver serves exactly one activity for its whole lifetime.
     */
    final MainActivity activity;

    /**
     * Binds the receiver to the given activity. Nothing else is set up here, so the activity must
     * already have the panels and managers that later branches use.
     */
    ActivityIntentReceiver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Called once for each delivered intent. It either defers the intent or dispatches it by
     * action. Every branch hands its work to the activity, and none of them returns a value or
     * result to the sender.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        /*
         * If the activity is not in a resumed state, save the intent to execute later.
         */
        if (!activity.resumed) {
            // The Intent object itself is queued, extras included, so a later dispatch of it sees
            // the same action and data. This method does nothing more with a deferred intent.
            activity.pendingIntents.add(intent);
            return;
        }

        // The action must be non-null, because a Java switch on a null String throws
        // NullPointerException. Case labels match the whole action string exactly, and a mismatch
        // in any one character falls through to default.
        switch(intent.getAction()) {
            case "com.solrovia.playfi.speaker.module_fragment":
                activity.showModuleFragment();
                break;
            case "com.solrovia.playfi.speaker.music_service_fragment":
                activity.showMusicService();
                break;
            case "com.solrovia.playfi.speaker.action.launch_source_browser":
                // The start panel is collapsed first, on the receiving thread, before the launch
                // work leaves it.
                activity.startPanel.collapseBottomSheet();
                // The launch is handed to a DeferredIntentLauncher, together with this receiver
                // and the original intent, and run on a fresh thread. onReceive returns without
                // waiting for it, and a new thread is started for every such broadcast.
                new Thread(new DeferredIntentLauncher(this, intent)).start();
                break;
            case "com.solrovia.playfi.speaker.action.launch_start_panel":
                // Launch start panel
                activity.checkUpdatesOnResume();
                // The update check is requested before the speaker-list refresh, and both run each
                // time this action arrives.
                activity.sendRefreshSpeakerList();
                break;
            // Chooses between two ways of opening the volume panel. A known zone id selects the
            // zone panel. Without one, the sender's device list and session are used instead.
            case "com.solrovia.playfi.speaker.action.launch_zone_volume_panel": {
                ZoneId currentZone = (ZoneId)intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.current_zone");
                ZonePanelController.FilterMode currentFilterMode = (ZonePanelController.FilterMode)intent.
                        getSerializableExtra("com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_enum");
                // The blur layer is shown before either branch, so it is on screen whichever panel
                // opens.
                activity.showBlurLayer();
                // true if the filter bar is visible, false otherwise.
                boolean filterMode = intent.getBooleanExtra(
                        "com.solrovia.playfi.extra.zone_volume_panel_speaker_filter_visibility", false);

                if (currentZone != null) {
                    // The third argument is true when the visibility extra is set or the filter
                    // mode is ZONE. For example, visibility false with mode ZONE gives true, and
                    // visibility false with mode null gives false. The == test also copes with a
                    // missing filter-mode extra.
                    activity.zoneVolumePanel.showZoneAndFilter(currentZone, currentFilterMode, (filterMode || currentFilterMode == ZonePanelController.FilterMode.ZONE));
                } else {
                    // The device list and session may each be null if the sender left them out.
                    // They are passed on unchecked.
                    List<DeviceGroup> currentZoneDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.speaker.extra.current_zone_devices");
                    PlayFiSession remoteZonePlayFiSession = (PlayFiSession)intent.getSerializableExtra(
                            "com.solrovia.playfi.speaker.extra.remote_zone_playfisession");
                    // The two arms differ only in the last argument, and that argument always
                    // equals filterMode.
                    if(filterMode){
                        activity.showVolumePanelForDevices(currentZoneDevices, remoteZonePlayFiSession, true);
                    }else {
                        activity.showVolumePanelForDevices(currentZoneDevices, remoteZonePlayFiSession, false);
                    }
                }
                break;
            }
            // This action and the next one form a pair that shows or hides the same blur layer.
            // They do nothing else.
            case "com.solrovia.playfi.add_blur_layer":
                activity.showBlurLayer();
                break;
            case "com.solrovia.playfi.remove_blur_layer":
                activity.hideBlurLayer();
                break;
            case "com.solrovia.playfi.on_preset_select_close_start_panel":
            // Both close actions share this body. A new intent with only the refresh action and no
            // extras goes out through the activity's local broadcast manager, and then the start
            // panel collapses.
            case "com.solrovia.playfi.close_start_panel": {
                Intent refreshIntent = new Intent();
                refreshIntent.setAction("com.solrovia.playfi.speaker.refresh_speaker_list");
                activity.localBroadcastManager.sendBroadcast(refreshIntent);
                activity.startPanel.collapseBottomSheet();
                break;
            }
            // Opens the add/remove panel in one of two ways. With a zone id, the panel is shown
            // for that zone. Without one, it enters redistribution using the sender's device list,
            // remote master and session. In both paths the pending switch device is set and the
            // progress lists are filtered before the panel is opened.
            case "com.solrovia.playfi.speaker.action.launch_add_remove_switch_speaker_panel": {
                ZoneId currentZone = (ZoneId)intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.current_zone");

                // The blur goes up before either path, as in the volume-panel action.
                activity.showBlurLayer();

                if (currentZone != null) {
                    // Both progress lists come from the intent and are null when their extra is
                    // absent. Every later use checks for null first.
                    List<DeviceGroup> linkingProgressDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_linking_progress_devices");
                    List<DeviceGroup> unlinkingProgressDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_unlinking_progress_devices");

                    DeviceGroup clmSwitchDevice =
                            ((DeviceGroup) intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_clm_switch_device"));
                    // The pending switch device is set only when the extra is present. Otherwise
                    // the panel keeps whatever pending device it already had.
                    if (clmSwitchDevice != null) {
                        activity.addRemovePanel.setPendingDevice(clmSwitchDevice);
                    }

                    // The zone's current devices come from the controller SDK, not from the
                    // intent. A null result skips the filtering, and both progress lists then go
                    // to the panel unchanged.
                    List<DeviceGroup> currentZoneDevices = activity.controllerSdk2.getZoneDevices(currentZone);
                    if (currentZoneDevices != null) {
                        /*
                         * Devices already in the zone are dropped from the progress lists.
                         */
                        for (DeviceGroup currentDevice : currentZoneDevices) {
                            if (linkingProgressDevices != null) {
                                // List.remove(Object) removes the first element equal to the
                                // device. For example, linking [A, B] and zone devices [A] leave
                                // [B]. A device listed twice keeps one copy.
                                linkingProgressDevices.remove(currentDevice);
                            }
                            if (unlinkingProgressDevices != null) {
                                unlinkingProgressDevices.remove(currentDevice);
                            }
                        }
                    }

                    // Only a non-empty remainder is handed to the panel. The list is emptied right
                    // after the call.
                    if (linkingProgressDevices != null && linkingProgressDevices.size() > 0) {
                        activity.addRemovePanel.addLinkedDevices(linkingProgressDevices);
                        linkingProgressDevices.clear();
                    }

                    if (unlinkingProgressDevices != null && unlinkingProgressDevices.size() > 0) {
                        activity.addRemovePanel.addUnlinkingProgressDevices(unlinkingProgressDevices);
                        unlinkingProgressDevices.clear();
                    }

                    // The zone is shown last, after the pending device and both progress lists
                    // have been handed to the panel.
                    activity.addRemovePanel.showForZone(currentZone);

                } else {
                    // Redistribution path. The zone devices, remote master and session are all
                    // read from extras, and each may be null.
                    List<DeviceGroup> currentZoneDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.speaker.extra.current_zone_devices");
                    DeviceGroup remoteZoneMaster = (DeviceGroup) intent.getSerializableExtra(
                            "com.solrovia.playfi.speaker.extra.remote_zone");
                    PlayFiSession remoteZonePlayFiSession = (PlayFiSession)intent.getSerializableExtra(
                            "com.solrovia.playfi.speaker.extra.remote_zone_playfisession");

                    // Stays false when there is no session. It becomes true only when the session
                    // type is PLAYFI_REMOTE_VOLUME_SESSION.
                    boolean isREMOTEZone = false;
                    if (remoteZonePlayFiSession != null) {
                        isREMOTEZone = remoteZonePlayFiSession.getSessionType() == SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
                    }

                    DeviceGroup clmSwitchDevice =
                            ((DeviceGroup) intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_clm_switch_device"));
                    List<DeviceGroup> linkingProgressDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_linking_progress_devices");
                    List<DeviceGroup> unlinkingProgressDevices =
                            (List<DeviceGroup>)intent.getSerializableExtra(
                                    "com.solrovia.playfi.add_remove_panel_unlinking_progress_devices");

                    if (clmSwitchDevice != null) {
                        activity.addRemovePanel.setPendingDevice(clmSwitchDevice);
                    }

                    // Filtering here uses the session's sorted devices. With no session, both
                    // progress lists reach the panel unfiltered.
                    if (remoteZonePlayFiSession != null) {
                        /*
                         * Devices already in the session are dropped from the progress lists.
                         */
                        for (DeviceGroup currentDevice : remoteZonePlayFiSession.getSortedDevices()) {
                            if (linkingProgressDevices != null) {
                                linkingProgressDevices.remove(currentDevice);
                            }
                            if (unlinkingProgressDevices != null) {
                                unlinkingProgressDevices.remove(currentDevice);
                            }
                        }
                    }

                    if (linkingProgressDevices != null && linkingProgressDevices.size() > 0) {
                        activity.addRemovePanel.addLinkedDevices(linkingProgressDevices);
                        linkingProgressDevices.clear();
                    }

                    if (unlinkingProgressDevices != null && unlinkingProgressDevices.size() > 0) {
                        activity.addRemovePanel.addUnlinkingProgressDevices(unlinkingProgressDevices);
                        unlinkingProgressDevices.clear();
                    }

                    // Called even when the session, device list or master is null. Those values go
                    // in as they are, together with the remote flag worked out above.
                    activity.addRemovePanel.enterRedistributionZone(remoteZonePlayFiSession, currentZoneDevices,
                            remoteZoneMaster, isREMOTEZone);

                }
                break;
            }
            case "com.solrovia.playfi.surround_sound.list_fragment": {
                // A missing UpdateEntry extra counts as false.
                boolean updateEntry = intent.getBooleanExtra("UpdateEntry", false);
                activity.showSurroundSoundList(updateEntry);
                break;
            }
            case "com.solrovia.playfi.surround_sound.rename_fragment": {
                // The extra is cast to SpeakerSetupConfig before the label is checked, so a value
                // of another type throws ClassCastException. A null value or a null group label
                // skips the screen without any log.
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg");
                if (obj != null && ((SpeakerSetupConfig) obj).getGroupLabel() != null) {
                    SpeakerSetupConfig speakerSetupConfig = (SpeakerSetupConfig)obj;
                    activity.showSurroundSoundRename(speakerSetupConfig);
                }
                break;
            }
            case "com.solrovia.playfi.surround_sound.setup_fragment":
                activity.showSurroundSoundSetup();
                break;
            case "com.solrovia.playfi.surround_sound.speaker_setup_fragment":
                activity.showSurroundSoundSpeakerSetup();
                break;
            case "com.solrovia.playfi.surround_sound.receiver_setup_fragment":
                activity.showSurroundSoundReceiverSetup();
                break;
            case "com.solrovia.playfi.surround_sound.two_rear_setup_fragment":
                activity.showSurroundSoundRearSetup();
                break;
            case "com.solrovia.playfi.surround_sound.one_rear_setup_fragment": {
                // With no extras, this reads as not a receiver device and a rear count of 0.
                boolean isRearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                int rearDeviceCount = intent.getIntExtra("RearDeviceCount", 0);
                activity.showSurroundSoundRearDeviceSetup(isRearReceiverDevice, rearDeviceCount);
                break;
            }
            // Every extra here is optional and passed through as it is, including nulls.
            case "com.solrovia.playfi.surround_sound.select_speaker_setup_fragment": {
                SpeakerType deviceType = (SpeakerType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.device_type_serializable_arg");
                SetupType setupType = (SetupType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                DeviceGroup frontPlayFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.front_device_serializable_arg");
                DeviceGroup leftPlayFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.left_device_serializable_arg");
                DeviceGroup rightPlayFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.right_device_serializable_arg");
                DeviceGroup rearPlayFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.rear_device_serializable_arg");
                String distanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
                boolean isRearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                int rearDeviceCount = intent.getIntExtra("RearDeviceCount", 0);

                // The argument order differs from the read order. The receiver flag comes before
                // the distance string, and the rear count comes last.
                activity.showSurroundSoundSelectSpeaker(deviceType, setupType, frontPlayFiDevice, leftPlayFiDevice,
                        rightPlayFiDevice, rearPlayFiDevice, isRearReceiverDevice, distanceString, rearDeviceCount);
                break;
            }
            case "com.solrovia.playfi.surround_sound.select_distance_setup_fragment": {
                DeviceGroup playFiDeviceGroup = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.device_serializable_arg");
                String distanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
                SpeakerType deviceType = (SpeakerType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.device_type_serializable_arg");
                SpeakerType displayDeviceType = (SpeakerType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.display_device_type_serializable_arg");
                SetupType setupType = (SetupType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                // A missing RearProceedToSetupPreview extra counts as false. The fragment tag may
                // be null.
                boolean proceedToSetupPreview = intent.getBooleanExtra("RearProceedToSetupPreview", false);
                String distanceFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg");

                activity.showSurroundSoundSelectDistance(playFiDeviceGroup, deviceType, displayDeviceType, setupType, distanceString, proceedToSetupPreview, distanceFragmentTag);
                break;
            }
            case "com.solrovia.playfi.surround_sound.check_left_speaker_fragment": {
                // The launch intent travels as a Parcelable Intent nested inside this intent, and
                // it is passed along unopened.
                Intent launchIntent = intent.getParcelableExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg");
                DeviceGroup playFiDeviceGroup = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.device_serializable_arg");
                activity.showSurroundSoundCheckLeftSpeaker(launchIntent, playFiDeviceGroup);
                break;
            }
            case "com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment":
                activity.showSurroundSoundSwitchLeftRight();
                break;
            // Gathers the four device slots and their four distance strings. Any of them may be
            // null, for example in a setup type that does not use every slot.
            case "com.solrovia.playfi.surround_sound.setup_progress_fragment": {
                DeviceGroup frontDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.front_device_serializable_arg");
                DeviceGroup leftDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.left_device_serializable_arg");
                DeviceGroup rightDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.right_device_serializable_arg");
                DeviceGroup rearDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.rear_device_serializable_arg");
                String frontDistanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.front_distance_string_arg");
                String leftDistanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.left_distance_string_arg");
                String rightDistanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.right_distance_string_arg");
                String rearDistanceString = intent.getStringExtra("com.solrovia.playfi.surround_sound.rear_distance_string_arg");
                SetupType setupType = (SetupType) intent.getSerializableExtra(
                        "com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                boolean isRearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                int rearDeviceCount = intent.getIntExtra("RearDeviceCount", 0);

                activity.showSurroundSoundSetupProgress(setupType, frontDevice, leftDevice, rightDevice, rearDevice,
                        frontDistanceString, leftDistanceString, rightDistanceString, rearDistanceString,
                        isRearReceiverDevice, rearDeviceCount);
                break;
            }
            case "com.solrovia.playfi.surround_sound.edit_intro_fragment": {
                // Same guard as the rename action. The screen opens only for a non-null config
                // with a non-null group label.
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                if (obj != null && ((SpeakerSetupConfig) obj).getGroupLabel() != null) {
                    SpeakerSetupConfig speakerSetupConfig = (SpeakerSetupConfig)obj;
                    activity.showSurroundSoundEditIntro(speakerSetupConfig);
                }
                break;
            }
            case "com.solrovia.playfi.surround_sound.edit_level_fragment": {
                // Same config guard as the edit-intro action.
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                if (obj != null && ((SpeakerSetupConfig) obj).getGroupLabel() != null) {
                    SpeakerSetupConfig speakerSetupConfig = (SpeakerSetupConfig)obj;
                    activity.showSurroundSoundEditLevel(speakerSetupConfig);
                }
                break;
            }
            case "com.solrovia.playfi.surround_sound.edit_distance_fragment": {
                // Same config guard as the edit-intro action.
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                if (obj != null && ((SpeakerSetupConfig) obj).getGroupLabel() != null) {
                    SpeakerSetupConfig speakerSetupConfig = (SpeakerSetupConfig)obj;
                    activity.showSurroundSoundEditDistance(speakerSetupConfig);
                }
                break;
            }
            case "com.solrovia.playfi.surround_sound.delete_fragment": {
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                // UpdateEntry is read before the guard, but it is used only when the config passes
                // the guard.
                boolean updateEntry = intent.getBooleanExtra("UpdateEntry", false);
                if (obj != null && ((SpeakerSetupConfig) obj).getGroupLabel() != null) {
                    SpeakerSetupConfig speakerSetupConfig = (SpeakerSetupConfig)obj;
                    activity.showSurroundSoundDelete(speakerSetupConfig, updateEntry);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.ui.update.update_available_fragment":
                activity.showUpdateAvailable();
                break;
            case "com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment":
                // The start panel is collapsed only when its sheet state is 3. In every other
                // state it is left as it is.
                if (activity.startPanel.getSheetState() == 3) {
                    activity.startPanel.collapseBottomSheet();
                }
                // With more than one back stack entry, the stack is popped back to the
                // ModuleFragment tag before the update screen is added. With one entry or none,
                // nothing is popped.
                if (activity.fragmentManager.getBackStackEntryCount() > 1) {
                    activity.popToFragment("ModuleFragment");
                }
                activity.showUpdatePlayFiDeviceSoftware();
                break;
            case "com.solrovia.playfi.speaker.playfi_groups_fragment":
                activity.showPlayFiGroups();
                break;
            case "com.solrovia.playfi.speaker.playfi_group_name_fragment": {
                // The group may be null when the sender omits it. It is passed on unchecked.
                DeviceGroup2 playFiGroup = (DeviceGroup2) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg");
                activity.showPlayFiGroupName(playFiGroup);
                break;
            }
            case "com.solrovia.playfi.speaker.playfi_group_select_device_fragment": {
                // Both the name and the group are optional and are forwarded as they are.
                String groupName = intent.getStringExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg");
                DeviceGroup2 playFiGroup = (DeviceGroup2) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg");
                activity.showPlayFiGroupSelectDevice(groupName, playFiGroup);
                break;
            }
            case "com.solrovia.playfi.preset.ui.recent_fragment":
                activity.showRecentFragment();
                break;
            case "com.solrovia.playfi.preset.ui.preset_fragment":
                activity.showPresetFragment();
                break;
            case "com.solrovia.playfi.preset.ui.preset_settings_fragment":
                // The whole intent is handed over, so the activity reads the preset-settings
                // extras itself.
                activity.launchPresetSettings(intent);
                break;
            case "com.solrovia.playfi.preset.ui.hardware_preset_select_fragment": {
                DeviceGroup playFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                // -1 is what the activity receives when the sender gave no device index.
                int deviceIndex = intent.getIntExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
                boolean sendMode = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                // Read through getExtras(), which returns null for an intent with no extras
                // bundle. This branch relies on the bundle being there.
                ArrayList hardwarePresetDataList = (ArrayList) intent.getExtras()
                        .getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list");
                // Only the device is required. Without it the screen is skipped, while the preset,
                // tag and list may still be null.
                if (playFiDevice != null) {
                    activity.showHardwarePresetSelect(playFiDevice, preset, returnFragmentTag, deviceIndex, sendMode,
                            hardwarePresetDataList);
                }
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment": {
                DeviceGroup playFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                // The color index defaults to 0 when absent. The device index in the plain select
                // action defaults to -1 instead.
                int colorIndex = intent.getIntExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", 0);
                boolean sendMode = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                if (playFiDevice != null) {
                    activity.showHardwarePresetStereoSelect(playFiDevice, preset, returnFragmentTag, colorIndex,
                            sendMode);
                }
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment": {
                DeviceGroup playFiDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                int deviceIndex = intent.getIntExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
                // Requires the device. The preset data, return tag and index (default -1) may be
                // missing.
                if (playFiDevice != null) {
                    activity.showHardwarePresetSetting(playFiDevice, hardwarePresetData, returnFragmentTag, deviceIndex);
                }
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_settings_repeat_mode_dialog_fragment": {
                // The identifier defaults to 0L when absent. The repeat mode, preset data and
                // listener are passed through even when null.
                long identifier = intent.getLongExtra(
                        "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", 0L);
                RepeatMode repeatMode = (RepeatMode) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                // The change listener arrives as a Serializable extra, so whatever object the
                // activity receives is the one read out of the intent.
                PresetChangeListener presetChangeListener = (PresetChangeListener) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showRepeatModeDialog(identifier, repeatMode, hardwarePresetData, presetChangeListener);
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_settings_single_speaker_fragment": {
                // The preset may be null and is passed on unchecked.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                activity.showSettingsSingleSpeaker(preset);
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_settings_speakers_fragment": {
                // The preset, preset data and listener are all optional here and are forwarded as
                // they are.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                PresetChangeListener presetChangeListener = (PresetChangeListener) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showSettingsSpeakers(preset, hardwarePresetData, presetChangeListener);
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_settings_volume_override_dialog_fragment": {
                // Same three extras as the speakers screen, sent on to the volume override dialog
                // instead.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                PresetChangeListener presetChangeListener = (PresetChangeListener) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showVolumeOverrideDialog(preset, hardwarePresetData, presetChangeListener);
                break;
            }
            case "com.solrovia.playfi.preset.migration.preset_migration_fragment":
                activity.popPresetMigration();
                break;
            case "com.solrovia.playfi.preset.preset_playback_notification_service_complete": {
                FileCheckError playbackError = (FileCheckError) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.preset_playback_notification_service_error_enum");
                ZoneId playbackZone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.preset_playback_notification_service_zone");
                // The sling flag is read from the extras bundle with a default of false.
                // getExtras() is dereferenced directly, so the intent must carry extras.
                boolean sling = intent.getExtras()
                        .getBoolean("com.solrovia.playfi.preset.preset_playback_notification_service_sling", false);
                // The error and zone are logged before the result is passed on. String.format
                // prints the text null for a missing value.
                Logger.debug("ModularUI",
                        String.format(Locale.getDefault(), "mPresetPlaybackReceiver received %s on %s",
                                playbackError, playbackZone));
                // The error, zone and sling flag go to the activity unchanged, nulls included.
                activity.onPresetPlaybackResult(playbackError, playbackZone, sling);
                break;
            }
            case "com.solrovia.playfi.speaker.spotify_activity":
                // A missing extra means false, which selects the non-groups launch.
                boolean isSportifyGroups = intent.getBooleanExtra(
                        "com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean",
                                false);
                activity.launchSpotify(isSportifyGroups);
                break;
            case "com.solrovia.playfi.speaker.line_in_setup_activity":
            // Both line-in actions share this body. The whole extras bundle is forwarded, and
            // getExtras() gives null when the intent carries none.
            case "com.solrovia.playfi.speaker.line_in_activity":
                Bundle lineInBundle = intent.getExtras();
                activity.launchLineInWithBundle(lineInBundle);
                break;
            case "com.solrovia.playfi.speaker.line_in_edit_activity": {
                PlayFiSession session = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.session_extra");
                activity.launchLineIn(session);
                break;
            }
            case "com.solrovia.playfi.speaker.rename_activity":
                // The ternary yields exactly what getExtras() returns, either the bundle or null.
                Bundle bundle = (intent.getExtras() != null ?
                        intent.getExtras() : null);
                // The device is null when there is no bundle or no DeviceToSetup entry.
                // startRenameFlow is called in either case.
                DeviceGroup deviceGroup = (bundle != null ?
                        (DeviceGroup) bundle.getSerializable("DeviceToSetup") :
                        null);
                activity.startRenameFlow(deviceGroup);
                break;
            case "com.solrovia.playfi.speaker.stereo_setup_activity":
                activity.launchStereoSetup();
                break;
            case "com.solrovia.playfi.speaker.settings_activity": {
                // The launchedFromDriver flag is cleared before the start panel collapses and
                // settings are requested.
                activity.launchedFromDriver = false;
                activity.startPanel.collapseBottomSheet();
                activity.showSettingsWhenReady();
                break;
            }
            case "com.solrovia.playfi.speaker.partner_service": {
                Brand brand = (Brand) intent.getSerializableExtra("com.solrovia.playfi.speaker.partner_service_extra");
                // A missing or null brand skips the website without any log.
                if (brand != null) {
                    activity.openPartnerWebsite(brand);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.action.launch_music_service_activity":
                // Only the music service entry is required. The primary device, now-playing device
                // and session list may be null, and showNowPlaying defaults to false.
                MenuEntry musicService = (MenuEntry)intent.
                        getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity");
                DeviceGroup sessionPrimaryDeviceGroup = (DeviceGroup)intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
                DeviceGroup nowPlayingDeviceGroup = (DeviceGroup)intent.getSerializableExtra(
                        "com.solrovia.playfi.linein.ui.primary_device_extra");
                ArrayList<DeviceGroup> sessionDeviceGroupList = (ArrayList<DeviceGroup>)intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
                boolean showNowPlaying = intent.getBooleanExtra(
                        "com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
                // A null entry logs an error and launches nothing.
                if (musicService != null) {
                    activity.launchMusicServiceActivity(musicService, sessionPrimaryDeviceGroup, sessionDeviceGroupList, showNowPlaying, nowPlayingDeviceGroup);
                } else {
                    Logger.error("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_INTENT_ACTION - musicService was NULL!");
                }
                break;
            case "com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing":
                // The source type must be present. Launching goes through appPreferences with the
                // activity as context, and a missing value is logged.
                MediaSourceType audioContentSourceEnum = (MediaSourceType)intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.launch_music_service_activity_now_playing");
                if (audioContentSourceEnum != null) {
                    activity.appPreferences.launchMusicServiceNowPlaying(activity, audioContentSourceEnum);
                } else {
                    Logger.error("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_NOW_PLAYING_INTENT_ACTION - AudioContentSourceEnum was NULL!");
                }
                break;
            case "com.solrovia.playfi.speaker.finish_current_fragment": {
                // Ends the current screen the same way the back button does.
                activity.onBackPressed();
                break;
            }
            case "com.solrovia.playfi.spotify.pop_to_specified_tag": {
                // The pop happens before onPoppedToTag, which also gets the original intent so it
                // can read any further extras.
                String popTag = intent.getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg");
                activity.popToFragment(popTag);
                activity.onPoppedToTag(popTag, intent);
                break;
            }
            case "com.solrovia.playfi.update_action_bar_separator_color": {
                boolean isPush = intent.getBooleanExtra(
                        "com.solrovia.playfi.update_action_bar_separator_arg", false);
                activity.updateActionBarSeparatorColor(isPush);
                break;
            }
            case "com.solrovia.playfi.speaker.action.primary_device_power_off": {
                // The power-off dialog is shown with false as its first argument and the zone from
                // the intent.
                ZoneId zone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.primary_device_power_off");
                activity.showPowerTransitionDialog(false, zone);
                break;
            }
            case "com.solrovia.playfi.speaker.action.primary_device_source_switch": {
                ZoneId zone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.primary_device_source_switch");
                // The zone is cleared in the SDK before the external input dialog appears.
                activity.controllerSdk2.clearZone(zone);
                activity.showExternalInputDialog();
                break;
            }
            case "com.solrovia.playfi.speaker.action.primary_device_taken_over": {
                ZoneId zone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.primary_device_taken_over");
                // Only clears the zone. No dialog is shown for this action.
                activity.controllerSdk2.clearZone(zone);
                break;
            }
            case "com.solrovia.playfi.speaker.action.primary_device_remote_closed": {
                // Senders of this action must put the zone under the taken-over extra key, because
                // that is the key read here. The zone is then cleared and the dialog shown.
                ZoneId zone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.primary_device_taken_over");
                activity.controllerSdk2.clearZone(zone);
                activity.showPrimaryRemoteClosedDialog();
                break;
            }
            case "com.solrovia.playfi.speaker.action.communication_lost": {
                // The zone may be null. It is passed on for the Wi-Fi lost dialog to use.
                ZoneId zone = (ZoneId) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.extra.communication_lost");
                activity.showWifiLostDialogForZone(zone);
                break;
            }
            case "com.solrovia.playfi.stream_from_unavailable": {
                // Shows the warning with no extras read.
                activity.showStreamFromUnavailableWarning();
                break;
            }
            // The settings-screen actions below each map to one show call and read no extras.
            case "com.solrovia.playfi.settings.settings_fragment":
                activity.showSettings();
                break;
            case "com.solrovia.playfi.settings.about_fragment":
                activity.showAbout();
                break;
            case "com.solrovia.playfi.settings.troubleshooting_fragment":
                activity.showTroubleshooting();
                break;
            case "com.solrovia.playfi.setting.learn_more_fragment":
                activity.showLearnMore();
                break;
            case "com.solrovia.playfi.setting.dts_video_dialog_fragment": {
                activity.showDtsVideo();
                break;
            }
            case "com.solrovia.playfi.settings.licenses_fragment":
                activity.showLicenses();
                break;
            case "com.solrovia.playfi.settings.power_sleep_mode_fragment":
                activity.showPowerSleepMode();
                break;
            case "com.solrovia.playfi.settings.advanced_settings_fragment":
                activity.showAdvancedSettings();
                break;
            case "com.solrovia.playfi.settings.dsp_delay_fragment":
                activity.showDspDelay();
                break;
            case "com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment":
                activity.showAutoDelayCalibration();
                break;
            case "com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment":
                // The calibration device may be null and is passed on unchecked.
                DeviceGroup auto_delay_device = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.autodelaycalibration.device_serializable_arg");
                activity.showAutoDelayCalibrationProgress(auto_delay_device);
                break;
            case "com.solrovia.playfi.settings.amazon_alexa": {
                boolean enteredFromPlayFiSpeakerSetup = intent.getBooleanExtra(
                        "com.solrovia.playfi.alexa.ui.entered_from_playfi_setup",
                        false);
                // Starts as an empty list, so the activity always receives a non-null list.
                ArrayList<DeviceGroup>setupDeviceList = new ArrayList<DeviceGroup>();
                Object obj = intent.getSerializableExtra("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
                // Only an ArrayList extra is read, and only its DeviceGroup elements are copied.
                // For example, [g1, "x", g2] becomes [g1, g2]. A missing or non-list extra leaves
                // the list empty.
                if (obj instanceof ArrayList) {
                    ArrayList<Object> sourceList = (ArrayList<Object>) obj;
                    for (Object o : sourceList) {
                        if (o instanceof DeviceGroup) {
                            setupDeviceList.add((DeviceGroup) o);
                        }
                    }
                }
                activity.proceedToAlexaActivity(enteredFromPlayFiSpeakerSetup, setupDeviceList);
                break;
            }
            case "com.solrovia.playfi.preset.ui.playfi_preset_fragment":
                activity.showPlayFiPresets();
                break;
            case "com.solrovia.playfi.settings.add_device_activity":
                activity.proceedToSetupInstructions();
                break;
            case "com.solrovia.playfi.preset.hardware_preset_activity": {
                // The preset may be null. A missing send mode counts as false.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra(
                        "com.solrovia.playfi.preset.ui.intent_extra_preset");
                boolean sendMode = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                activity.openHardwarePreset(preset, sendMode);
                break;
            }
            // The actions from here to exit each call one activity method with no extras.
            case "com.solrovia.playfi.settings.update_system":
                activity.checkForUpdates();
                break;
            case "com.solrovia.playfi.settings.privacy_policy":
                activity.openPrivacyPolicy();
                break;
            case "com.solrovia.playfi.settings.terms_and_conditions":
                activity.openTermsOfUse();
                break;
            case "com.solrovia.playfi.settings.faq":
                activity.openFaq();
                break;
            case "com.solrovia.playfi.settings.exit_application":
                activity.exitApplication();
                break;
            case "com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment": {
                // Requires the device. Without it nothing is shown.
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                if (renameDevice != null) {
                    activity.showStereoEdit(renameDevice);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment": {
                // The rename device, left and right halves, and return tag may each be null. They
                // are forwarded without checks.
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                DeviceGroup stereoLeft = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
                DeviceGroup stereoRight = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra");
                activity.showStereoName(renameDevice, stereoLeft, stereoRight, returnFragmentTag);
                break;
            }
            case "com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment": {
                DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                activity.showStereoSelectDevice(primaryDevice);
                break;
            }
            case "com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment": {
                activity.showStereoSetup();
                break;
            }
            case "com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment": {
                // Same extras as the stereo name action, sent on to the choose-name screen.
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                DeviceGroup stereoLeft = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
                DeviceGroup stereoRight = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra");
                activity.showStereoChooseName(renameDevice, stereoLeft, stereoRight, returnFragmentTag);
                break;
            }
            case "com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment":
                // The return tag may be null and is passed on unchecked.
                String returnTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");
                activity.showRenameAlexa(returnTag);
                break;
            case "com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment": {
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");
                // Requires the rename device. The return tag may still be null.
                if (renameDevice != null) {
                    activity.showRenameChooseName(renameDevice, returnFragmentTag);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment": {
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");
                // Same rule as choose-name: requires the rename device, while the tag may be null.
                if (renameDevice != null) {
                    activity.showRenameCustomName(renameDevice, returnFragmentTag);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment":
                activity.showRenameSelectDevice();
                break;
            case "com.solrovia.playfi.speaker.ui.rename.stereo_device_rename_fragment": {
                DeviceGroup renameDevice = (DeviceGroup) intent.getSerializableExtra(
                        "com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                String returnFragmentTag = intent.getStringExtra(
                        "com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");
                if (renameDevice != null) {
                    // Reuses the stereo name screen with null left and right devices and only the
                    // rename device and tag.
                    activity.showStereoName(renameDevice, null, null, returnFragmentTag);
                }
                break;
            }
            case "com.solrovia.playfi.speaker.startup.wifi_fragment_complete": {
                // The finished fragment is popped before the startup flow moves on with the flags
                // (true, true, true, true, false).
                activity.fragmentManager.popBackStack();
                activity.navigateStartupFlow(true, true, true, true, false);
                break;
            }
            case "com.solrovia.playfi.speaker.startup.eula_fragment_complete": {
                // Pops, then continues the startup flow with (true, false, false, false, false).
                activity.fragmentManager.popBackStack();
                activity.navigateStartupFlow(true, false, false, false, false);
                break;
            }
            case "com.solrovia.playfi.speaker.startup.nag_fragment_complete":
            case "com.solrovia.playfi.speaker.startup.dish_music_instruction_complete": {
                // The preference is saved as true before the pop, so it is set even if later
                // navigation fails. Both actions then continue with (true, true, true, false,
                // false).
                activity.appPreferences.setBooleanPreference("com.solrovia.playfi.preference.PROMOTIONAL_UI_FOR_DISH_OR_PHILIPS", true);
                activity.fragmentManager.popBackStack();
                activity.navigateStartupFlow(true, true, true, false, false);
                break;
            }
            case "com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment":
                // Pops the current fragment only when the close extra is true, and then shows the
                // instructions in either case.
                if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.close_current_fragment", false)) {
                    activity.fragmentManager.popBackStack();
                }
                activity.showMusicInstructions();
                break;
            case "com.solrovia.playfi.speaker.startup.search_fragment_complete": {
                boolean queueLaunch = intent.getBooleanExtra(
                        "com.solrovia.playfi.speaker.startup.search_fragment_complete.extra", false);
                // The search fragment is removed before either follow-on path. A missing extra
                // counts as false and leads to the one-device path.
                activity.popSearchFragment();
                if (queueLaunch) {
                    activity.proceedToMultipleDevices();
                } else {
                    activity.proceedToOneDevice();
                }
                break;
            }
            case "com.solrovia.playfi.speaker.startup.search_fragment_add_device": {
                // Removes the search fragment and then opens the setup instructions, the same
                // target as the add-device settings action.
                activity.popSearchFragment();
                activity.proceedToSetupInstructions();
                break;
            }
            case "com.solrovia.playfi.speaker.playfi_error_dialog_fragment": {
                // Both the error type and the zone may be null and are passed on unchecked.
                ErrorType errorType = (ErrorType) intent.getSerializableExtra("com.solrovia.playfi.extra.playfi_error_enum");
                ZoneId zone = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.extra.playfi_zone_enum");
                activity.showPlayFiErrorDialog(errorType, zone);
                break;
            }
            case "com.solrovia.playfi.speaker.action.launch_music_service_activity_login":
                // The bundle is dereferenced directly, so this action needs extras. The bundle is
                // forwarded whole with a slide-right transition.
                Bundle musicServiceBundle = intent.getExtras();
                MediaSourceType musicServiceEnum = (MediaSourceType)musicServiceBundle.
                        getSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login");
                // A null source logs an error and does not launch the login.
                if (musicServiceEnum != null) {
                    activity.appPreferences.launchMusicServiceLogin(activity, musicServiceEnum, TransitionUtils.TransitionType.SLIDE_RIGHT, musicServiceBundle);
                } else {
                    Logger.error("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_LOGIN_INTENT_ACTION - AudioContentSourceEnum was NULL!");
                }
                break;
            case "com.solrovia.playfi.speaker.show_saved_preset_dialog": {
                MediaSourceType audioContentSource = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                // The icon resource defaults to 0 when absent. The other dialog fields are passed
                // through even if null.
                int serviceIconRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String titleText = intent.getStringExtra("title_text_string");
                String subText = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(audioContentSource, albumArtUrl, serviceIconRes, titleText, subText);
                break;
            }
            case "com.solrovia.playfi.show_footer_divider":
                // This action and the next one set the footer visibility on the start panel.
                activity.startPanel.setFooterVisible(true);
                break;
            case "com.solrovia.playfi.hide_footer_divider":
                activity.startPanel.setFooterVisible(false);
                break;
            case "com.solrovia.playfi.speaker.action.switch_to_default_or_clm_audio_mode":
                // The only branch that checks startPanel for null before using it.
                if (activity.startPanel != null) {
                    activity.startPanel.switchToDefaultOrClmAudioMode();
                }
                break;
            case "com.solrovia.playfi.speaker.ui.startup.search_fragment":
                activity.showSearch();
                break;
            // Unlisted actions are ignored.
            default:
                break;
        }

    }

}
