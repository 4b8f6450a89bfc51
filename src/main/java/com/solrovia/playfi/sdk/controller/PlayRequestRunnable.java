package com.solrovia.playfi.sdk.controller;

class PlayRequestRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    PlayRequestRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.deviceController != null) {
            // The flag stays set only while nextTrack runs. It is cleared only when that call
            // returns normally.
            synchronized (receiver.playRequesting) {
                receiver.playRequesting.set(true);
            }
            receiver.deviceController.nextTrack(receiver.logPrefix);
            synchronized (receiver.playRequesting) {
                receiver.playRequesting.set(false);
            }
        }
    }
}
