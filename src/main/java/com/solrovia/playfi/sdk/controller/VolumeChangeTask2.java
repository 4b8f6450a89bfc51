/*
 * Runnable that, while holding the manager's monitor, sends a VOLUME_CHANGE_REQUEST on the channel
 * at index, doing nothing when that slot is null.
 */
package com.solrovia.playfi.sdk.controller;

class VolumeChangeTask2 implements Runnable {

    final PlayFiSingleton manager;
    final int index;

    VolumeChangeTask2(PlayFiSingleton manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    @Override
    public void run() {

        synchronized (manager) {
            if (manager.channels[index] != null) {
                manager.channels[index].sendProtocolCommand(ProtocolCommand.VOLUME_CHANGE_REQUEST, 0, null);
            }
        }
    }
}
