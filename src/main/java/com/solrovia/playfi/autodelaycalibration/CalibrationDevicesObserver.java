/*
 * Stores each new device group list on the owning fragment. If the fragment already has an
 * adapter, it also rebuilds the displayed items.
 */
package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

import java.util.List;

/**
 * Observer that updates the fragment's device list.
 */
class CalibrationDevicesObserver implements Observer<List<DeviceGroup>> {

    final SyncHelperFragment owner;

    CalibrationDevicesObserver(SyncHelperFragment f) {
        owner = f;
    }

    @Override
    public void onChanged(List<DeviceGroup> devices) {
        // Saved even without an adapter, so items built later see the latest list.
        owner.devices = devices;

        if (owner.hasAdapter()) {
            owner.setItems(owner.getItems());
        }
    }
}
