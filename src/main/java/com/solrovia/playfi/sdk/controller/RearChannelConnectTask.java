/*
 * Sends a rear-channel connect request with the given targets to the channel of the rear-channel
 * zone, and does nothing when that channel is absent.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

class RearChannelConnectTask implements Runnable {

    final private PlayFiSingleton playFiSingleton;

    /**
     * Elements must be strings, since toArray into a String[] throws ArrayStoreException for other
     * types.
     */
    final private List targets;

    RearChannelConnectTask(PlayFiSingleton playFiSingleton, List targets) {
        this.playFiSingleton = playFiSingleton;
        this.targets = targets;
    }

    @Override
    public void run() {
        int i = playFiSingleton.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE);
        // Holding the singleton's lock keeps the channel slot from changing between the null check
        // and the send.
        synchronized (playFiSingleton) {
            if (playFiSingleton.channels[i] != null) {
                playFiSingleton.channels[i].sendProtocolCommand(ProtocolCommand.REAR_CHANNEL_CONNECT_REQUEST, 0, null,
                        (String[])targets.toArray(new String[targets.size()]));
            }
        }
    }
}
