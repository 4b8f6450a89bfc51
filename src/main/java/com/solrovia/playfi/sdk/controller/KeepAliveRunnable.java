/*
 * Loops until the receiver's kill flag is set, sending keep-alive pulses to the gateway over the
 * receiver's open socket.
 */
package com.solrovia.playfi.sdk.controller;

class KeepAliveRunnable implements Runnable {
    final CommandSSLSenderReceiverThread receiver;

    KeepAliveRunnable(CommandSSLSenderReceiverThread receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Polls every 250 ms; sends a keep-alive pulse after 3000 ms, or after 750 ms while a request or response is pending.
        int poll = 0;
        while (!receiver.mbKillTheThread) {
            int waitTime = 250;
            int sleeper = 3000;
            // The interval is re-chosen on every pass, so starting or ending a pairing or zone
            // reconnect takes effect on the next poll.
            if (receiver.mSingleton.isAttemptingPair(receiver.mnSystemNumber) || receiver.mSingleton.isZoneReconnecting(receiver.mnSystemNumber)) {
                sleeper = 750;
            }

            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                PlayFiLogger.logError("sdk.commandsenderreceiver", receiver.mnSystemNumber + "CommandSSLSenderReceiverThread - Thread.sleep() failed");
            }
            poll += waitTime;

            // The test is strictly greater: the pulse goes out on the 13th poll (3250 ms) or, in
            // the shortened case, the 4th (1000 ms).
            if (poll > sleeper) {
                poll = 0;
                // With a missing or closed socket no pulse is sent, but poll still resets.
                if ((receiver.mClientSocketSSL != null) && (!receiver.mClientSocketSSL.isClosed(receiver.mnSystemNumber))) {
                    receiver.sendProtocolCommand(ProtocolCommand.KEEP_ALIVE_PULSE_TO_GATEWAY, 0, null);
                }
            }
        }
    }
}
