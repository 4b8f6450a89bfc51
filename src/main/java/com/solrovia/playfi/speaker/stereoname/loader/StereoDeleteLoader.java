/*
 * Loader that asks PlayFiController to run a numbered command on one speaker group and returns the
 * command's Boolean outcome.
 */
package com.solrovia.playfi.speaker.stereoname.loader;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class StereoDeleteLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup speaker;

    public StereoDeleteLoader(Context context, DeviceGroup speaker) {
        super(context);
        this.speaker = speaker;
    }

    @Override
    public String getLogTag() {
        return "PlayFiStereoDeleteAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        Logger.debug("PlayFiStereoDeleteAsyncTaskLoader", "loadInBackground()");

        PlayFiController playFiController = PlayFiController.getInstance();
        // Command 4000004 takes a key string and the speaker in an Object array. The untyped
        // result is cast to Boolean and unboxed, so a null or non-Boolean return throws instead of
        // giving false.
        boolean result = (Boolean)playFiController.dispatchCommand(4000004, new Object[]{"YOUR_DEVELOPER_KEY", speaker});
        Logger.debug("PlayFiStereoDeleteAsyncTaskLoader", "loadInBackground() - result: " + result);

        return result;
    }

}
