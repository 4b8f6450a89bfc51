/*
 * Scan button handler that gives the activity a new main-looper handler bound to the clicked view,
 * so the device result is shown for that view.
 */
package com.solrovia.playfi.setup;

import android.os.Looper;
import android.view.View;

class OneDeviceScanClickListener implements View.OnClickListener {
    final SetupOneDeviceDetectedActivity activity;

    OneDeviceScanClickListener(final SetupOneDeviceDetectedActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        OneDeviceScanHandler handler = new OneDeviceScanHandler(this, Looper.getMainLooper(), view);
        activity.searchDevices(view, handler);
    }
}
