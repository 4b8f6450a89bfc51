package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * Asynchronous task that sends a command to a speaker group, or to a single device of it when a device id is given.
 */
class SpeakerCommandTask extends PriorityTask<Void, Void, Boolean> {
    private final DeviceGroup zone;
    private final String deviceId;

    SpeakerCommandTask(DeviceGroup zone) {
        this(zone, null);
    }

    SpeakerCommandTask(DeviceGroup zone, String deviceId) {
        this.zone = zone;
        this.deviceId = deviceId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false when the controller throws GroupException, so a failed send shows up as
        // false rather than as an exception.
        boolean result = false;
        try {
            if (this.deviceId == null) {
                result = PlayFiController.getInstance().sendTextCommandToDevice(this.zone, 50);
            } else {
                result = PlayFiController.getInstance().sendTextCommand(this.zone, this.deviceId, 50);
            }
        } catch (DeviceGroup.GroupException ge) {
        }
        return result;
    }

    /**
     * The result is discarded, so nothing reacts to a send succeeding or failing.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        //no-op
    }
}
