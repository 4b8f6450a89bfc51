/*
 * On a dialog button press, broadcasts a log-out action through the fragment's broadcast manager
 * and then dismisses the fragment. The log-out work is left to whoever receives the broadcast.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LogOutClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment fragment;

    LogOutClickListener(LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.log_out");
        fragment.broadcastManager.sendBroadcast(intent);
        fragment.dismiss();
    }
}
