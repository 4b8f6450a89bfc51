package com.solrovia.playfi.setup;

import android.view.View;

/**
 * <p>
 * Click listener that starts the device search.
 * </p>
 */
class PowerOnRetryClickListener implements View.OnClickListener {
    final SetupPowerOnActivity activity;

    PowerOnRetryClickListener(SetupPowerOnActivity activity) {
        this.activity = activity;
    }

    /**
     * Every click calls startDeviceSearch on the owning activity, with no other checks.
     */
    @Override
    public void onClick(View v) {
        activity.startDeviceSearch();
    }
}
