/*
 * Sends a switch-input request carrying the given input string to one channel slot of the
 * singleton. It holds the singleton lock throughout and skips the send when the slot is null.
 */
package com.solrovia.playfi.sdk.controller;

class SwitchInputRunnable implements Runnable {

    final PlayFiSingleton singleton;
    final int index;
    final String input;

    SwitchInputRunnable(PlayFiSingleton singleton, int index, String input) {
        this.singleton = singleton;
        this.index = index;
        this.input = input;
    }

    @Override
    public void run() {
        synchronized(singleton) {
            if (singleton.channels[index] != null) {
                singleton.channels[index].sendProtocolCommand(ProtocolCommand.SWITCH_INPUT_CHANNEL_REQUEST, 1, null, input);
            }
        }
    }
}
