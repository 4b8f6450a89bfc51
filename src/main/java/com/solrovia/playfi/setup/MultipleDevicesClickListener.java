/*
 * Forwards every click on the view it is attached to straight to showSearchProgress of the
 * SetupMultipleDevicesDetectedActivity given at construction.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Shows the search progress of SetupMultipleDevicesDetectedActivity when clicked.
 */
class MultipleDevicesClickListener implements View.OnClickListener {
    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesClickListener(SetupMultipleDevicesDetectedActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSearchProgress();
    }
}
