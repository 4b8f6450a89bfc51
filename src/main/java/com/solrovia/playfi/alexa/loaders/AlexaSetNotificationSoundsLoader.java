/*
 * Applies an on/off setting to a device group on a background loader, then polls until the device
 * reports the same value. The write and the read-back use the same condition to choose between the
 * per-speaker calls for a stereo pair and the group-wide calls. Only the write's result is
 * returned, so a poll that never matches still returns true after the full wait.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaSetNotificationSoundsLoader extends ResultCachingLoader<Boolean> {

    private final boolean enabled;
    private final DeviceGroup device;
    private final int index;

    public AlexaSetNotificationSoundsLoader(Context context, DeviceGroup device, int index, boolean enabled){
        super(context);
        this.device=device;
        this.index=index;
        this.enabled = enabled;
    }
    @Override
    public Boolean loadInBackground()  {
        boolean result= false;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                result = playFiController.setDeviceSlotFlag(device,index,enabled);
            }else{
                result = playFiController.setDeviceFlag(device, enabled);
            }
        } catch (DeviceGroup.GroupException e) {
            result =  false;
        }
        // Polling runs only after a successful write: up to 21 reads of isDevicePresent or
        // isDeviceBusy. It stops when a read equals enabled and otherwise sleeps one second, then
        // pauses a fixed three seconds, about 24 seconds at worst.
        if (result) {
            // Poll until the device reports the requested setting
            for (int time_loop = 0; time_loop <= 20; time_loop++) {
                Logger.debug(getLogTag(), "time_loop - " + time_loop);
                boolean useFlag = false;
                try {
                    if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index) {
                        useFlag = playFiController.isDevicePresent(device,index);
                    }else{
                        useFlag = playFiController.isDeviceBusy(device);
                    }
                } catch (DeviceGroup.GroupException e) {
                    // A failed read counts as false, so it ends the poll early when disabling and
                    // keeps the poll going when enabling.
                    useFlag = false;
                }
                if (useFlag == enabled)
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
        return "AlexaSetNotificationSoundsAsyncTaskLoader";
    }
}
