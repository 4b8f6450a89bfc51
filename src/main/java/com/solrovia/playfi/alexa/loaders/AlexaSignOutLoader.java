/*
 * Signs a device group out on a background loader, for one speaker of a stereo pair or for the
 * whole group, then waits until the group stops reporting registration. The poll uses
 * checkDeviceIndex or isDeviceOffline, the same pair of queries that AlexaSetupSkipLoader treats
 * as registered. Only the first call's result is returned.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaSignOutLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup device;
    private final int index;

    public AlexaSignOutLoader(Context context, DeviceGroup device, int index) {
        super(context);
        this.device = device;
        this.index = index;
    }

    @Override
    public Boolean loadInBackground() {
        boolean signOutOkay = false;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            // Index -1, an index not below the device-name count, or a non-stereo group selects
            // isDeviceReady. A GroupException makes the result false and skips the wait.
            if (index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                signOutOkay = playFiController.isSlotEnabled(device,index);
            }else{
                signOutOkay = playFiController.isDeviceReady(device);
            }
        } catch (DeviceGroup.GroupException e) {
            signOutOkay = false;
        }

        if (signOutOkay) {
            // Poll until the device no longer reports being linked
            for (int time_loop = 0; time_loop <= 20; time_loop++) {
                Logger.debug(getLogTag(), "time_loop - " + time_loop);
                boolean stillLinked = false;
                try {
                    // Like the call above, this check chooses the per-slot query only for a valid
                    // index into a stereo pair.
                    if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index){
                        stillLinked = playFiController.checkDeviceIndex(device,index);
                    }else {
                        stillLinked = playFiController.isDeviceOffline(device);
                    }
                } catch (DeviceGroup.GroupException e) {
                    stillLinked = false;
                }

                if (!stillLinked)
                    break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return signOutOkay;
    }

    @Override
    public String getLogTag() {
        return "AlexaSignOutAsyncTaskLoader";
    }
}
