/*
 * Background task that sends one text command to a device group through the controller and reports
 * whether the send succeeded. Only the first group passed to execute is used, and onPostExecute
 * only logs the outcome.
 */
package com.solrovia.playfi.speaker.rename.cue;

import android.os.AsyncTask;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;

public class AudioCueTask extends AsyncTask<DeviceGroup, Void, Boolean> {
    private final String tag;
    private final PlayFiController controller;

    public AudioCueTask(String tag, PlayFiController controller) {
        this.tag = tag;
        this.controller = controller;
    }

    @Override
    protected Boolean doInBackground(DeviceGroup... params) {

        boolean result = false;
        DeviceGroup targetDeviceGroup = params[0];

        if (targetDeviceGroup != null) {
            Logger.debug(tag,"AudioCueTask entered with " + targetDeviceGroup.getGroupLabel());

            try {
                // A GroupException is swallowed and leaves result false, so a failed send and a
                // null group both end as false.
                result = controller.sendTextCommandToDevice(targetDeviceGroup, 50);
            } catch (DeviceGroup.GroupException e) {
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean finishedSuccessfully) {
        Logger.debug(tag, "AudioCueTask - onPostExecute: " + finishedSuccessfully);
    }
}
