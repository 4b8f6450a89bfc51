/*
 * Fetches the router list from the setup page's ssidSelect.cgi, trying at most twice, and stores a
 * non-null result in the owner's networks field. It then tells every pending callback whether this
 * succeeded. With refresh set, the page is asked to refresh, and success instead depends on
 * whether the owner holds any networks.
 */
package com.solrovia.playfi.device.info;

import com.solrovia.playfi.sdk.controller.PlayFiCallback;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;

import java.util.Iterator;
import java.util.List;

class RouterListFetcher implements Runnable {

    final PlayFiSetupManager owner;
    final boolean refresh;

    RouterListFetcher(PlayFiSetupManager owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        String url = "http://" + PlayFiSetupManager.getSetupAddress() + "/cgi-bin/ssidSelect.cgi";
        if(this.refresh) {
            url = "http://" + PlayFiSetupManager.getSetupAddress() + "/cgi-bin/ssidSelect.cgi?refresh=on";
        }

        boolean success = false;
        int attempt = 0;

        do {
            // Use our jsoup utility class
            List<WifiNetworkInfo> result = RouterHttpClient.fetchRouterNetworks(url);
            if(result != null) {
                this.owner.networks = result;
                success = true;
                break;
            }

            SetupLogger.logDebug("PlayFiSetup", "Caprica Setup : Request Failed " + attempt);
        } while(++attempt <= 1);

        // In refresh mode a failed fetch still counts as success if an earlier non-empty list
        // remains, while a null or empty list counts as failure.
        if(this.refresh) {
            if(this.owner.networks != null && this.owner.networks.size() > 0) {
                success = true;
            } else {
                success = false;
            }
        }

        Iterator iterator = this.owner.pendingCallbacks.iterator();

        while(iterator.hasNext()) {
            PlayFiCallback callback = (PlayFiCallback)iterator.next();
            callback.onEnabledChanged(success);
        }

    }
}
