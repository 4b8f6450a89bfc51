package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that pairs the zone's named device, either directly when it is available or through the
 * primary-device command.
 */
class ZonePairingTask implements Runnable {

    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The index of the pairing zone/group.
     */
    private final int zoneIndex;

    /**
     * ZonePairingTask constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param zoneIndex the index of the zone to pair.
     */
    ZonePairingTask(PlayFiSingleton playFi, int zoneIndex) {
        this.playFi = playFi;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void run() {
        CommandSSLSenderReceiverThread commandSenderReceiver;

        synchronized (playFi) {
            // The channel is read under the PlayFiSingleton lock and used after that lock is
            // released, so the pairing work runs under groupLock only.
            commandSenderReceiver = playFi.channels[zoneIndex];
        }

        if (commandSenderReceiver != null) {
            synchronized (playFi.groupLock) {
                PairingState state = playFi.getDeviceAvailability(playFi.names[zoneIndex], zoneIndex);
                playFi.setSending(true);

                if (PairingState.AVAILABLE_TO_PAIR_OR_LINK == state) {
                    commandSenderReceiver.reconnectToPreviousSpeaker(playFi.names[zoneIndex]);
                } else {
                    playFi.sendPairWithThePrimaryDeviceCommand(playFi.names[zoneIndex], playFi.volumes[zoneIndex], true, ChannelKind.PLAY_FI, zoneIndex);
                }
            }
        }
        else
            PlayFiLogger.logError("temp", "commandSenderReceiver null became null? This shouldn't happen!");
    }
}
