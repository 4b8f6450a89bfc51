/*
 * Refreshes the fragment's preset list each time the observed presets change: it reloads
 * fragment.zoneDevices with the controller's zone 0 devices in alphabetical order, then hands the
 * new presets to updatePresetList.
 */
package com.solrovia.playfi.preset.ui;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.List;

class PresetListObserver implements Observer<List<PresetRecord>> {

    final BaseListFragment fragment;

    PresetListObserver(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<PresetRecord> allPresets) {
        // The preset list may be null, in which case the log prints null instead of a size.
        Logger.debug(fragment.tag, "onChanged - All Presets: " + (allPresets != null ? allPresets.size() : null));

        // The device list is cleared first, so a null result from the controller leaves it empty
        // rather than holding old devices.
        fragment.zoneDevices.clear();
        List<DeviceGroup> devices = fragment.playFiController.getZoneDevicesSorted(ZoneId.ZONE_0, SortOrder.ALPHABETICAL);
        if(devices != null) {
            fragment.zoneDevices.addAll(devices);
        }
        fragment.updatePresetList(allPresets);
    }
}
