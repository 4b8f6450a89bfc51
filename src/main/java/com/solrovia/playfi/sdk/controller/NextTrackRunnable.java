package com.solrovia.playfi.sdk.controller;

class NextTrackRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    NextTrackRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.deviceController != null) {
            // The pending flag covers the whole action, and it is cleared only when the controller
            // calls return normally.
            synchronized (receiver.nextTrackPending) {
                receiver.nextTrackPending.set(true);
            }
            if (receiver.deviceController.isPowerOn(receiver.logPrefix)) {
                boolean hasVideo = receiver.deviceController.hasVideo(receiver.logPrefix);

                boolean nextTrackSkipped = false;
                // Without video nothing is sent, and the log shows the skip as false.
                if (hasVideo) {
                    nextTrackSkipped = receiver.deviceController.skipTrack(receiver.logPrefix, true, false, true);
                }

                Logger.logDebug("sdk.commandsenderreceiver", receiver.logPrefix + "CommandSSLSenderReceiverThread - goToNextTrack Skip Track [" + hasVideo + "], Next Track [" + nextTrackSkipped + "]");
            } else if (receiver.deviceController.isGrouped(receiver.logPrefix)) {
                receiver.deviceController.setPowerState(receiver.logPrefix, true);
            }
            synchronized (receiver.nextTrackPending) {
                receiver.nextTrackPending.set(false);
            }
        }
    }
}
