/*
 * Button handler that hands every click straight to the activity's searchForDevices, with no
 * checks of its own.
 */
package com.solrovia.playfi.setup;

import android.view.View;

class WpsRouterClickListener implements View.OnClickListener {
    final SetupWpsRouterActivity activity;

    WpsRouterClickListener(SetupWpsRouterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchForDevices();
    }
}
