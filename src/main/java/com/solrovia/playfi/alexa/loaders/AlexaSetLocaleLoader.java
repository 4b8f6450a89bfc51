/*
 * Writes the given locale string to a device group on a background loader, per speaker for a
 * stereo pair or group-wide otherwise, and reports whether the controller call succeeded.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaSetLocaleLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup device;
    private final int index;
    private final String locale;


    public AlexaSetLocaleLoader(Context context, DeviceGroup device, int index, String locale){
        super(context);
        this.device=device;
        this.index=index;
        this.locale=locale;
    }

    @Override
    public Boolean loadInBackground() {
        boolean result = false;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            // Uses the same rule as AlexaGetLocaleLoader: index -1, an index not below the
            // device-name count, or a non-stereo group sends the call through setDeviceLabel. A
            // GroupException yields false.
            if(index!=-1 && device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() > index){
                result =  playFiController.setDeviceLabelIndex(device,index,locale);
            }else {
                result = playFiController.setDeviceLabel(device,locale);
            }
        } catch (DeviceGroup.GroupException e) {
            result = false;
        }
        return result;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetLocaleAsyncTaskLoader";
    }
}
