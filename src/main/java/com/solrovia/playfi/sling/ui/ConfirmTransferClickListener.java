/*
 * Handler for the transfer confirmation button. A click calls SlingDialogHelper.showTransferDialog
 * again with the activity, zone and callback captured at construction, so the zone's source check
 * starts over from the beginning.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ZoneId;

final class ConfirmTransferClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    final SlingDialogHelper.TransferCallback callback;

    final ZoneId zone;

     ConfirmTransferClickListener(final Activity activity, final ZoneId zone, final SlingDialogHelper.TransferCallback callback) {
        this.activity = activity;
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SlingDialogHelper.showTransferDialog(activity, zone, callback);
    }
}
