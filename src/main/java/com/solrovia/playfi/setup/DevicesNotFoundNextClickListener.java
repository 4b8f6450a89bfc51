/*
 * Click handler for the next button: when the activity reports Wi-Fi ready it starts a device
 * search, otherwise it shows the dialog asking for Wi-Fi.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Continues the setup when ready, else shows the not-ready dialog.
 */
class DevicesNotFoundNextClickListener implements View.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundNextClickListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.isWifiReady()) {
            activity.startSearch();
        } else {
            activity.showWifiRequiredDialog();
        }
    }
}
