/*
 * Dialog button handler that broadcasts a pop-now-playing request through the owner's broadcast
 * manager, then dismisses the owning fragment itself rather than only the dialog interface.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.content.Intent;

class PopNowPlayingClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    PopNowPlayingClickListener(LocationDialogFragment locationDialogFragment) {
        owner = locationDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent("com.solrovia.playfi.iheartradio.pop_now_playing");
        owner.broadcastManager.sendBroadcast(i);
        owner.dismiss();
    }
}
