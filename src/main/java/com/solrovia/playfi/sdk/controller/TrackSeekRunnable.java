/*
 * Sends a track-seek command for one channel slot, with the position as a decimal string payload
 * and a single parameter entry. Nothing is sent when the slot is null.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class TrackSeekRunnable implements Runnable {

    final PlayFiSingleton singleton;
    final int index;
    final int position;

    TrackSeekRunnable(PlayFiSingleton singleton, int index, int position) {
        this.singleton = singleton;
        this.index = index;
        this.position = position;
    }

    @Override
    public void run() {
        synchronized(singleton) {
            if (singleton.channels[index] != null) {
                ArrayList<String> parameters = new ArrayList<String>();
                // A single placeholder parameter goes alongside the position payload.
                parameters.add("");
                singleton.channels[index].sendProtocolCommand(ProtocolCommand.TRACK_SEEK_COMMAND_TO_GATEWAY, 1, parameters, Integer.toString(position));
            }
        }
    }
}
