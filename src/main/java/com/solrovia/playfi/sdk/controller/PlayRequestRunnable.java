/*
 * Calls nextTrack on the receiver's player for its system number and keeps mbPlayRequestBusy true
 * around that call. With no player set, it does nothing and leaves the flag untouched.
 */
package com.solrovia.playfi.sdk.controller;

class PlayRequestRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    PlayRequestRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.mPublicPlayerSingleton != null) {
            synchronized (receiver.mbPlayRequestBusy) {
                receiver.mbPlayRequestBusy.set(true);
            }
            receiver.mPublicPlayerSingleton.nextTrack(receiver.mnSystemNumber);
            synchronized (receiver.mbPlayRequestBusy) {
                receiver.mbPlayRequestBusy.set(false);
            }
        }
    }
}
