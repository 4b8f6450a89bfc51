package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that passes the alarm on to {@link PlayerSingleton}.
 */
public class ScreenWakeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's context goes to pulseWakeLock; the receiver keeps no state of its own.
        PlayerSingleton.getInstance().pulseWakeLock(context);
    }
}
