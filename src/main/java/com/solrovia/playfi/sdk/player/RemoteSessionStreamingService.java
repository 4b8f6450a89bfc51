/*
 * A streaming service that keeps its foreground state only while PlayerSingleton has a current
 * track, and that publishes updates under a fixed remote notification action. For its whole
 * lifetime it registers a receiver on the inherited broadcastManager for a remote destroy action.
 * The receiver is added after the base onCreate and removed after the base onDestroy.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class RemoteSessionStreamingService extends AbsStreamingService {

    private final BroadcastReceiver destroyReceiver = new ServiceStopReceiver( this );

    private final IntentFilter destroyFilter = new IntentFilter( "com.solrovia.playfi.intent.action.PLAYFI_REMOTE_DESTROY_SERVICE" );

    @Override
    protected boolean shouldStopForeground( PlayerSingleton manager ) {
        // A null current track means there is nothing to show, so the service leaves the
        // foreground.
        return manager.getCurrentTrack() == null;
    }

    @Override
    protected String getUpdateAction() {
        return "com.solrovia.playfi.intent.action.PLAYFI_REMOTE_NOTIFICATION_UPDATE";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager.registerReceiver( destroyReceiver, destroyFilter );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver( destroyReceiver );
    }

}
