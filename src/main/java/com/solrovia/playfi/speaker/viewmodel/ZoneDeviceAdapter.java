/*
 * Exposes the view model's controller as a ZoneController. Both volume getters read the
 * controller's current device volume, and setVolume does nothing. setVolumeAndMode hands off to
 * applyVolume with this adapter passed in as the controller.
 */
package com.solrovia.playfi.speaker.viewmodel;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.list.listener.ZoneController;
import com.solrovia.playfi.speaker.list.listener.ZoneVolumeUtilsKt;

class ZoneDeviceAdapter implements ZoneController {
    final ZoneFragmentViewModel viewModel;

    ZoneDeviceAdapter(ZoneFragmentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int getVolume(DeviceGroup device) {
        return viewModel.controller.getDeviceVolume(device);
    }

    @Override
    public int getSavedVolume(DeviceGroup device) {
        // Reads the same live value as getVolume, so the saved and current volumes returned here
        // are equal.
        return viewModel.controller.getDeviceVolume(device);
    }

    @Override
    public void setVolume(DeviceGroup device, int volume) {
    }

    @Override
    public void setVolumeAndMode(DeviceGroup device, int volume, int saveType) {
        ZoneVolumeUtilsKt.applyVolume(this, device, volume, saveType);
    }
}
