package com.solrovia.playfi.sdk.controller;

class PreviousTrackRunnable implements Runnable {

    final CommandSSLSenderReceiverThread receiver;
    /**
     * Passed unchanged as the second argument of setRepeatMode.
     */
    final boolean rewind;

    PreviousTrackRunnable(CommandSSLSenderReceiverThread receiver, boolean rewind) {
        this.receiver = receiver;
        this.rewind = rewind;
    }

    @Override
    public void run() {
        if (receiver.deviceController != null) {
            // The pending flag covers the whole action, and it is cleared only when the controller
            // calls return normally.
            synchronized (receiver.previousTrackPending) {
                receiver.previousTrackPending.set(true);
            }
            if (receiver.deviceController.isPowerOn(receiver.logPrefix)) {
                boolean hasVideo = receiver.deviceController.hasVideo(receiver.logPrefix);

                boolean previousTrackSkipped = false;
                // With video, the previous-track action goes through setRepeatMode. Without video
                // nothing is sent and the log shows false.
                if (hasVideo) {
                    previousTrackSkipped = receiver.deviceController.setRepeatMode(receiver.logPrefix, rewind);
                }

                Logger.logDebug("sdk.commandsenderreceiver", receiver.logPrefix + "CommandSSLSenderReceiverThread - goToPreviousTrack Skip Track [" + hasVideo + "] Previous Track [" + previousTrackSkipped + "]");
            } else if (receiver.deviceController.isGrouped(receiver.logPrefix)) {
                receiver.deviceController.setPowerState(receiver.logPrefix, true);
            }
            synchronized (receiver.previousTrackPending) {
                receiver.previousTrackPending.set(false);
            }
        }
    }
}
