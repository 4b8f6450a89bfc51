/*
 * Broadcast receiver that, on any intent, schedules a one-shot wake-up alarm one second later that
 * broadcasts to ScreenWakeAlarmReceiver. The alarm manager and pending intent are stored on the
 * player.
 */
package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

class ScreenWakeReceiver extends BroadcastReceiver {
    final PlayerSingleton player;

    ScreenWakeReceiver(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Specify the second intent
        Intent intent2 = new Intent(context, ScreenWakeAlarmReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
        // AlarmManager.set replaces an alarm already set for it. Rapid broadcasts therefore
        // reschedule the alarm instead of stacking alarms.
        this.player.alarmIntent = PendingIntent.getBroadcast(context,
                                                       99110077,
                                                       intent2,
                                                       PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the time of the intent
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 1);

        // Init the alarm manager
        this.player.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.player.alarmManager.set(AlarmManager.RTC_WAKEUP,
                                     calendar.getTimeInMillis(),
                                     this.player.alarmIntent);
    }
}
