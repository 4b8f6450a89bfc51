/*
 * Connect button handler that finds the router the phone is on, then either asks the user to fix
 * the Wi-Fi connection or picks the next setup step. Being on the wrong network is checked before
 * a missing connection, and each case gets a non-cancellable OK/Cancel dialog. Once the phone is
 * connected, the band mode computed from the setup networks chooses between showing the device
 * result and opening 2.4 GHz band setup.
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

class OneDeviceDetectedConnectClickListener implements View.OnClickListener {

    final SetupOneDeviceDetectedActivity activity;

    OneDeviceDetectedConnectClickListener(final SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        List<RouterInfo> currentNetworks = activity.networkScanner.getRouters();
        RouterInfo mCurrentInfoLocal = activity.playFiManager.findCurrentRouter(currentNetworks);
        // When no matching router is found, the phone counts as not connected, so
        // currentlyConnected is true only when the router is non-null.
        boolean currentlyConnected = (mCurrentInfoLocal == null ? false : mCurrentInfoLocal.isCurrentlyConnected());

        // Checked first, so the wrong-network dialog wins even when the phone is also not
        // connected.
        if(activity.networkScanner.isOnWrongNetwork()){
            androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(activity.context);
            ad.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Proper_Wifi));
            // Not cancellable, so the dialog closes only through its OK or Cancel button.
            ad.setCancelable(false);
            ad.setPositiveButton(android.R.string.ok, new WifiSettingsClickListener2(this));
            ad.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this));
            ad.show();
        }else if (currentlyConnected == false) {
            Logger.debug("temp3", "Shared.mCurrentWifiInfo is null");
            androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(activity.context);
            ad.setMessage(activity.getApplicationContext().getText(R.string.Connect_To_Wifi));
            ad.setCancelable(false);
            ad.setPositiveButton(android.R.string.ok, new WifiSettingsDialogListener(this));
            ad.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this));
            ad.show();
        } else {
            // Reached only with a connected, non-null router, so the router can be dereferenced
            // below.
            List<SetupNetwork> setupNetworks = activity.networkScanner.getSetupNetworks();
            BandMode bandMode = activity.playFiManager.computeBandMode(setupNetworks);
            // Stored before the switch, so every band mode, UNKNOWN included, records this router.
            activity.playFiManager.setCurrentRouter(mCurrentInfoLocal);
            switch (bandMode) {
                // No band mode could be derived: the user sees a short toast, and UNKNOWN is still
                // saved.
                case UNKNOWN:
                    Logger.debug("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - NO devices selected for setup!");
                    Toast.makeText(activity.getApplicationContext(), R.string.Nothing_Found_to_Setup, Toast.LENGTH_SHORT).show();
                    activity.playFiManager.setBandMode(bandMode);
                    break;
                case SINGLE_BAND:
                    activity.playFiManager.setBandMode(bandMode);
                    // On a 5 GHz router, 2.4 GHz band setup opens instead; for example,
                    // SINGLE_BAND while connected at 5 GHz calls openBandSetup with GHZ_2_4. A
                    // router on any other band gets no next step.
                    if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        activity.showDeviceResult(view, mCurrentInfoLocal);
                    } else if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.openBandSetup(view, FrequencyBand.GHZ_2_4);
                    }
                    break;
                case DUAL_BAND:
                    // Both bands lead to the device result, unlike SINGLE_BAND and MIXED_BAND.
                    activity.playFiManager.setBandMode(bandMode);
                    //Both bands connect the same way.
                    if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        activity.showDeviceResult(view, mCurrentInfoLocal);
                    } else if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.showDeviceResult(view, mCurrentInfoLocal);
                    }
                    break;
                case MIXED_BAND:
                    // Same handling as SINGLE_BAND: 2.4 GHz shows the result, and 5 GHz opens 2.4
                    // GHz band setup.
                    activity.playFiManager.setBandMode(bandMode);
                    if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_2_4) {
                        activity.showDeviceResult(view, mCurrentInfoLocal);
                    } else if (mCurrentInfoLocal.getFrequencyBand() == FrequencyBand.GHZ_5) {
                        activity.openBandSetup(view, FrequencyBand.GHZ_2_4);
                    }
                    break;
                // Reached only for a band mode value not listed above; it is logged and nothing
                // else happens.
                default:
                    Logger.error("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - SWITCH WENT TO DEFAULT???!!");
                    break;
            }
        }
    }
}
