/*
 * Runnable that, holding the controller's lock, sends the Alexa 3PDA certificate signing request
 * with a count of 0 and no list on the channel at the stored index, skipping an empty slot.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Task used in sending the Alexa 3PDA certificate signing request
 *
 */
class AlexaCertificateSigningTask implements Runnable {
    final PlayFiSingleton controller;
    final int index;

    AlexaCertificateSigningTask(PlayFiSingleton c, int i) {
        controller = c;
        index = i;
    }

    public void run() {
        synchronized (controller) {
            if (controller.channels[index] != null) {
                controller.channels[index].sendProtocolCommand(ProtocolCommand.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST, 0, null);
            }
        }
    }
}
