/*
 * On any button press, sends a local broadcast with the rename action and no extras through the
 * owner's hostActivity, leaving whatever receives that action to react. Which button was pressed
 * is not checked.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class RenameActivityClickListener implements DialogInterface.OnClickListener {
    final ZoneModule owner;

    RenameActivityClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent open = new Intent();
        open.setAction("com.solrovia.playfi.speaker.rename_activity");
        LocalBroadcastManager.getInstance(owner.hostActivity).sendBroadcast(open);
    }
}
