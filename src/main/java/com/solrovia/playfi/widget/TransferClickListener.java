/*
 * Transfer callback that routes each outcome of a sling transfer to the owning now-playing
 * fragment, logging it first under the owner's tag.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

class TransferClickListener implements SlingDialogHelper.TransferCallback {
    final AbstractNowPlayingFragment owner;

    TransferClickListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    /**
     * On success, the zone and sling data are passed on to launch the sling activity; the log
     * message puts the data on its own line.
     */
    public void onTransferReady(ZoneId zoneId, SlingData slingData) {
        Logger.debug(owner.tag, String.format("TransferOnClickListener - onTransfer - %s - \n%s", zoneId, slingData));
        owner.launchSlingActivity(slingData, zoneId);
    }

    /**
     * A failed transfer shows the not-yet-supported dialog, while an unavailable transfer, handled
     * below, shows the transfer-failed dialog.
     */
    public void onTransferFailed() {
        Logger.info(owner.tag, "TransferOnClickListener - showNotYetSupportedDialog");
        owner.showNotYetSupportedDialog();
    }

    public void onTransferUnsupported() {
        Logger.info(owner.tag, "TransferOnClickListener - showPrimaryUnsupportedDialog");
        owner.showPrimaryUnsupportedDialog();
    }

    public void onTransferUnavailable() {
        Logger.info(owner.tag, "TransferOnClickListener - showTransferFailedDialog");
        owner.showTransferFailedDialog();
    }

    public void onLocalMediaSelected() {
        Logger.info(owner.tag, "TransferOnClickListener - showLocalMediaUnsupportedDialog");
        owner.showLocalMediaUnsupportedDialog();
    }
}
