/*
 * Handler on the given looper that responds to any message by showing the device result for the
 * view it was built with; the message contents are ignored.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solrovia.playfi.Logger;

class OneDeviceScanHandler extends Handler {
    final OneDeviceScanClickListener owner;
    final View view;

    OneDeviceScanHandler(final OneDeviceScanClickListener owner, Looper looper, final View view) {
        super(looper);
        this.owner = owner;
        this.view = view;
    }

    public void handleMessage(Message message) {
        Logger.debug("com.solrovia.playfi", "SetupOneDeviceDetectedActivity - handler got a message...");
        owner.activity.showDeviceResult(view);
    }
}
