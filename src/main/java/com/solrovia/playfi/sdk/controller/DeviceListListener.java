package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Callbacks for changes to a list of speaker setup configurations.
 */
@Deprecated
public interface DeviceListListener {
    /**
     * Each callback receives only the configurations affected by that change.
     */
    void onDevicesAdded(List<SpeakerSetupConfig> devicesFound);

    void onDevicesRemoved(List<SpeakerSetupConfig> lostDevices);

    void onDevicesUpdated(List<SpeakerSetupConfig> updatedDevices);

    void onDevicesChanged(List<SpeakerSetupConfig> changedDevices);
}
