/*
 * Runs a sign-out check for a device group on a background loader and, if it succeeds, waits for
 * the group to stop reporting a link. A stereo pair of exactly two speakers is checked speaker by
 * speaker; any other group goes through one group-wide call. The Boolean result comes from the
 * first phase only, and the polling phase just delays the return.
 */
package com.solrovia.playfi.alexa.loaders;

import android.content.Context;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultCachingLoader;

public class AlexaConnectedSpeakerSignOutLoader extends ResultCachingLoader<Boolean> {

    private final DeviceGroup device;

    public AlexaConnectedSpeakerSignOutLoader(Context context, DeviceGroup device){
        super(context);
        this.device=device;
    }
    @Override
    public Boolean loadInBackground()  {
        boolean signOutOkay = false;
        PlayFiController playFiController = PlayFiController.getInstance();
        try {
            // Each speaker for which isSpeakerEaAt is true and setDeviceSlot succeeds must pass
            // isSourceAvailable. One failure returns false at once and skips the wait. If no
            // speaker qualifies, the result stays false.
            if (device.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && device.getDeviceNames().size() == 2) {
                for (int i = 0; i < device.getDeviceNames().size(); i++) {
                    if ((device.isSpeakerEaAt(i))) {
                        if (playFiController.setDeviceSlot(device, i)) {
                            signOutOkay = playFiController.isSourceAvailable(device, i);
                            if (!signOutOkay)
                                return false;
                        }
                    }
                }
            } else {
                signOutOkay = playFiController.isDeviceMuteable(device);
            }
        } catch (DeviceGroup.GroupException e) {
            signOutOkay = false;
        }

        if (signOutOkay) {
            // Poll until the device no longer reports being linked
            for (int time_loop = 0; time_loop <= 20; time_loop++) {
                Logger.debug(getLogTag(), "time_loop - " + time_loop);
                boolean stillLinked = false;
                try {
                    stillLinked = playFiController.isDeviceLinked(device);
                } catch (DeviceGroup.GroupException e) {
                    stillLinked = false;
                }

                if (!stillLinked)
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

        return signOutOkay;
    }

    @Override
    public String getLogTag() {
        return "AlexaConnectedSpeakerSignOutAsyncTaskLoader";
    }
}
