/*
 * Loader that merges two speaker groups into one named stereo group through the shared
 * PlayFiController and returns whether that worked as a Boolean. getLogTag supplies the tag string
 * for the ResultCachingLoader base.
 */
package com.solrovia.playfi.speaker.stereoname.loader;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class StereoCreateLoader extends ResultCachingLoader<Boolean> {

    private final String stereoName;
    private final DeviceGroup firstSpeaker;
    private final DeviceGroup secondSpeaker;

    public StereoCreateLoader(Context context, String stereoName, DeviceGroup firstSpeaker, DeviceGroup secondSpeaker) {
        super(context);
        this.stereoName = stereoName;
        this.firstSpeaker = firstSpeaker;
        this.secondSpeaker = secondSpeaker;
    }

    @Override
    public String getLogTag() {
        return "PlayFiStereoCreateAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        Logger.debug("PlayFiStereoCreateAsyncTaskLoader", "loadInBackground()");

        boolean result;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            // The first speaker, the second speaker and the name go to groupDevices in that order.
            // A GroupException becomes false; any other exception is not caught here.
            result = playFiController.groupDevices(firstSpeaker, secondSpeaker, stereoName);
        }
        catch(DeviceGroup.GroupException e) {
            result = false;
        }
        Logger.debug("PlayFiStereoCreateAsyncTaskLoader", "loadInBackground() - result: " + result);

        return result;
    }

}
