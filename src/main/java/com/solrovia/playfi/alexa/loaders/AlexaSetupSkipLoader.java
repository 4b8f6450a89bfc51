/*
 * Walks a list of device groups on a background loader and, for each one not found registered,
 * makes a skip call, returning how many of those calls failed. A group is checked per speaker when
 * it is a stereo pair that the shared index fits, and as a whole otherwise. The same index applies
 * to every group in the list, and an empty list returns 0.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

import java.util.List;

public class AlexaSetupSkipLoader extends ResultCachingLoader<Integer> {

    private final List<DeviceGroup> devices;
    private final int index;

    public AlexaSetupSkipLoader(Context context, List<DeviceGroup> devices,  int index) {
        super(context);
        this.devices = devices;
        this.index = index;
    }

    @Override
    public Integer loadInBackground()  {
        int numberFailed = 0;
        PlayFiController playFiController = PlayFiController.getInstance();
        for (DeviceGroup device : devices) {
            boolean alexaRegistered = false;
            boolean skipSuccess;
            // A GroupException from any call is swallowed, so that group adds nothing to the
            // count. Example: three groups, one registered, one skipped fine and one whose skip
            // returns false gives 1.
            try {
                if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index){
                    // The && short-circuits, so checkDeviceIndex runs only when
                    // isSpeakerGaAt(index) is true. A registered speaker gets no skip call and is
                    // never counted as failed.
                    alexaRegistered = device.isSpeakerGaAt(index) && playFiController.checkDeviceIndex(device,index);
                    Logger.verbose(getLogTag(), "Device " + device.getGroupLabel() + " alexaRegistered: " + alexaRegistered);
                    if (!alexaRegistered) {
                        skipSuccess = playFiController.setSlotEnabled(device,index);
                        Logger.debug(getLogTag(), "Device " + device.getGroupLabel() + " skip success: " + skipSuccess);
                        if (!skipSuccess)
                            numberFailed++;
                    }
                }else {
                    alexaRegistered = device.hasAnyGaDevice() && playFiController.isDeviceOffline(device);
                    Logger.verbose(getLogTag(), "Device " + device.getGroupLabel() + " alexaRegistered: " + alexaRegistered);
                    if (!alexaRegistered) {
                        skipSuccess = playFiController.isDeviceAvailable(device);
                        Logger.debug(getLogTag(), "Device " + device.getGroupLabel() + " skip success: " + skipSuccess);
                        if (!skipSuccess)
                            numberFailed++;
                    }
                }
            } catch (DeviceGroup.GroupException e) {
            }
        }

        Logger.debug(getLogTag(), "numberFailed: " + numberFailed);
        return numberFailed;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetupSkipAsyncTaskLoader";
    }
}
