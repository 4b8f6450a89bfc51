/*
 * Sends a rear-channel delete request to the rear-channel zone's channel, only if that channel is
 * present.
 */
package com.solrovia.playfi.sdk.controller;

class RearChannelDeleteTask implements Runnable {

    final private PlayFiSingleton playFiSingleton;

    RearChannelDeleteTask(PlayFiSingleton playFiSingleton) {
        this.playFiSingleton = playFiSingleton;
    }

    @Override
    public void run() {
        int i = playFiSingleton.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE);
        // The lock keeps the slot stable between the check and the send.
        synchronized (playFiSingleton) {
            if (playFiSingleton.channels[i] != null) {
                playFiSingleton.channels[i].sendProtocolCommand(ProtocolCommand.REAR_CHANNEL_DELETE_REQUEST, 0, null);
            }
        }
    }
}
