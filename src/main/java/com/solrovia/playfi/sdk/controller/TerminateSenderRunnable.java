/*
 * Shuts down the channel at one slot under the singleton lock. It then clears the slot, reports
 * the lost connection with the restore flag, and clears the slot's primary speaker id.
 */
package com.solrovia.playfi.sdk.controller;

class TerminateSenderRunnable implements Runnable {

    final PlayFiSingleton singleton;
    final int indx;
    final boolean isRestore;

    TerminateSenderRunnable(PlayFiSingleton singleton, int indx, boolean isRestore) {
        this.singleton = singleton;
        this.indx = indx;
        this.isRestore = isRestore;
    }

    @Override
    public void run() {
        synchronized(singleton) {

            try {
                // A null slot throws here; the catch only logs it and skips every cleanup step
                // below.
                singleton.channels[indx].terminate();
                int count = 0;
                // Checks isRunning up to 300 times, logging each time, then moves on even if the
                // thread is still running.
                while ((singleton.channels[indx] != null) && (singleton.channels[indx].isRunning()) && (count < 300)) {
                    count++;
                    PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }
                singleton.channels[indx] = null;
                singleton.communicationLost2(indx, isRestore);
                singleton.setPrimarySpeakerDeviceId(null, indx);
            } catch (Exception e) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - caught exception on mCommandSenderReceiver.terminate()", e);
            }
        }
    }
}
