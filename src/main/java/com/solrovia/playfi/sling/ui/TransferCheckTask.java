/*
 * Background check that SlingDialogHelper starts when a zone has no music source. It reads the
 * zone's source again and, if one is now set, asks the player manager through a dispatched command
 * whether transfer is possible.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

final class TransferCheckTask implements Runnable {

    final PlayerManager playerManager;

    final ZoneId zone;

    final Activity activity;

    final SlingDialogHelper.TransferCallback callback;

    TransferCheckTask(final PlayerManager playerManager, final ZoneId zone, final Activity activity, final SlingDialogHelper.TransferCallback callback) {
        this.playerManager = playerManager;
        this.zone = zone;
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void run() {
        final MediaSourceType audioSourceEnum = playerManager.getSourceType(zone);
        // If there is still no source, the check ends without calling any callback.
        if (audioSourceEnum == MediaSourceType.NO_MUSIC_SOURCE) {
            return; // cancel
        }
        // set flag if transfer available
        final boolean flag = (boolean) playerManager.dispatchCommand(391810, new Object[] {
                "fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, true});

        // A false result is reported on the UI thread through NotifyTransferUnavailableRunnable.
        if (!flag) {
            activity.runOnUiThread(new NotifyTransferUnavailableRunnable(this));
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This runs on the worker thread, so any callback it triggers is called off the UI
            // thread. An interrupted sleep is only printed, and dispatch still goes ahead.
            SlingDialogHelper.dispatchTransferCallback(audioSourceEnum, zone, playerManager, callback);
        }

    }

}
