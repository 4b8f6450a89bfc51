/*
 * Reacts to the network-change flag of NetworkChangeViewModel for the setup activity. It acts only
 * when the setup facade reports the network as not ready. In that case it clears the chosen router
 * network. It then either returns to network selection or, once per activity, broadcasts a request
 * for the search screen and closes the setup flow.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;

class CapricaNetworkObserver implements Observer<Boolean> {
    final CapricaSetupActivity activity;

    CapricaNetworkObserver(CapricaSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Boolean hasChanged) {
        if (!activity.deviceManager.isSolroviaNetworkReady()) {
            activity.deviceManager.selectRouterNetwork((WifiNetworkInfo) null);
            if (hasChanged) {
                activity.showSelectNetworkFragment();
            } else if (!activity.broadcastSent) {
                Logger.error("CapricaSetupActivity", "Broadcast sent");
                activity.broadcastSent = true;
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.startup.search_fragment");
                activity.localBroadcastManager.sendBroadcast(intent);
                activity.finishAfterTransition();
            }
        }
    }
}
