package com.solrovia.playfi.setup;

import android.content.DialogInterface;

/**
 * Listener for the dialog button that starts a new search
 * in SetupMultipleDevicesDetectedActivity
 */
class MultipleDevicesRetryDialogClickListener implements DialogInterface.OnClickListener{

    final SetupMultipleDevicesDetectedActivity activity;

    MultipleDevicesRetryDialogClickListener(
            final SetupMultipleDevicesDetectedActivity activity
    ){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       // Starts another search the same way as the first, through the activity's search progress.
       activity.showSearchProgress();
    }
}
