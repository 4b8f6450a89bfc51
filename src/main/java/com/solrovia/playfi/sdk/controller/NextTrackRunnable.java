/*
 * Runs one next-track action for a receiver's system and keeps mbNextTrackBusy true while it runs.
 * When the system is powered on, it calls skipTrack only if hasVideo reports true and logs the
 * outcome. When the system is off but grouped, it powers it on instead of skipping. In every other
 * case only the busy flag changes, and with no player set nothing happens at all.
 */
package com.solrovia.playfi.sdk.controller;

class NextTrackRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    NextTrackRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.mPublicPlayerSingleton != null) {
            // The flag is set and cleared under its own lock.
            synchronized (receiver.mbNextTrackBusy) {
                receiver.mbNextTrackBusy.set(true);
            }
            if (receiver.mPublicPlayerSingleton.isPowerOn(receiver.mnSystemNumber)) {
                boolean hasVideo = receiver.mPublicPlayerSingleton.hasVideo(receiver.mnSystemNumber);

                boolean nextTrackSkipped = false;
                if (hasVideo) {
                    nextTrackSkipped = receiver.mPublicPlayerSingleton.skipTrack(receiver.mnSystemNumber, true, false, true);
                }

                PlayFiLogger.logDebug("sdk.commandsenderreceiver", receiver.mnSystemNumber + "CommandSSLSenderReceiverThread - goToNextTrack Skip Track [" + hasVideo + "], Next Track [" + nextTrackSkipped + "]");
            } else if (receiver.mPublicPlayerSingleton.isGrouped(receiver.mnSystemNumber)) {
                receiver.mPublicPlayerSingleton.setPowerState(receiver.mnSystemNumber, true);
            }
            synchronized (receiver.mbNextTrackBusy) {
                receiver.mbNextTrackBusy.set(false);
            }
        }
    }
}
