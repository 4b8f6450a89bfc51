package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Listener for the button on SetupWpsConnectionFailActivity that searches for devices again
 */
class WpsConnectionFailRetryClickListener implements View.OnClickListener{

    final SetupWpsConnectionFailActivity activity;

    WpsConnectionFailRetryClickListener(final SetupWpsConnectionFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
       // Starts the device search again from this screen.
       activity.searchForDevices();
    }
}
