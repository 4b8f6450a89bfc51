/*
 * Broadcast receiver that asks the streaming service to show its notification whenever any intent
 * arrives, without reading the intent.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceStateReceiver extends BroadcastReceiver {
    final AbsStreamingService service;

    ServiceStateReceiver(AbsStreamingService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        service.showNotification();
    }
}
