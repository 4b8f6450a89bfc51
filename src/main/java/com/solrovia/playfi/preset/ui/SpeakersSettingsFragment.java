/*
 * Lets the user tick any number of speaker groups, for either a stored preset or a hardware
 * preset, in a checkbox list. Three maps keyed by group id hold each group's ticked state, volume
 * and override flag. loadPreset or loadHardwarePreset fill these maps by matching each group's
 * device names against the stored ids. A tap toggles a group and then calls saveHardwarePreset or
 * saveSelection. Both save paths walk the alphabetically sorted zone list and expand each ticked
 * group into one entry per device name. Warning dialogs are tracked so they can be re-shown after
 * recreation and are dismissed in onDestroy.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SpeakersSettingsFragment extends BasePresetFragment {
    /**
     * Maps group id to ticked state. An unticked group keeps its key with value false, so
     * selection checks look at the value and not just the key.
     */
    private final HashMap<String, Boolean> selectedDevices;
    /**
     * Volume per group id, applied to every device name in the group when saving. Groups first
     * ticked by a tap start at -25.
     */
    private final HashMap<String, Integer> deviceVolumes;
    private final HashMap<String, Boolean> deviceVolumeOverrideEnabled;
    /**
     * Kept apart from the dialog so saveResults can store the text needed to rebuild it.
     */
    private String dialogTitle;
    private String dialogMessage;
    private AlertDialog dialog;

    public SpeakersSettingsFragment() {
        super();
        selectedDevices = new HashMap<String, Boolean>();
        deviceVolumes = new HashMap<String, Integer>();
        deviceVolumeOverrideEnabled = new HashMap<String, Boolean>();
    }

    //region - Lifecycle
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);

        // The casts rely on saveResults having written all three maps. putAll merges them into the
        // final fields instead of replacing those fields.
        HashMap<String, Boolean> selectedDevicesMap = (HashMap) savedInstanceState.getSerializable("selected_device_map");
        selectedDevices.putAll(selectedDevicesMap);

        HashMap<String, Integer> selectedDeviceVolumesMap = (HashMap) savedInstanceState.getSerializable("selected_device_volume_map");
        deviceVolumes.putAll(selectedDeviceVolumesMap);

        HashMap<String, Boolean> selectedDeviceVolumeOverridesMap = (HashMap) savedInstanceState.getSerializable("selected_device_volume_override_enabled_map");
        deviceVolumeOverrideEnabled.putAll(selectedDeviceVolumeOverridesMap);

//        re-shows the speaker exception dialog if it was showing
        boolean speaker_exception_dialog = savedInstanceState.getBoolean("speaker_exception_dialog", false);
        if (speaker_exception_dialog) {
            String title = savedInstanceState.getString("speaker_exception_dialog_title", "");
            String message = savedInstanceState.getString("speaker_exception_dialog_message", "");
            // The dialog is re-shown only when both saved strings are non-empty.
            if (!title.isEmpty() && !message.isEmpty()){
                showDialog(title, message);
            }
        }

    }
    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);
        outState.putSerializable("selected_device_map", selectedDevices);
        outState.putSerializable("selected_device_volume_map", deviceVolumes);
        outState.putSerializable("selected_device_volume_override_enabled_map", deviceVolumeOverrideEnabled);

//        remembers the speaker exception dialog state
        if (dialog != null) {
            outState.putBoolean("speaker_exception_dialog", dialog.isShowing());
            outState.putString("speaker_exception_dialog_title", dialogTitle);
            outState.putString("speaker_exception_dialog_message", dialogMessage);
        }
    }
    //endregion

    //region - Preset overrides
    @Override
    protected ListItemType getListItemType() {
        return ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
    }
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Speakers);
    }
    /**
     * Works on the hardwarePresetData field. It builds index-aligned id, volume and flag lists for
     * the ticked groups, then splits off the primary device.
     */
    protected void saveHardwarePreset(HardwarePresetData hardwarePreset) {
        List<String> deviceIds = new ArrayList<String>();
        List<Integer> sourceIndices = new ArrayList<Integer>();
        List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();

        List<DeviceGroup> list = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        int primaryDeviceIndex = 0;
        if (list != null) {
            for (DeviceGroup item : list) {
                // The containsKey check keeps groups that were never tapped from being unboxed;
                // the value check skips groups that were unticked.
                if (selectedDevices.containsKey(item.getGroupId()) && selectedDevices.get(item.getGroupId())) {
                    List<String> deviceNames = item.getDeviceNames();
                    deviceIds.addAll(deviceNames);

                    int sourceVolume = deviceVolumes.get(item.getGroupId());
                    boolean sourceVolumeOverrideEnabledValue = deviceVolumeOverrideEnabled.get(item.getGroupId());
                    // Example: a ticked group with device names a and b at volume 30 adds a and b,
                    // each with 30 and the group's flag, so the three lists stay aligned.
                    for (int i = 0; i < deviceNames.size(); i++) {
                        sourceIndices.add(sourceVolume);
                        sourceVolumeOverrideEnabled.add(sourceVolumeOverrideEnabledValue);
                    }
                }
            }

            Logger.debug(logTag, String.format(Locale.getDefault(), "Saving speaker list size: %d and lists are equal: %b", list.size(), list.size() == sourceIndices.size()));
        }

        if (deviceIds.size() > 0) {
            // the primary device keeps its own volume, the rest become tracks
            for (String deviceId : deviceIds) {
                // Counts positions until the primary id matches. For ids [x, p, y] with primary p,
                // it stops at 1.
                if (hardwarePresetData.getPrimaryDeviceId().equals(deviceId)) {
                    break;
                }
                primaryDeviceIndex++;
            }
            hardwarePresetData.setPrimaryVolume(sourceIndices.get(primaryDeviceIndex));
            hardwarePresetData.setPrimaryVolumeOverrideEnabled(sourceVolumeOverrideEnabled.get(primaryDeviceIndex));
            // primaryDeviceIndex is an int, so remove(int) deletes by position, even on the
            // Integer list. Removing the same position from all three lists keeps them aligned.
            deviceIds.remove(primaryDeviceIndex);
            sourceIndices.remove(primaryDeviceIndex);
            sourceVolumeOverrideEnabled.remove(primaryDeviceIndex);

            hardwarePresetData.setTrackTokens(deviceIds);
            hardwarePresetData.setTrackIndices(sourceIndices);
            hardwarePresetData.setTrackFlags(sourceVolumeOverrideEnabled);

            // The listener is notified only when at least one device is ticked.
            hardwarePresetCallback.notifyChanged();
        }
    }
    @Override
    protected void loadHardwarePreset(HardwarePresetData hardwarePreset) {

        // The stored lists are rebuilt with the primary device at index 0 and the tracks after it.
        // addAll(1, ...) inserts just after the primary, so the volume and flag indexes match the
        // ids.
        List<String> trackTokens = new ArrayList<String>();
        List<Integer> sourceIndices = new ArrayList<Integer>();
        List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();

        trackTokens.add(hardwarePresetData.getPrimaryDeviceId());
        trackTokens.addAll(1, hardwarePresetData.getTrackTokens());

        sourceIndices.add(hardwarePresetData.getPrimaryVolume());
        sourceIndices.addAll(1, hardwarePresetData.getTrackIndices());

        sourceVolumeOverrideEnabled.add(hardwarePresetData.getPrimaryVolumeOverrideEnabled());
        sourceVolumeOverrideEnabled.addAll(1, hardwarePresetData.getTrackFlags());

        List<DeviceGroup> list = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (list != null) {
            for (DeviceGroup item : list) {
                List<String> deviceNames = item.getDeviceNames();
                for (String deviceName : deviceNames) {
                    // A group is ticked on its first device name found in the list. That entry's
                    // volume and flag become the group's, and break ignores the group's other
                    // names.
                    int index = trackTokens.indexOf(deviceName);
                    if (index != -1) {
                        selectedDevices.put(item.getGroupId(), true);
                        deviceVolumes.put(item.getGroupId(), sourceIndices.get(index));
                        deviceVolumeOverrideEnabled.put(item.getGroupId(), sourceVolumeOverrideEnabled.get(index));
                        break;
                    }
                }
            }
        }
    }
    @Override
    protected void loadPreset(PresetRecord preset) {
        // Matches the preset's ids to zone device names the same way loadHardwarePreset does.
        // Groups with no matching name are left untouched.
        List<String> deviceIds = preset.getDeviceIds();
        List<Integer> deviceVolumes = preset.getDeviceVolumes();
        List<Boolean> deviceVolumeOverrides = preset.getDeviceVolumeOverrideEnabled();
        List<DeviceGroup> list = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (list != null) {
            for (DeviceGroup item : list) {
                List<String> deviceNames = item.getDeviceNames();
                for (String deviceName : deviceNames) {
                    int index = deviceIds.indexOf(deviceName);
                    if (index != -1) {
                        selectedDevices.put(item.getGroupId(), true);
                        // this. is needed because the local deviceVolumes list shadows the field
                        // of the same name.
                        this.deviceVolumes.put(item.getGroupId(), deviceVolumes.get(index));
                        deviceVolumeOverrideEnabled.put(item.getGroupId(), deviceVolumeOverrides.get(index));
                        break;
                    }
                }
            }
        }
    }
    @Override
    protected boolean isPresetItemEnabled(DeviceGroup item) {
        // A missing key means the group was never tapped and counts as unticked.
        Boolean value = selectedDevices.get(item.getGroupId());
        return value != null && value;
    }
    @Override
    protected boolean isLinkOnlyAllowed() {
        return true;
    }
    /**
     * Builds the same lists as saveHardwarePreset, also noting which ticked groups pass
     * hasCompatibleSpeakers. It then persists presetData or shows a dialog.
     */
    protected void saveSelection(PresetRecord preset, DeviceGroup selectedItem) {
        List<String> deviceIds = new ArrayList<String>();
        List<Integer> sourceIndices = new ArrayList<Integer>();
        List<Boolean> sourceVolumeOverrideEnabled = new ArrayList<Boolean>();
        List<String> deviceIdsCompatible = new ArrayList<String>();

        List<DeviceGroup> list = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (list != null) {
            for (DeviceGroup item : list) {
                if (selectedDevices.containsKey(item.getGroupId()) && selectedDevices.get(item.getGroupId())) {
                    List<String> deviceNames = item.getDeviceNames();
                    deviceIds.addAll(deviceNames);

                    int sourceVolume = deviceVolumes.get(item.getGroupId());
                    boolean sourceVolumeOverrideEnabledValue = deviceVolumeOverrideEnabled.get(item.getGroupId());
                    for (int i = 0; i < deviceNames.size(); i++) {
                        sourceIndices.add(sourceVolume);
                        sourceVolumeOverrideEnabled.add(sourceVolumeOverrideEnabledValue);
                    }

                    if (hasCompatibleSpeakers(item)) {
                        deviceIdsCompatible.add(item.getGroupId());
                    }
                }
            }

            Logger.debug(logTag, String.format(Locale.getDefault(), "Saving speaker list size: %d and lists are equal: %b", list.size(), list.size() == sourceIndices.size()));
        }


        // When transfer to speaker is enabled and some devices are ticked but no ticked group is
        // compatible, nothing is saved. The tapped group is set ticked and a dialog explains why.
        if (presetData.isTransferToSpeakerEnabled() && deviceIdsCompatible.size() == 0 && deviceIds.size() > 0) {
//            set device to display checkbox
            selectedDevices.put(selectedItem.getGroupId(), true);
//            show pop-up
            showDialog(getString(R.string.Newer_Speaker_Required),
                        getString(R.string.Newer_Speaker_Required_Verbose));
            return;
        }


        if (deviceIds.size() > 0) {
            presetData.setDeviceIds(deviceIds);
            presetData.setDeviceVolumes(sourceIndices);
            presetData.setDeviceVolumeOverrideEnabled(sourceVolumeOverrideEnabled);

            presetRepository.updatePreset(presetData);
        }
        else {
            // Unticking the last group leaves deviceIds empty. The tapped group is re-ticked so
            // one stays selected, and nothing is saved.
            selectedDevices.put(selectedItem.getGroupId(), true);
            showDialog(getString(R.string.Select_At_Least_One_Speaker),
                    getString(R.string.Select_At_Least_One_Speaker_Verbose));
        }
    }
    @Override
    public String getLogTag() {
        return "SettingsSpeakersFragment";
    }
    //endregion

    // region - Helpers
    private boolean isMaxDevicesExceeded() {
        // Sums the device names of groups that have a key in selectedDevices. For example, three
        // groups of 6 names give 18, which exceeds 16, so the toast is shown and true is returned.
        int maxDevicesExceeded = 0;
        List<DeviceGroup> list = controller.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if (list != null) {
            for (DeviceGroup item : list) {
                if (selectedDevices.containsKey(item.getGroupId())) {
                    List<String> deviceNames = item.getDeviceNames();
                    maxDevicesExceeded = maxDevicesExceeded + deviceNames.size();
                }
            }
        }
        if (maxDevicesExceeded > 16) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Max_Devices_in_Use, Toast.LENGTH_SHORT).show();
        }
        return maxDevicesExceeded > 16 ? true : false;
    }

    private void showDialog(String title, String message) {
        // Any earlier dialog is dismissed first, so the field always refers to the one on screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        final FragmentActivity activity = getActivity();
        // Stored before building so saveResults can persist the text.
        dialogTitle = title;
        dialogMessage = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SpeakerExceptionKeyListener(this));
        // A null listener still closes the dialog when OK is pressed.
        builder.setPositiveButton(R.string.OK, null);
        dialog = builder.create();
        dialog.show();
    }
    // endregion

    //region - List overrides
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        DeviceGroup deviceGroup = (DeviceGroup) item.getData();

        // Taps on the hardware preset's primary device are ignored, whether it matches by group id
        // or by one of the group's device names, so the primary can never be unticked.
        if (hardwarePresetData != null && (hardwarePresetData.getPrimaryDeviceId().equals(deviceGroup.getGroupId())
                || deviceGroup.getDeviceNames().contains(hardwarePresetData.getPrimaryDeviceId()))) {
            // do not process tapped list item for selected primary device
            return;
        }

        Boolean value = selectedDevices.get(deviceGroup.getGroupId());
        if (value != null) {
            // Only the change from unticked to ticked is checked against the limit; unticking is
            // never blocked.
            if (!value && isMaxDevicesExceeded()) {
                return;
            }
            selectedDevices.put(deviceGroup.getGroupId(), !value);
        }
        else {
            // The key is put before counting so the new group is included. If the total goes over
            // the limit, the key is removed again, restoring the previous state.
            selectedDevices.put(deviceGroup.getGroupId(), true);
            if (isMaxDevicesExceeded()) {
                selectedDevices.remove(deviceGroup.getGroupId());
                return;
            }
            // New groups start at -25 with override off, the same negative-volume form
            // VolumeOverrideDialogFragment uses for a disabled override.
            deviceVolumes.put(deviceGroup.getGroupId(), -25);
            deviceVolumeOverrideEnabled.put(deviceGroup.getGroupId(), false);
        }

        // A non-null hardwarePresetData selects the hardware path. Each tap saves at once, then
        // the list is rebuilt from the maps.
        if (hardwarePresetData != null) {
            saveHardwarePreset(hardwarePresetData);
        }
        else {
            saveSelection(presetData, deviceGroup);
        }
        List<ListItem2> items = getItems();
        setItems(items);
    }
    //endregion
}
