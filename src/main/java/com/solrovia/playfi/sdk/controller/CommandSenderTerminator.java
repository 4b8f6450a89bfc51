package com.solrovia.playfi.sdk.controller;

/**
 * A class that will handle terminate the CommandSenderReceiverThread object.
 */
class CommandSenderTerminator implements Runnable {

    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The index of the pairing zone/group to reset.
     */
    private final int zoneIndex;

    /**
     * CommandSenderTerminator constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param zoneIndex the index of the zone to terminate.
     */
    CommandSenderTerminator(PlayFiSingleton playFi, int zoneIndex) {
        this.playFi = playFi;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        // Holds the PlayFiSingleton lock for the whole teardown, so the other tasks, which read
        // channels under the same lock, see either the old channel or null for this zone.
        synchronized (playFi) {
            // If terminate() or a later step throws, the remaining steps are skipped and only an
            // error is logged.
            try {
                // terminate the current CommandSenderReceiverThread, then check up to 300 times whether it has finished
                playFi.channels[zoneIndex].terminate();
                int count = 0;
                while (playFi.channels[zoneIndex] != null
                        && playFi.channels[zoneIndex].isRunning()
                        && count < 300) {
                    count += 1;
                    PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }

                // The slot is cleared even when all 300 checks ran out with the thread still
                // running.
                playFi.channels[zoneIndex] = null;
                playFi.communicationLost2(zoneIndex, false);
                playFi.setPrimarySpeakerDeviceId(null, zoneIndex);
            } catch (Exception e) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - caught exception on mCommandSenderReceiver.terminate()", e);
            }
        }
    }
}
