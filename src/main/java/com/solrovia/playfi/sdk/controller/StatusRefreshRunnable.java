package com.solrovia.playfi.sdk.controller;

class StatusRefreshRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    StatusRefreshRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.deviceController != null) {
            // The flag is raised only for the length of refreshStatus. It is cleared only when
            // that call returns normally.
            synchronized (receiver.statusRefreshing) {
                receiver.statusRefreshing.set(true);
            }
            receiver.deviceController.refreshStatus(receiver.logPrefix);
            synchronized (receiver.statusRefreshing) {
                receiver.statusRefreshing.set(false);
            }
        }
    }
}
