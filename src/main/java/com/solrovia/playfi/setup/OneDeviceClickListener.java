/*
 * Button handler that prepares the first detected setup network and, if the scanner then connects,
 * opens the WPS screen. Selection replaces the list's first entry with the object
 * selectSetupNetwork returns, so later reads of that list see the selected version.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.device.info.SetupNetwork;

import java.util.List;

class OneDeviceClickListener implements View.OnClickListener {
    final SetupOneDeviceDetectedActivity activity;

    OneDeviceClickListener(SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<SetupNetwork> setupNetworks = activity.networkScanner.getSetupNetworks();
        // With no setup networks the selection step is skipped, but the connect attempt below
        // still runs.
        if(setupNetworks.size() > 0)
        {
            SetupNetwork currentSetupNetwork = setupNetworks.get(0);
            currentSetupNetwork = activity.networkScanner.selectSetupNetwork(currentSetupNetwork, true);
            setupNetworks.set(0, currentSetupNetwork);
        }

        // The WPS screen opens only when connectToNetwork returns true; on false nothing else
        // happens here.
        if (activity.networkScanner.connectToNetwork(null)) {
            final Intent intent = new Intent(v.getContext(), SetupWpsPlayFiActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
