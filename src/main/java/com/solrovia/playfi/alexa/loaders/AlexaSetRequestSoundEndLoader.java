/*
 * Sets an on/off option on a device group on a background loader through checkDeviceSlot or
 * checkDevice, then waits for the device to report the requested value. Both phases pick the
 * per-speaker or group-wide call with the same stereo-pair and index condition. The method returns
 * the write's result whether or not the read-back ever matched.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaSetRequestSoundEndLoader extends ResultCachingLoader<Boolean> {

    private final boolean enabled;
    private final DeviceGroup device;
    private final int index;

    public AlexaSetRequestSoundEndLoader(Context context, DeviceGroup device, int index, boolean enabled){
        super(context);
        this.device=device;
        this.index=index;
        this.enabled = enabled;
    }
    @Override
    public Boolean loadInBackground()  {
        boolean result=false;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                result = playFiController.checkDeviceSlot(device,index,enabled);
            }else{
                result = playFiController.checkDevice(device, enabled);
            }
        } catch (DeviceGroup.GroupException e) {
            result = false;
        }
        // The wait runs only if the write returned true: up to 21 reads of isDeviceActive or
        // isDeviceLocked, with one second between unmatched reads, then three more seconds. The
        // worst case is roughly 24 seconds.
        if (result) {
            // Poll until the device reports the requested setting
            for (int time_loop = 0; time_loop <= 20; time_loop++) {
                Logger.debug(getLogTag(), "time_loop - " + time_loop);
                boolean enableFlag = false;
                try {
                    if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                        enableFlag = playFiController.isDeviceActive(device,index);
                    }else{
                        enableFlag = playFiController.isDeviceLocked(device);
                    }
                } catch (DeviceGroup.GroupException e) {
                    // A read that throws is treated as false, which matches and stops the loop
                    // only when enabled is false.
                    enableFlag = false;
                }

                if (enableFlag == enabled)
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
        return result;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetRequestSoundEndAsyncTaskLoader";
    }
}
