package com.solrovia.playfi.sdk.controller;

/**
 * Ends the window, opened by each volume request, in which the gateway's volume updates are
 * ignored.
 */
class VolumeRetryRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    VolumeRetryRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.mbVolumeRetryPending.set(false);
    }
}
