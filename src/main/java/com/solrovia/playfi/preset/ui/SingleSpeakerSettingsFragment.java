/*
 * Lets the user pick exactly one speaker group for a preset from a radio-button list. loadPreset
 * seeds the selection, plus the first device's volume and override flag, from the stored preset. A
 * valid tap on a row records the group as selectedDevice. saveSelection then writes one-element
 * device, volume and override lists back through presetRepository, and the list is rebuilt. The
 * initial values survive recreation through saveResults and restoreResults, so re-picking the
 * original device keeps its stored volume, while any other device gets volume 25 with override
 * off.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SingleSpeakerSettingsFragment extends BasePresetFragment {

    /**
     * Group id currently chosen. It stays null until a preset with at least one device loads or a
     * valid row is tapped, and saveSelection refuses to save while it is null.
     */
    private String selectedDevice;
    /**
     * Values read from the preset at load time. saveSelection reuses initialVolume and
     * initialVolumeOverrideEnabled only while the selection still equals initialDevice.
     */
    private String initialDevice;
    private Integer initialVolume;
    private Boolean initialVolumeOverrideEnabled;

    //region - Lifecycle
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);
        initialDevice = savedInstanceState.getString("initial_device");
        // getInt yields 0 when the key is absent, which is the case whenever saveResults found
        // initialVolume null.
        initialVolume = savedInstanceState.getInt("initial_volume");
        initialVolumeOverrideEnabled = savedInstanceState.getBoolean("initial_volume_override_enabled", false);
        selectedDevice = savedInstanceState.getString("selected_device");
    }
    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);
        outState.putString("initial_device", initialDevice);
        // The boxed fields stay null when the preset had no devices, so they are written only once
        // set.
        if (initialVolume != null) {
            outState.putInt("initial_volume", initialVolume);
        }
        if (initialVolumeOverrideEnabled != null) {
            outState.putBoolean("initial_volume_override_enabled", initialVolumeOverrideEnabled);
        }
        outState.putString("selected_device", selectedDevice);
    }
    //endregion

    //region - Preset overrides
    @Override
    protected ListItemType getListItemType() {
        return ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON;
    }
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Speaker);
    }
    @Override
    protected void loadHardwarePreset(HardwarePresetData hardwarePreset) {

    }
    @Override
    protected void loadPreset(PresetRecord preset) {
        List<String> deviceIds = preset.getDeviceIds();
        // An empty device list leaves every field untouched, so selectedDevice stays null and no
        // row is marked.
        if (deviceIds.size() > 0) {
            selectedDevice = deviceIds.get(0);
            initialDevice = selectedDevice;
            List<Integer> deviceVolumes = preset.getDeviceVolumes();
            if (deviceVolumes.size() > 0) {
                initialVolume = deviceVolumes.get(0);
            }
            else {
                // A missing volume entry falls back to 25, the same value saveSelection gives a
                // newly chosen device.
                initialVolume = 25;
            }
            List<Boolean> deviceVolumeOverrides = preset.getDeviceVolumeOverrideEnabled();
            if (deviceVolumeOverrides.size() > 0) {
                initialVolumeOverrideEnabled = deviceVolumeOverrides.get(0);
            }
            else {
                initialVolumeOverrideEnabled = false;
            }
        }
    }
    @Override
    protected boolean isPresetItemEnabled(DeviceGroup item) {
        // Only the row whose group id equals selectedDevice is marked, which gives single-choice
        // behaviour. With selectedDevice null, equals returns false for every row.
        return item.getGroupId().equals(selectedDevice);
    }
    @Override
    protected boolean isLinkOnlyAllowed() {
        return false;
    }
    /**
     * Builds one-element lists from selectedDevice and stores them on the inherited presetData
     * before persisting it through presetRepository.
     */
    protected void saveSelection(PresetRecord preset, DeviceGroup selectedItem) {
        if (selectedDevice != null) {
            List<String> deviceIds = new ArrayList<String>();
            deviceIds.add(selectedDevice);
            List<Integer> sourceIndices = new ArrayList();
            // Example: the preset loaded device A at volume 40. Tapping A again keeps 40 and its
            // override flag, while tapping B stores 25 and false.
            sourceIndices.add(selectedDevice.equals(initialDevice) ? initialVolume : 25);
            List<Boolean> deviceVolumeOverrideEnabled = new ArrayList();
            deviceVolumeOverrideEnabled.add(selectedDevice.equals(initialDevice) ? initialVolumeOverrideEnabled : false);

            presetData.setDeviceIds(deviceIds);
            presetData.setDeviceVolumes(sourceIndices);
            presetData.setDeviceVolumeOverrideEnabled(deviceVolumeOverrideEnabled);

            presetRepository.updatePreset(presetData);
        }
        else {
            // Reached only when nothing is selected; nothing is persisted.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Select_At_Least_One_Speaker, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public String getLogTag() {
        return "SettingsSingleSpeakerFragment";
    }
    //endregion

    //region - List overrides
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        String errorMessage = null;

        // The checks run in order and the first match wins. Stereo pairs are refused, then groups
        // whose label looked up by their own id equals "1", then multi-device groups whose first
        // display name, lower-cased with Locale.ROOT, is not in AppSession.knownProductIds.
        DeviceGroup deviceGroup = (DeviceGroup) item.getData();
        if (deviceGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
            errorMessage = getString(R.string.Critical_Listening_Stereo_Pair);
        }
        else if (deviceGroup.getLabelByName(deviceGroup.getGroupId()).equals("1")) {
            errorMessage = getString(R.string.Device_Not_Compatible);
        }
        else if (deviceGroup.hasSingleDeviceFlag() == false) {
            String firstDeviceDisplayName = deviceGroup.getFirstDisplayName();
            if (!AppSession.knownProductIds.contains(firstDeviceDisplayName.toLowerCase(Locale.ROOT))) {
                errorMessage = getString(R.string.Device_Not_Compatible);
            }
        }

        // A rejected tap shows the message and leaves both the previous selection and the stored
        // preset unchanged.
        if (errorMessage != null) {
            Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        // Every valid tap saves immediately, then regenerates the list so the radio marks follow
        // isPresetItemEnabled.
        selectedDevice = deviceGroup.getGroupId();
        saveSelection(presetData, deviceGroup);
        List<ListItem2> items = getItems();
        setItems(items);
    }
    //endregion
}
