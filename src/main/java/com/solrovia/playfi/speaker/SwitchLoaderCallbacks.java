/*
 * Drives a ZoneModule's switch loader. The loader is built from the group, device list and device
 * serialized in the args Bundle. When it finishes, the result Bundle decides whether to pair with
 * the returned group or device, or to clear the zone and refresh. In either case the loader is
 * destroyed and the owner's switch flags and active session are cleared afterwards.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;

class SwitchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Bundle> {

    final ZoneModule owner;

    SwitchLoaderCallbacks(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
        Logger.debug(owner.getModuleName(), "SwitchLoader - onLoaderReset called");
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        Logger.debug(owner.getModuleName(), "SwitchLoader - onCreateLoader called");

        // args must not be null; each key is cast to its expected type, and a missing key yields
        // null, which is passed on to SwitchAsyncTaskLoader.
        DeviceGroup2 switching = (DeviceGroup2) args.getSerializable("switch_playfi_group");
        ArrayList<DeviceGroup> deviceList =
                (ArrayList<DeviceGroup>) args.getSerializable("switch_playfi_group_device_list");
        DeviceGroup device = (DeviceGroup) args.getSerializable("switch_playfi_device");

        return new ZoneModule.SwitchAsyncTaskLoader(owner.hostActivity, owner.getModuleName(), owner.getZoneEnum(), device, switching, deviceList);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
        final boolean pairAfterSwitching;
        final DeviceGroup2 switching;
        final ArrayList<DeviceGroup> deviceList;
        final DeviceGroup device;

        // A null result is handled as a switch with nothing to pair, so the else branch below
        // clears the zone.
        if(data != null){
            pairAfterSwitching = data.getBoolean("switch_pair_boolean", false);
            switching = (DeviceGroup2) data.getSerializable("switch_playfi_group");
            deviceList = (ArrayList<DeviceGroup>) data.getSerializable("switch_playfi_group_device_list");
            device = (DeviceGroup) data.getSerializable("switch_playfi_device");
        } else {
            pairAfterSwitching = false;
            switching = null;
            deviceList = null;
            device = null;
        }

        Logger.debug(owner.getModuleName(), "SwitchLoader - onLoadFinished called - " +
                "tryToPair: " + pairAfterSwitching + ", group: " + switching + ", device: " + device + "");

        LoaderManager loaderManager = owner.moduleHost.getModuleLoaderManager();
        // The loader ID is the zone index plus 3002, so zone index 1 gives 3003 and each zone has
        // its own switch loader ID.
        int loadID = owner.settings.getZoneIndex(owner.zone) + 3002;
        loaderManager.destroyLoader(loadID);

        owner.transitioningToSwitch = false;

        // Group pairing takes precedence: the device is used only when no group came back, and if
        // neither is present nothing is paired.
        if(pairAfterSwitching){
            if(switching != null) {
                owner.pairWithGroup(switching, true, deviceList);
            } else if (device != null) {
                owner.pairWithDevice(device);
            }
        }
        else{
            //Check whether any other zone is still paired; if none is and no devices are known, start searching for speakers.
            boolean foundGroupPaired = false;
            // Scans zone indices 0 to 3 and skips this module's own zone.
            for (int i = 0; i < 4; i++) {
                ZoneId zone = owner.settings.getZoneByIndex(i);
                if(zone != owner.getZoneEnum() && owner.playFiController.isZonePaired(zone)){
                    foundGroupPaired = true;
                }
            }

            // The device count is read before clearZone runs, so the search decision below uses
            // the count from before this zone is cleared.
            int numDevicesFound = owner.playFiController.getFoundDeviceCount();

            owner.settings.removeZoneWhichIsPlayingService(owner.zone);
            owner.moduleHost.onZoneSelected(owner.zone);
            owner.playFiController.clearZone(owner.zone);

            if(numDevicesFound == 0 && !foundGroupPaired) {
                Logger.debug(owner.getModuleName(), "SwitchPairingTask() - startSearchingForPlayFiDevices()");
                owner.playFiController.startSearchingForPlayFiDevices();
            }

            owner.onRefresh();
        }

        // Runs on both branches, after the pair or clear calls above.
        owner.switchLoaderInitialized = false;

        owner.settings.removeActiveSession(owner.getModuleName());
    }
}
