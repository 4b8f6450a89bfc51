/*
 * Receives the outcome of a transfer request from SlingDialogHelper and hands it to ZoneModule. A
 * ready transfer launches the sling activity with its data and zone id, and each failure kind
 * opens its own dialog. Every callback logs under the module's name before acting.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;

class SlingTransferListener implements SlingDialogHelper.TransferCallback {
    final ZoneModule module;

    SlingTransferListener(ZoneModule module) {
        this.module = module;
    }

    @Override
    public void onTransferReady(ZoneId id, SlingData data) {
        Logger.debug(module.getModuleName(), String.format("TransferOnClickListener - onTransfer - %s - \n%s", id, data));
        module.launchSlingActivity(data, id);
    }

    @Override
    public void onTransferFailed() {
        // The log text names the dialog that is shown, which differs from the callback name; a
        // failed transfer shows the not-yet-supported dialog.
        Logger.info(module.getModuleName(), "SlingLongClickInterface - showNotYetSupportedDialog");
        module.showSlingNotYetSupportedDialog();
    }

    @Override
    public void onTransferUnsupported() {
        Logger.info(module.getModuleName(), "SlingLongClickInterface - showPrimaryUnsupportedDialog");
        module.showSlingPrimaryUnsupportedDialog();
    }

    @Override
    public void onTransferUnavailable() {
        // An unavailable transfer shows the transfer-failed dialog.
        Logger.info(module.getModuleName(), "SlingLongClickInterface - showTransferFailedDialog");
        module.showSlingTransferFailedDialog();
    }

    @Override
    public void onLocalMediaSelected() {
        Logger.info(module.getModuleName(), "SlingLongClickInterface - showLocalMediaUnsupportedDialog");
        module.showSlingLocalMediaUnsupportedDialog();
    }
}
