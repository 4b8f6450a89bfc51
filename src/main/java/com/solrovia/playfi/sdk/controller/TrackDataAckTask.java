/*
 * Runnable that acknowledges track data by sending TRACK_DATA_ACK to the indexed channel while
 * holding the controller's lock, with a one-element list holding an empty string. Null slots are
 * skipped.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Task used in running the track data acknowledgement command
 *
 */

class TrackDataAckTask implements Runnable {

    final PlayFiSingleton controller;
    final int value;
    final int index;

    TrackDataAckTask(PlayFiSingleton c, int i, int v) {
        controller = c;
        index = i;
        value = v;
    }

    public void run() {
        synchronized (controller) {
            if (controller.channels[index] != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("");

                // The count 1 matches the one list entry, and the value goes as a decimal string:
                // a value of 42 sends "42".
                controller.channels[index].sendProtocolCommand(ProtocolCommand.TRACK_DATA_ACK, 1, list, Integer.toString(value));
            }
        }
    }
}
