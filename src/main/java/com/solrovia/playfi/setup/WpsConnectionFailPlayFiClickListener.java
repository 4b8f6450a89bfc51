/*
 * Click handler on the WPS-failure screen that moves setup onto a setup network. It selects the
 * first network from the setup manager's list, asks the manager to connect, and opens the PlayFi
 * WPS screen only when that call returns true.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.device.info.SetupNetwork;

import java.util.List;

class WpsConnectionFailPlayFiClickListener implements View.OnClickListener {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupWpsConnectionFailActivity activity;

    //############################################################################
    // Constructor
    //############################################################################

    WpsConnectionFailPlayFiClickListener(SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        List<SetupNetwork> setupNetworks;

        setupNetworks = activity.setupManager.getSetupNetworks();

        // An empty list skips the selection, but the connect call below still runs.
        if (setupNetworks.size() > 0) {
            // The first entry is replaced in the list by whatever selectSetupNetwork returns for
            // it.
            setupNetworks.set(0, activity.setupManager.selectSetupNetwork(setupNetworks.get(0), true));
        }

        // On false nothing happens, and the user stays on this screen.
        if (activity.setupManager.connectToNetwork(null)) {

            Intent intent = new Intent(v.getContext(), SetupWpsPlayFiActivity.class);
            activity.startActivityForResult(intent, 0);

        }

    }
}
