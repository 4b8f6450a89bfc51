/*
 * Runnable that, holding the controller's lock, sends an unlink request to the gateway through the
 * channel at the stored index. The link id is the single list entry, with count 1 and an empty
 * trailing string; null slots are skipped.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Task used in sending the unlink request to the gateway
 *
 */

class UnlinkRequestTask implements Runnable {

    final PlayFiSingleton controller;
    final String linkId;
    final int index;

    UnlinkRequestTask(PlayFiSingleton c, int i, String l) {
        controller = c;
        index = i;
        linkId = l;
    }

    public void run() {
        synchronized (controller) {
            if (controller.channels[index] != null) {
                ArrayList<String> deviceList = new ArrayList<>();
                deviceList.add(linkId);
                controller.channels[index].sendProtocolCommand(ProtocolCommand.UNLINK_REQUEST_TO_GATEWAY, 1, deviceList, "");
            }
        }
    }
}
