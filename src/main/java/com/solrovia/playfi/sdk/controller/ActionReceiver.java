/*
 * Broadcast receiver whose constructor and onReceive are empty, so any broadcast delivered here is
 * ignored.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionReceiver extends BroadcastReceiver  {

    public ActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
