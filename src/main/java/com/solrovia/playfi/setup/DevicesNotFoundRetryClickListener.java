package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Starts a new device search when ready, else shows the not-ready dialog.
 */
class DevicesNotFoundRetryClickListener implements View.OnClickListener {
    final SetupDevicesNotFoundActivity activity;

    DevicesNotFoundRetryClickListener(final SetupDevicesNotFoundActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.isWifiReady()) {
            // Reuses the activity's searchHandler, so results arrive where an earlier search's
            // did.
            activity.startSearchWithHandler(activity.navigationHandler);
        } else {
            activity.showWifiRequiredDialog();
        }
    }
}
