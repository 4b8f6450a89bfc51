/*
 * A dialog that lists each preset device with a switch and a volume bar for its volume override on
 * connect. onCreate builds volumeOverrides, one entry per matching zone device name, from
 * hardwarePreset or from the stored PresetRecord. Switch and bar callbacks edit that list in
 * place, and getItems re-renders it. The OK button's VolumeOverrideOkClickListener then calls
 * saveHardwareVolumes or savePresetVolumes. volumeOverrides, the hardware data and its listener
 * also pass through the saved-state bundle.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VolumeOverrideDialogFragment extends AbsStaticListViewAdapterFragment {

    /**
     * One entry per matched device name, in zone order. A list position equals its row position,
     * which the bar and switch callbacks rely on.
     */
    private ArrayList<VolumeOverride> volumeOverrides;
    private PresetRecord presetRecord;
    private PresetRepository presetRepository;
    /**
     * Package-private so VolumeOverrideOkClickListener can read these two fields.
     */
    HardwarePresetData hardwarePreset;
    PresetChangeListener hardwarePresetCallback;

    //region - Lifecycle
    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        super.restoreResultSet(savedInstanceState, key);
        volumeOverrides = (ArrayList<VolumeOverride>) savedInstanceState.getSerializable("volume_overrides");
        hardwarePreset = (HardwarePresetData) savedInstanceState.getSerializable("hardware_preset_data");
        hardwarePresetCallback = (PresetChangeListener) savedInstanceState.getSerializable("hardware_preset_data_interface");
    }
    @Override
    protected void saveResultSet(Bundle outState, String key) {
        super.saveResultSet(outState, key);
        outState.putSerializable("volume_overrides", volumeOverrides);
        outState.putSerializable("hardware_preset_data", hardwarePreset);
        outState.putSerializable("hardware_preset_data_interface", hardwarePresetCallback);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        presetRepository = new PresetRepository(activity.getApplication());
        Bundle args = getArguments();

        // Arguments are read on every onCreate and replace any restored hardwarePreset or
        // listener.
        hardwarePreset = (HardwarePresetData) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        hardwarePresetCallback = (PresetChangeListener) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");

        if (hardwarePreset != null) {
            // The list is built only when still null, so an already filled list keeps the user's
            // edits.
            if (volumeOverrides == null) {
                volumeOverrides = new ArrayList<VolumeOverride>();
                List<String> trackTokens = new ArrayList<String>();
                trackTokens.add(hardwarePreset.getPrimaryDeviceId());
                // When getCriticalListeningMode() is not 0, only the primary device is listed.
                if (hardwarePreset.getCriticalListeningMode() == 0) {
                    trackTokens.addAll(1, hardwarePreset.getTrackTokens());
                }

                List<Integer> sourceIndices = new ArrayList<Integer>();
                sourceIndices.add(hardwarePreset.getPrimaryVolume());
                if (hardwarePreset.getCriticalListeningMode() == 0) {
                    sourceIndices.addAll(1, hardwarePreset.getTrackIndices());
                }

                List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();
                sourceVolumeOverrideEnabled.add(hardwarePreset.getPrimaryVolumeOverrideEnabled());
                if (hardwarePreset.getCriticalListeningMode() == 0) {
                    sourceVolumeOverrideEnabled.addAll(1, hardwarePreset.getTrackFlags());
                }

                List<DeviceGroup> list = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
                if (list != null) {
                    for (DeviceGroup item : list) {
                        List<String> deviceNames = item.getDeviceNames();
                        for (String deviceName : deviceNames) {
                            // Every matching name in a group gets its own entry, with the id that
                            // getIdByName returns for it.
                            int index = trackTokens.indexOf(deviceName);
                            if (index != -1) {
                                volumeOverrides.add(new VolumeOverride(deviceName, item.getIdByName(deviceName), sourceIndices.get(index), sourceVolumeOverrideEnabled.get(index)));
                            }
                        }
                    }
                }
            }
        }
        else {
            // Without hardware data, the preset argument supplies ids, volumes and flags read by
            // the same index.
            presetRecord = (PresetRecord) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");

            if (volumeOverrides == null) {
                volumeOverrides = new ArrayList<VolumeOverride>();
                List<String> deviceIds = presetRecord.getDeviceIds();
                List<Integer> deviceVolumes = presetRecord.getDeviceVolumes();
                List<Boolean> deviceVolumeOverrides = presetRecord.getDeviceVolumeOverrideEnabled();
                List<DeviceGroup> list = PlayFiController.getInstance().getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
                if (list != null) {
                    for (DeviceGroup item : list) {
                        List<String> deviceNames = item.getDeviceNames();
                        for (String deviceName : deviceNames) {
                            int index = deviceIds.indexOf(deviceName);
                            if (index != -1) {
                                volumeOverrides.add(new VolumeOverride(deviceName, item.getIdByName(deviceName), deviceVolumes.get(index), deviceVolumeOverrides.get(index)));
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the window to full width and content height each time the dialog resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before content is added, so the title bar is removed here;
            // the layout shows its own title.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets_VolumeOverride;
    }
    //endregion

    //region - Implementations
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<ListItem2>();
        // Each row mirrors one entry. The enabled flag drives both setPressed and setEnabled.
        for (VolumeOverride volumeOverride : volumeOverrides) {
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SWITCH_PROGRESSBAR);
            item.setTitle(volumeOverride.getDeviceName());
            item.setPressed(volumeOverride.isEnabled());
            item.setColor(100);
            if (hardwarePreset != null) {
                // Hardware volumes are negative while the override is off, so the magnitude is
                // shown. For example, -25 appears as 25.
                item.setIconTint(volumeOverride.getVolume() < 0 ? volumeOverride.getVolume() * -1 : volumeOverride.getVolume());
            } else {
                item.setIconTint(volumeOverride.getVolume());
            }
            item.setEnabled(volumeOverride.isEnabled());
            items.add(item);
        }
        return items;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_list_dialog_with_title_alert_buttons;
    }
    @Override
    protected String getLogTag() {
        return "SettingsVolumeOverrideDialogFragment";
    }
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

    }
    @Override
    protected boolean isItemSwipeable(ListItem2 item, int position, int value) {
        Logger.debug(logTag, String.format(Locale.getDefault(), "onListItemSeekBarReleased - %s - %d", item.getTitle(), value));
        volumeOverrides.get(position).setVolume(value);
        return true;
    }
    @Override
    protected void onItemSwitchChanged(ListItem2 item, int position, CompoundButton button, boolean enabled) {

        // The list is rebuilt only on a real change, not when the callback repeats the current
        // state.
        if (enabled != volumeOverrides.get(position).isEnabled()) {
            Logger.debug(logTag, String.format(Locale.getDefault(), "onListItemCheckedChanged - %s - %b", item.getTitle(), enabled));
            volumeOverrides.get(position).setEnabled(enabled);
            List<ListItem2> items = getItems();
            setItems(items);
        }
    }
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        TextView titleLabel = (TextView) view.findViewById(butterknife.R.id.title);
        titleLabel.setText(getString(R.string.Volume_Override_on_Connect));

        Button buttonPositive = (Button) view.findViewById(R.id.button_positive);
        buttonPositive.setVisibility(View.VISIBLE);
        buttonPositive.setText(R.string.OK);
        // OK is the only action here that writes anything back.
        buttonPositive.setOnClickListener(new VolumeOverrideOkClickListener(this));

        return view;
    }
    //endregion

    //region - Helpers
    final void saveHardwareVolumes() {
        // Each volume's sign is set to match its switch before being copied into aligned lists.
        // For example, enabled -25 becomes 25, disabled 40 becomes -40, and 0 stays 0.
        List<String> deviceIds = new ArrayList<String>();
        List<Integer> sourceIndices = new ArrayList<Integer>();
        List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();

        for (VolumeOverride volumeOverride : volumeOverrides) {
            deviceIds.add(volumeOverride.getDeviceId());
            // a disabled override is stored as a negative volume
            if (volumeOverride.isEnabled()) {
                if (volumeOverride.getVolume() < 0) {
                    volumeOverride.setVolume(volumeOverride.getVolume() * -1);
                }
            }
            else {
                if (volumeOverride.getVolume() > 0) {
                    volumeOverride.setVolume(volumeOverride.getVolume() * -1);
                }
            }
            sourceIndices.add(volumeOverride.getVolume());
            sourceVolumeOverrideEnabled.add(volumeOverride.isEnabled());
        }

        // If no entry's id equals the primary id, the index ends at the list size and the guard
        // below skips every write.
        int primaryDeviceIndex = 0;
        for (String deviceId : deviceIds) {
            if (hardwarePreset.getPrimaryDeviceId().equals(deviceId)) {
                break;
            }
            primaryDeviceIndex++;
        }

        if (primaryDeviceIndex < sourceIndices.size()) {
            hardwarePreset.setPrimaryVolume(sourceIndices.get(primaryDeviceIndex));
            hardwarePreset.setPrimaryVolumeOverrideEnabled(sourceVolumeOverrideEnabled.get(primaryDeviceIndex));
            // The loop below reads volumeOverrides, not these trimmed lists, and skips the primary
            // by its position.
            sourceIndices.remove(primaryDeviceIndex);
            sourceVolumeOverrideEnabled.remove(primaryDeviceIndex);

            // In other critical listening modes, only the primary's volume and flag are written.
            if (hardwarePreset.getCriticalListeningMode() == 0) {
                List<String> trackTokens = hardwarePreset.getTrackTokens();
                // Copies are edited so that only tracks found by device name change. Tracks with
                // no entry keep their stored values.
                List<Integer> trackIndices = new ArrayList<Integer>(hardwarePreset.getTrackIndices());
                List<Boolean> trackFlags = new ArrayList<Boolean>(hardwarePreset.getTrackFlags());
                for (int i = 0; i < volumeOverrides.size(); i++) {
                    if (i == primaryDeviceIndex) {
                        continue;
                    }
                    VolumeOverride volumeOverride = volumeOverrides.get(i);
                    int trackIndex = trackTokens.indexOf(volumeOverride.getDeviceName());
                    if (trackIndex != -1) {
                        trackIndices.set(trackIndex, volumeOverride.getVolume());
                        trackFlags.set(trackIndex, volumeOverride.isEnabled());
                    }
                }
                hardwarePreset.setTrackIndices(trackIndices);
                hardwarePreset.setTrackFlags(trackFlags);
            }

        }
    }

    final void savePresetVolumes() {
        // Writes every entry back in list order, replacing the preset's ids, volumes and flags,
        // then persists it. Preset devices missing from the zone had no entry and drop out of the
        // saved lists.
        List<String> deviceIds = new ArrayList<String>();
        List<Integer> sourceIndices = new ArrayList<Integer>();
        List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();

        for (VolumeOverride volumeOverride : volumeOverrides) {
            deviceIds.add(volumeOverride.getDeviceId());
            sourceIndices.add(volumeOverride.getVolume());
            sourceVolumeOverrideEnabled.add(volumeOverride.isEnabled());
        }

        presetRecord.setDeviceIds(deviceIds);
        presetRecord.setDeviceVolumes(sourceIndices);
        presetRecord.setDeviceVolumeOverrideEnabled(sourceVolumeOverrideEnabled);
        presetRepository.updatePreset(presetRecord);
    }
    //endregion
}
