/*
 * Routes local navigation broadcasts to the settings activity by action string, reading each
 * action's extras from the intent and passing them to the matching activity method, which shows a
 * fragment or dialog, opens the hardware preset screen, or finishes. While the activity's
 * isResumed flag is false, every intent is added to its pendingIntents list and none is acted on
 * here. An action that matches no case falls through the switch and is dropped without error.
 */
package com.solrovia.playfi.preset.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.RepeatMode;

/**
 * BroadcastReceiver for handling actions from the PresetSettingsActivity and its children.
 */

class PresetSettingsReceiver extends BroadcastReceiver {
    final PresetSettingsActivity activity;

    PresetSettingsReceiver(PresetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents arriving while the activity is not ready are queued for later
        if (!activity.isResumed) {
            activity.pendingIntents.add(intent);
            return;
        }
        // The intent must carry an action: switching on a null String throws NullPointerException.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment": {
                // Missing extras come back as null and are passed on unchanged; an extra of
                // another type fails the cast with ClassCastException.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                PresetChangeListener hardwarePresetCallback = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showSpeakersFragment(preset, hardwarePresetData, hardwarePresetCallback);
                break;
            }
            // This case calls finishAfterTransition on the activity itself rather than removing
            // one fragment here.
            case "com.solrovia.playfi.preset.ui.finish_current_fragment":
                activity.finishAfterTransition();
                break;
            case "com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment": {
                // Unlike the speakers case, only the preset is read; no hardware data or callback
                // is passed.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                activity.showSingleSpeakerFragment(preset);
                break;
            }
            case "com.solrovia.playfi.preset.ui.hardware_preset_activity": {
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                // The send mode defaults to false when the extra is absent.
                boolean singleRender = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                activity.openHardwarePreset(preset, singleRender);
                break;
            }
            case "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment": {
                // The repeat dialog uses its own identifier and repeat mode keys; a missing
                // identifier becomes 0L rather than failing.
                long identifier = intent.getLongExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", 0L);
                RepeatMode repeatMode = (RepeatMode) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                PresetChangeListener hardwarePresetCallback = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showRepeatModeDialog(identifier, repeatMode, hardwarePresetData, hardwarePresetCallback);
                break;
            }
            case "com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment": {
                // Reads the same three extras as the speakers case, under the same keys.
                PresetRecord preset = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                PresetChangeListener hardwarePresetCallback = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showVolumeOverrideDialog(preset, hardwarePresetData, hardwarePresetCallback);
                break;
            }
        }
    }
}
