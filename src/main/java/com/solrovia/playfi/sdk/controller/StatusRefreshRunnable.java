/*
 * Calls refreshStatus on the receiver's player for its system number and keeps mbStatusRefreshBusy
 * true around that call. With no player set, it returns without touching the flag.
 */
package com.solrovia.playfi.sdk.controller;

class StatusRefreshRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    StatusRefreshRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.mPublicPlayerSingleton != null) {
            synchronized (receiver.mbStatusRefreshBusy) {
                receiver.mbStatusRefreshBusy.set(true);
            }
            receiver.mPublicPlayerSingleton.refreshStatus(receiver.mnSystemNumber);
            synchronized (receiver.mbStatusRefreshBusy) {
                receiver.mbStatusRefreshBusy.set(false);
            }
        }
    }
}
