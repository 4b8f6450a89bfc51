/*
 * Loader that pings a speaker group through PlayFiController. It returns true only when the group
 * has exactly two device names and the ping reports success.
 */
package com.solrovia.playfi.speaker.stereoname.loader;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class StereoSwitchLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup speaker;

    public StereoSwitchLoader(Context context, DeviceGroup speaker) {
        super(context);
        this.speaker = speaker;
    }

    @Override
    public String getLogTag() {
        return "PlayFiStereoSwitchAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        Logger.debug("PlayFiStereoSwitchAsyncTaskLoader", "loadInBackground()");

        boolean result = false;
        PlayFiController playFiController = PlayFiController.getInstance();
        // Any other member count skips the ping and yields false; for example, three names means
        // no device is contacted. A GroupException also yields false.
        if(speaker.getDeviceNames().size() == 2) {
            try {
                result = playFiController.pingDevice(speaker);
            }
            catch (DeviceGroup.GroupException e) {
                result = false;
            }
        }
        Logger.debug("PlayFiStereoSwitchAsyncTaskLoader", "loadInBackground() - result: " + result);

        return result;
    }

}
