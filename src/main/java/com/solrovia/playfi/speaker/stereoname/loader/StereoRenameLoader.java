/*
 * Loader that renames a speaker group by dispatching a numbered command through PlayFiController
 * and returns the command's Boolean outcome.
 */
package com.solrovia.playfi.speaker.stereoname.loader;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class StereoRenameLoader extends ResultCachingLoader<Boolean> {

    private final String newName;
    private final DeviceGroup speaker;

    public StereoRenameLoader(Context context, String newName, DeviceGroup speaker) {
        super(context);
        this.newName = newName;
        this.speaker = speaker;
    }

    @Override
    public String getLogTag() {
        return "PlayFiStereoRenameAsyncTaskLoader";
    }

    @Override
    public Boolean loadInBackground() {
        Logger.debug("PlayFiStereoRenameAsyncTaskLoader", "loadInBackground()");

        PlayFiController playFiController = PlayFiController.getInstance();
        // The arguments are a key string, the group, the new name and the group's label, which is
        // read before the command runs. A null or non-Boolean return throws on the cast or the
        // unboxing.
        boolean result = (Boolean)playFiController.dispatchCommand(4000005, new Object[]{"YOUR_DEVELOPER_KEY", speaker, newName, speaker.getGroupLabel()});
        Logger.debug("PlayFiStereoRenameAsyncTaskLoader", "loadInBackground() - result: " + result);

        return result;
    }

}
