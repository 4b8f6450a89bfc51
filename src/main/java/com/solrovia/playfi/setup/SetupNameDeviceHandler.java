/*
 * Message handler for the device-naming screen that reacts to state flags set on the activity. If
 * pairing was delayed, it dispatches a command for the current device when one remains. Otherwise
 * a forced stop hides the progress, advances and restarts pairing unless this is the final device,
 * and shows the not-found dialog. Failing both, the progress is hidden once the main zone reports
 * paired. Only the first matching branch runs for each message.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrovia.playfi.Logger;

class SetupNameDeviceHandler extends Handler {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupNameDeviceActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    SetupNameDeviceHandler(SetupNameDeviceActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // Branch order matters: a pending delayed pairing takes precedence over a force-kill,
        // which takes precedence over the paired check.
        if(activity.mPairingDelayed) {
            // The guard skips the dispatch when the list is missing or the index is past its end.
            // In that case mPairingDelayed stays set for the next message.
            if ((activity.mDevicesToRename != null) && (activity.mCurrentIndex < activity.mDevicesToRename.size())) {
                // The command code and string are passed as they are. The second element is the
                // device at the current index.
                activity.controllerSdk.dispatchCommand(4000000, new Object[]{ "de23hn2207d99r74hkp169a3fyz035h633t65o94", activity.mDevicesToRename.get(activity.mCurrentIndex) });
                activity.mPairingDelayed = false;
            }
        } else if(activity.mForceKill) {
            Logger.info("com.solrovia.playfi", "SetupNameDeviceActivity - mbForceKill!");

            // Cleared first, so each force-kill is handled by only one message.
            activity.mForceKill = false;
            activity.mProgressDialog.hide();
            if(!activity.mFinalDevice) {
                activity.advanceToNextDevice();
                activity.startPairing();
            }
            // The not-found dialog is shown for the final device too, after the progress is
            // hidden.
            activity.showNotFoundDialog();
        } else if(activity.controllerSdk.isMainZonePaired()) {
            Logger.info("com.solrovia.playfi", "SetupNameDeviceActivity - isPaired(), hiding Dialog!");
            activity.mProgressDialog.hide();
        }
    }
}
