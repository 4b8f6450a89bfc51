/*
 * Decides where setup goes when the user confirms the devices to set up. It first checks the
 * phone's Wi-Fi: a wrong network or no connected router each raises a dialog and stops there.
 * Otherwise it computes a band mode from the broadcasting networks and stores it and the current
 * router in the SDK. It then opens either password entry for the connected router or band setup
 * for the other band, depending on the mode, the router's band and the activity's mixed-band flag.
 */
package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.AppSession.BandMode;

import java.util.List;

/**
 *   An OnClickListener in SetupMultipleDevicesDetectedActivity that starts setup for the selected devices
 */
class MultipleDevicesNextClickListener implements View.OnClickListener {

    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesNextClickListener(
            final SetupMultipleDevicesDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        final List<RouterInfo> wifiInfoList = activity.mDeviceManager.getRouters();

        // A missing router counts as not connected, so the switch below, which reads
        // deviceConnectedTo, never sees null.
        boolean wifiConnected = false;
        final RouterInfo deviceConnectedTo = activity.mSdk.findCurrentRouter(wifiInfoList);

        if (null == deviceConnectedTo) {
            wifiConnected = false;
        } else {
            wifiConnected = deviceConnectedTo.isCurrentlyConnected();
        }

        // The wrong-network check comes first, so even a connected phone gets the proper-Wi-Fi
        // dialog.
        if (activity.mDeviceManager.isOnWrongNetwork()) {

            // The dialog is not cancelable, so the user must pick a button; both button listeners
            // get this instance as their owner.
            final androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(activity.mContext);
            adb.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Proper_Wifi));
            adb.setCancelable(false);
            adb.setPositiveButton(android.R.string.ok, new WifiSettingsOpenListener(this));
            adb.setNegativeButton(android.R.string.cancel, new WifiDialogDismissListener(this));
            adb.show();
        }
        else if  (!wifiConnected) {
            Logger.debug("temp3","Shared.mCurrentWifiInfo is null");

            final androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(activity.mContext);
            adb.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Wifi));
            adb.setCancelable(false);
            adb.setPositiveButton(android.R.string.ok, new WifiSettingsLaunchListener(this));
            adb.setNegativeButton(android.R.string.cancel, new WifiDialogNeutralListener(this));
            adb.show();
        } else {

            final List<SetupNetwork> selectedDevices = activity.mDeviceManager.getBroadcastingNetworks();
            final BandMode devicesBandMode = activity.mSdk.computeBandMode(selectedDevices);

            // The router is stored before the switch, so it is set even when nothing is found to
            // set up.
            activity.mSdk.setCurrentRouter(deviceConnectedTo);
            switch(devicesBandMode) {
                // UNKNOWN only shows a toast and stores the mode; the user stays on this screen.
                case UNKNOWN: {
                    //no devices selected for setup
                    Logger.debug("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - NO devices selected for setup!");
                    Toast.makeText(activity.getApplicationContext(), R.string.Nothing_Found_to_Setup, Toast.LENGTH_SHORT).show();
                    activity.mSdk.setBandMode(devicesBandMode);
                    break;
                }
                case SINGLE_BAND: {
                    activity.mSdk.setBandMode(devicesBandMode);

                    // Example: with a single-band group and the phone on 5 GHz, band setup opens
                    // for 2.4 GHz; on 2.4 GHz the password screen opens directly. A router on any
                    // other band opens nothing.
                    if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        activity.openPasswordSetup(v, deviceConnectedTo);
                    } else if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.openBandSetup(v, FrequencyBand.GHZ_2_4);
                    }

                    break;
                }
                case DUAL_BAND: {

                    activity.mSdk.setBandMode(devicesBandMode);
                    // On 2.4 GHz a dual-band group skips the password only when the activity
                    // flagged mixed bands, going to 5 GHz band setup instead; on 5 GHz it always
                    // asks for the password.
                    if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {

                        // if we found mixed bands, don't jump to password
                        if (activity.mMixedBands) {
                            activity.openBandSetup(v, FrequencyBand.GHZ_5);
                        } else {
                            activity.openPasswordSetup(v, deviceConnectedTo);
                        }

                    } else if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.openPasswordSetup(v, deviceConnectedTo);
                    }

                    break;
                }
                // MIXED_BAND takes the same routes as SINGLE_BAND.
                case MIXED_BAND: {
                    activity.mSdk.setBandMode(devicesBandMode);

                    if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        activity.openPasswordSetup(v, deviceConnectedTo);
                    } else if (deviceConnectedTo.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.openBandSetup(v, FrequencyBand.GHZ_2_4);
                    }

                    break;
                }
                default: {
                    Logger.error("com.solrovia.playfi", "SetupMultipleDevicesDetectedActivity - SWITCH WENT TO DEFAULT???!!");
                    break;
                }
            }
        }
    }
}
