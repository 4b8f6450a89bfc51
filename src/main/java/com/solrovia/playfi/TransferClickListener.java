/*
 * Routes the outcomes of a transfer dialog to the activity. A ready transfer opens the transfer
 * screen with the chosen zone and data, and each other callback logs a line and shows one of the
 * activity's dialogs.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

class TransferClickListener implements SlingDialogHelper.TransferCallback{

    final PlayFiAppCompatActivityWithMasterVolume activity;

    TransferClickListener(PlayFiAppCompatActivityWithMasterVolume a){
        activity = a;
    }

    @Override
    public void onTransferReady(ZoneId zone, SlingData metadata) {
        // The debug line prints the zone and the data's string form on separate lines.
        Logger.debug("com.solrovia.playfi", String.format("TransferOnClickListener - onTransfer - %s - \n%s", zone, metadata));
        activity.openSlingActivity(metadata, zone);
    }

    /**
     * A failed transfer shows the not-yet-supported dialog; the transfer-failed dialog is shown
     * from onTransferUnavailable below.
     */
    @Override
    public void onTransferFailed() {
        Logger.info("com.solrovia.playfi", "TransferOnClickListener - showNotYetSupportedDialog");
        activity.showNotYetSupportedDialog();
    }

    @Override
    public void onTransferUnsupported() {
        Logger.info("com.solrovia.playfi", "TransferOnClickListener - showPrimaryUnsupportedDialog");
        activity.showPrimaryUnsupportedDialog();
    }

    @Override
    public void onTransferUnavailable() {
        Logger.info("com.solrovia.playfi", "TransferOnClickListener - showTransferFailedDialog");
        activity.showTransferFailedDialog();
    }

    @Override
    public void onLocalMediaSelected() {
        Logger.info("com.solrovia.playfi", "TransferOnClickListener - showLocalMediaUnsupportedDialog");
        activity.showLocalMediaUnsupportedDialog();
    }
}
