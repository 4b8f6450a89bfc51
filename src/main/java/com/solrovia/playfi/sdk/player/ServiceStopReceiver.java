/*
 * Broadcast receiver that shuts down the streaming service given to its constructor whenever a
 * broadcast arrives.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceStopReceiver extends BroadcastReceiver{
    final RemoteSessionStreamingService service;

    ServiceStopReceiver(RemoteSessionStreamingService service){
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Shows the notification first if foreground mode was not started; stopForeground(true)
        // then removes it before the service stops itself.
        if (!service.isForegroundStarted()){
            service.showNotification();
        }
        service.stopForeground(true);
        service.stopSelf();
    }
}
