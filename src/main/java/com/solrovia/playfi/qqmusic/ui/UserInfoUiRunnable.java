/*
 * Runs on the UI thread to finish a successful user-info lookup. It hands the result map to the
 * login manager and broadcasts the My Music navigation action, copying in the login activity's own
 * intent extras. It then closes the login screen.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;

import java.util.HashMap;

class UserInfoUiRunnable implements Runnable {

    final UserInfoCallback owner;
    final Object data;

    UserInfoUiRunnable(final UserInfoCallback owner, final Object data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {

        Intent myMusic = new Intent();
        // The raw cast requires the callback result to be a HashMap; any other type throws here,
        // before anything is broadcast.
        owner.activity.loginManager.setParams((HashMap) data);
        myMusic.setAction("com.solrovia.playfi.qqmusic.my_music_fragment");
        // Forwards the login activity's launch extras so the My Music screen receives the same
        // data.
        if (owner.activity.getIntent() != null && owner.activity.getIntent().getExtras() != null) {
            myMusic.putExtras(owner.activity.getIntent().getExtras());
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(myMusic);
        // The login screen is closed only after the My Music broadcast has been sent.
        owner.activity.closeLogin();
    }
}
