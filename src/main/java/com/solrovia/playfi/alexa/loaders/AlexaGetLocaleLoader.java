/*
 * Reads a string from a device group on a background loader, either for one speaker of a stereo
 * pair or for the group as a whole, and returns an empty string when the controller throws.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaGetLocaleLoader extends ResultCachingLoader<String> {

    private final DeviceGroup device;
    private final int index;


    public AlexaGetLocaleLoader(Context context, DeviceGroup device, int index){
        super(context);
        this.device=device;
        this.index=index;
    }

    @Override
    public String loadInBackground() {
        String locale = "";
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            // The per-speaker call runs only for a stereo pair whose index is not -1 and is below
            // the number of device names. For example, index 1 of a two-speaker pair qualifies,
            // while index 2 falls back to the group call.
            if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index){
                locale =  playFiController.getSlotName(device,index);
            }else {
                locale = playFiController.getDeviceInput(device);
            }
        } catch (DeviceGroup.GroupException e) {
            locale = "";
        }
        return locale;
    }

    @Override
    public String getLogTag() {
        return "AlexaGetLocaleAsyncTaskLoader";
    }
}
