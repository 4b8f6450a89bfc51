package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that sends a repeat-mode update on the zone's channel.
 */
class RepeatModeUpdateTask implements Runnable {

    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The index of the pairing zone/group to update.
     */
    private final int zoneIndex;

    /**
     * The string representation of the repeat mode to set.
     */
    private final String repeatMode;

    /**
     * RepeatModeUpdateTask constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param zoneIndex the index of the zone to update.
     * @param repeatMode the string representation of the repeat mode to set.
     */
    RepeatModeUpdateTask(PlayFiSingleton playFi, int zoneIndex, String repeatMode) {
        this.playFi = playFi;
        this.zoneIndex = zoneIndex;
        this.repeatMode = repeatMode;
    }

    @Override
    public void run() {
        // Checked under the lock because CommandSenderTerminator clears the slot under the same
        // lock; with no channel, the update is dropped without a log.
        synchronized (playFi) {
            if( playFi.channels[zoneIndex] != null)
                playFi.channels[zoneIndex].sendProtocolCommand(ProtocolCommand.REPEAT_MODE_UPDATE_REQUEST, 0, null, repeatMode);
        }
    }
}
