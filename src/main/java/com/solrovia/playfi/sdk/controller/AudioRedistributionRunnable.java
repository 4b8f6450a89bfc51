/*
 * Sends the start-audio-redistribution request to one channel slot of the singleton. The payload
 * is "1" to enable and "0" to disable, and nothing is sent when that slot is null.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Starts or stops audio redistribution on a channel.
 */
class AudioRedistributionRunnable implements Runnable {

    final PlayFiSingleton singleton;
    final int index;
    final boolean enable;

    AudioRedistributionRunnable(PlayFiSingleton singleton, int index, boolean enable) {
        this.singleton = singleton;
        this.index = index;
        this.enable = enable;
    }

    @Override
    public void run() {
        // Holding the singleton lock keeps the slot from being cleared between the null check and
        // the send.
        synchronized(singleton) {
            if (singleton.channels[index] != null) {
                String mState = enable ? "1" : "0";
                singleton.channels[index].sendProtocolCommand(ProtocolCommand.START_AUDIO_REDISTRIBUTION_REQUEST, 1, null, mState);
            }
        }
    }
}
