/*
 * Clears the play queue of the fragment's current zone when a dialog button is pressed, shows a
 * short queue-cleared toast, then sends a local broadcast with the
 * pop_now_playing_queue_now_playing_fragment action through the fragment's broadcast manager. The
 * button index is ignored, so every button wired to this listener does the same.
 */
package com.solrovia.playfi.dlna.nowplaying;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;

/**
 * Clears the entire queue when the dialog button is clicked and pops the queue fragment.
 *
 */
class ClearQueueDialogListener implements DialogInterface.OnClickListener {
    final DlnaNowPlayingQueueFragment fragment;
    final Activity activity;

    ClearQueueDialogListener(DlnaNowPlayingQueueFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dlnaManager.clearPlayQueue(fragment.deviceManager.getCurrentZone());
        Toast.makeText(activity.getApplicationContext(), R.string.Queue_cleared, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.setAction("pop_now_playing_queue_now_playing_fragment");
        fragment.getBroadcastManager().sendBroadcast(intent);
    }
}
