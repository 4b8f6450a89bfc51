/*
 * Runs one previous-track action for a receiver's system and keeps mbPreviousTrackBusy true while
 * it runs. When the system is powered on and has video, it calls setRepeatMode with the rewind
 * flag and logs whether that succeeded. When it is powered off but grouped, it powers the system
 * on. Otherwise only the busy flag toggles.
 */
package com.solrovia.playfi.sdk.controller;

class PreviousTrackRunnable implements Runnable {

    final CommandSSLSenderReceiverThread receiver;
    final boolean rewind;

    PreviousTrackRunnable(CommandSSLSenderReceiverThread receiver, boolean rewind) {
        this.receiver = receiver;
        this.rewind = rewind;
    }

    @Override
    public void run() {
        if (receiver.mPublicPlayerSingleton != null) {
            synchronized (receiver.mbPreviousTrackBusy) {
                receiver.mbPreviousTrackBusy.set(true);
            }
            if (receiver.mPublicPlayerSingleton.isPowerOn(receiver.mnSystemNumber)) {
                boolean hasVideo = receiver.mPublicPlayerSingleton.hasVideo(receiver.mnSystemNumber);

                boolean previousTrackSkipped = false;
                if (hasVideo) {
                    // The rewind value given at construction is passed on unchanged; it is the
                    // only input not read from the receiver.
                    previousTrackSkipped = receiver.mPublicPlayerSingleton.setRepeatMode(receiver.mnSystemNumber, rewind);
                }

                PlayFiLogger.logDebug("sdk.commandsenderreceiver", receiver.mnSystemNumber + "CommandSSLSenderReceiverThread - goToPreviousTrack Skip Track [" + hasVideo + "] Previous Track [" + previousTrackSkipped + "]");
            } else if (receiver.mPublicPlayerSingleton.isGrouped(receiver.mnSystemNumber)) {
                receiver.mPublicPlayerSingleton.setPowerState(receiver.mnSystemNumber, true);
            }
            synchronized (receiver.mbPreviousTrackBusy) {
                receiver.mbPreviousTrackBusy.set(false);
            }
        }
    }
}
