/*
 * Routes local broadcasts from the widget configuration screens to the matching navigation method
 * on FirstPlayFiAppWidgetConfigActivity. The intent action selects the case, and the payload comes
 * from that intent's extras. The create-widget and name screens take the widget id from the
 * activity's appWidgetId field, not from the intent. The pop action first unwinds the back stack
 * and then passes the same intent on as a result. Any action not listed here is ignored.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;

class ConfigActivityReceiver extends BroadcastReceiver {
  final FirstPlayFiAppWidgetConfigActivity activity;

  ConfigActivityReceiver(FirstPlayFiAppWidgetConfigActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // Each case must match the action string its sender used exactly. An action with no matching
    // case falls through and does nothing.
    switch (intent.getAction()) {
      case "com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment":
        Bundle bundle = intent.getExtras();
        // This reads the same extra key that ChoosePresetFragment reads from its arguments, so the
        // list is passed on unchanged to showChoosePreset.
        ArrayList<PresetRecord> presets =
            (ArrayList<PresetRecord>) bundle.getSerializable("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list");
        activity.showChoosePreset(presets);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.create_widget_fragment":
        // This is the preset_extra key that ChoosePresetFragment.onItemClick writes. The
        // preset-settings case further down reads the same key.
        PresetRecord preset = (PresetRecord) intent
            .getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
        // The widget id comes from the activity, so a sender only has to supply the preset.
        activity.showCreateWidget(preset, activity.appWidgetId);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.name_fragment":
        activity.showNameFragment(activity.appWidgetId);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment":
        PresetRecord presetRecord = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
        activity.showPresetSettings(presetRecord);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment":
        // If the identifier extra is missing, it falls back to 0.
        long identifier = intent.getLongExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", 0);
        RepeatMode repeatMode = (RepeatMode) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
        HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        // The change callback travels as a Serializable extra along with the hardware preset data.
        PresetChangeListener presetChangeListener = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        activity.showRepeatModeSettings(identifier, repeatMode, hardwarePresetData, presetChangeListener);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment":
        // The single-speaker, speakers and volume cases read the preset under intent_extra_preset.
        // That is a different key from the preset_extra used by the create-widget and
        // preset-settings cases.
        PresetRecord presetRecord1 = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
        activity.showSingleSpeakerSettings(presetRecord1);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment":
        PresetRecord presetRecord2 = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
        HardwarePresetData hardwarePresetData1 = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        PresetChangeListener presetChangeListener1 = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        activity.showSpeakersSettings(presetRecord2, hardwarePresetData1, presetChangeListener1);
        break;
      case "com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment":
        PresetRecord presetRecord3 = (PresetRecord) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
        HardwarePresetData hardwarePresetData2 = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        PresetChangeListener presetChangeListener2 = (PresetChangeListener) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        activity.showVolumeOverrideSettings(presetRecord3, hardwarePresetData2, presetChangeListener2);
        break;
      case "com.solrovia.playfi.appwiget.pop_to_specified_tag":
        String tag = intent.getStringExtra("com.solrovia.playfi.appwiget.pop_tag_arg");
        // The pop runs first, so deliverPresetResult gets the same tag and the whole intent after
        // the back stack has already been unwound to that tag.
        activity.popBackStackTo(tag);
        activity.deliverPresetResult(tag, intent);
        break;
    }
  }
}
