package com.solrovia.playfi.sdk.controller;

/**
 * Runnable that asks the device at ipAddress to cancel its other connections, then sends the
 * pair-with-primary command on this zone's channel.
 */
class PairWithPrimarySpeakerTask implements Runnable {

    // Reference to the PlayFiSingleton object to access the static data
    private final PlayFiSingleton playFi;

    /**
     * The IPAddress of the device to pair with.
     */
    private final String ipAddress;

    /**
     * The index of the pairing zone/group to pair with.
     */
    private final int zoneIndex;

    /**
     * The deviceId of the device that will be the primary in this pairing zone/group.
     */
    private final String speakerId;

    /**
     * The port of the device that will be the primary in this pairing zone/group.
     */
    private final int speakerPort;

    /**
     * Whether or not this is a Last-User-Wins request.
     */
    private final boolean lastUserWins;

    /**
     * The channel kind passed on to the pair command.
     */
    private final ChannelKind sourceType;

    /**
     * PairWithPrimarySpeakerTask constructor.
     * @param playFi an instance of PlayFiSingleton
     * @param ipAddress the IPAddress of the device to pair with.
     * @param zoneIndex the index of the zone to pair with.
     * @param speakerId the DeviceId of the primary device in the new pairing zone/group.
     * @param speakerPort the Port of the primary device in the new pairing zone/group.
     * @param lastUserWins whether or not this is a Last-User-Wins request.
     * @param sourceType the type of the calling context to pass onto the send command
     */
    PairWithPrimarySpeakerTask(PlayFiSingleton playFi, String ipAddress, int zoneIndex, String speakerId, int speakerPort, boolean lastUserWins, ChannelKind sourceType) {
        this.playFi = playFi;
        this.ipAddress = ipAddress;
        this.zoneIndex = zoneIndex;
        this.speakerId = speakerId;
        this.speakerPort = speakerPort;
        this.lastUserWins = lastUserWins;
        this.sourceType = sourceType;
    }

    @Override
    public void run() {
        PlayFiLogger.logInfo("sdk", "PlayFiSingleton - calling negotiateCancel in sendPairWithThePrimarySpeakerCommandUsingLastUserWins!");
        // With a null ipAddress the negotiation is skipped, but the pair command below is still
        // sent.
        SSLSocketJNI sslSocket = new SSLSocketJNI();

        // negotiate the cancelling of other connections with the device
        if (ipAddress != null)
            sslSocket.negotiatePlayFiCancel(ipAddress,
                    DeviceUtils.getManufacturer(),
                    DeviceUtils.getModel(),
                    "",
                    "",
                    playFi.isBusy(),
                    0
            );
        PlayFiLogger.logInfo("sdk", "PlayFiSingleton - returned from negotiateCancel in sendPairWithThePrimarySpeakerCommandUsingLastUserWins!");

        // negotiateCancel runs before the lock is taken, so this network call does not block tasks
        // waiting on PlayFiSingleton. The channel is checked under the lock because
        // CommandSenderTerminator may have cleared it in the meantime; a cleared channel means
        // nothing is sent.
        synchronized (playFi) {
            if (playFi.channels[zoneIndex] != null) {
                playFi.channels[zoneIndex].pairWithThePrimarySpeaker(speakerId, speakerPort, lastUserWins, sourceType);
            }
        }
    }
}
