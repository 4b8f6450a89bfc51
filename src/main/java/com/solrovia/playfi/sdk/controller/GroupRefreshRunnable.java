/*
 * Calls skipTrack on the receiver's player for its system number with the arguments false, true,
 * false, and does nothing when no player is set.
 */
package com.solrovia.playfi.sdk.controller;

class GroupRefreshRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    GroupRefreshRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.mPublicPlayerSingleton != null) {
            receiver.mPublicPlayerSingleton.skipTrack(receiver.mnSystemNumber, false, true, false);
        }
    }
}
