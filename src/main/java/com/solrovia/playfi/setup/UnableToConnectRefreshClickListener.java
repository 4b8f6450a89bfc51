package com.solrovia.playfi.setup;

import android.view.View;

/**
 * OnClickListener in the Unable To Connect activity that tries to connect to the network again
 */
class UnableToConnectRefreshClickListener implements View.OnClickListener{

    final SetupUnableToConnectActivity activity;

    UnableToConnectRefreshClickListener(
            final SetupUnableToConnectActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
       // Tries the connection again; the activity decides which network to use.
       activity.connectToNetwork();
    }
}
