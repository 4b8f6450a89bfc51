/*
 * Periodically sends a UDP broadcast announcement while the first channel is searching for devices
 * or has found them but is not paired. The run method first waits one second and polls the
 * singleton for the listener port. It then builds the announcement bytes once through the JNI
 * wrapper and loops every two seconds until terminate11 sets the volatile flag. Each send
 * increments a shared request count, and once that count exceeds 14 the singleton is told the
 * network is empty. The socket is opened lazily inside the loop and closed only after the loop
 * ends.
 */
package com.solrovia.playfi.sdk.controller;

import com.solrovia.playfi.sdk.controller.ControllerConstants.ControllerState;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

class AnnouncementBroadcaster implements Runnable {
    private final String logTag = "sdk.announcementprotocol";
    private final String logPrefix = "AnnouncementBroadcasterThread - ";
    private SSLSocketJNI jni;
    private PlayFiSingleton playFi;
    private int listenerPort;
    /**
     * Volatile so that the loop in run sees the flag when terminate11 sets it from another thread.
     */
    private volatile boolean terminated;
    private final int pauseMillis = 2000;
    private final long startTime;

    // constructor
    AnnouncementBroadcaster() {
        startTime = System.currentTimeMillis();
        playFi = PlayFiSingleton.getInstance();

        terminated = false;
        jni = new SSLSocketJNI();

    }

    /**
     * Only sets the flag. The loop notices it after its current sleep, up to 2000 ms later, and
     * then closes the socket itself.
     */
    void terminate11() {
        PlayFiLogger.logDebug(logTag + " " + startTime, logPrefix + "terminate() - closing the socket");
        terminated = true;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // keep trying to get the listener port, until found or too many attempts
        int port = -1;
        int count = 0;
        boolean success = false;

        // Polls getActiveZone with no delay between attempts, where -1 means no port yet. When
        // count reaches 1001, on the 1002nd attempt, it falls back to 10108 and leaves the loop.
        do {
            port = playFi.getActiveZone();

            if (port != -1)
                success = true;

            PlayFiLogger.logVerbose(logTag + " " + startTime, logPrefix + "Getting Port: " + port + ", got the port? " + success + " Iteration: " + count);

            if ((count > 1000) && !success) {
                port = 10108;
                PlayFiLogger.logError(logTag + " " + startTime, logPrefix + "Failed to get the port! Setting to default " + 10108);
                break;
            }
            count += 1;
        } while(!success);

        listenerPort = port;
        PlayFiLogger.logInfo(logTag + " " + startTime, logPrefix + "The port used by listener - " +  port);


        // The port is passed as its decimal string. A null message ends the thread before any
        // socket is opened.
        final byte broadcastMessage[] = jni.createAnnounceMessage("garbage", "garbage", port + "");
        if (broadcastMessage == null)
            return;

        DatagramSocket datagramSocket = null;
        DatagramPacket datagramPacket = null;

        while (!terminated) {
            try {
                // If creation throws, the socket stays null, so sending is skipped this round and
                // creation is retried on the next iteration after the sleep.
                if (datagramSocket == null) {
                    PlayFiLogger.logWarning(logTag + " " + startTime, logPrefix + "about to open the broadcaster socket!");
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setBroadcast(true);
                    datagramSocket.setReuseAddress(true);
                }
            } catch (SocketException e) {
                PlayFiLogger.logError(logTag + " " + startTime, logPrefix + "SocketException when trying to create the DatagramSocket", e);
            }

            // Broadcasting happens only in these two states and while isEnabledFlag is false;
            // otherwise the loop just sleeps.
            if (((playFi.getChannelState(0) == ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE)
                || (playFi.getChannelState(0) == ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE))
                && !playFi.isEnabledFlag()) {

                try {
                    // The packet is rebuilt when the singleton reports a network change, which
                    // refreshes the broadcast address. While the packet is still null, the ||
                    // short-circuits, so consumeNetworkChanged is not called.
                    if ((datagramPacket == null) || playFi.consumeNetworkChanged()) {
                        datagramPacket = new DatagramPacket(broadcastMessage, broadcastMessage.length, playFi.getBroadcastAddress2(), 10102);
                    }

                    if ((datagramPacket != null) && (datagramSocket != null)) {
                        PlayFiLogger.logDebug(logTag + " " + startTime, logPrefix + "sending the broadcast pulse to: " + datagramPacket.getAddress() + ":" + datagramPacket.getPort() + ". Listening port: " + listenerPort);
                        PlayFiLogger.logDebug(logTag + " " + startTime, logPrefix + new String(org.apache.commons.codec.binary.Hex.encodeHex(broadcastMessage)));
                        datagramSocket.send(datagramPacket);
                        playFi.incrementCount();

                        // Once the shared count exceeds 14, the zone goes back to searching, and
                        // an empty NetworkInformation is stored and then passed to
                        // handleEmptyNetwork.
                        if (playFi.getRequestCount() > 14) {
                            NetworkInformation networkInfo = new NetworkInformation();

                            playFi.setZoneState(ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
                            playFi.setNetworkInfo(networkInfo, false);

                            playFi.handleEmptyNetwork(networkInfo);
                        }
                    }
                } catch (IOException e) {
                    // A failed send resets the shared counter.
                    playFi.resetCounter();
                    PlayFiLogger.logError(logTag + " " + startTime, logPrefix + "IOException when trying to send the packet in the AnnouncementBroadcaster", e);
                }
            }

            try {
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                PlayFiLogger.logError(logTag + " " + startTime, logPrefix + "InterruptedException when trying to Thread.sleep in the AnnouncementBroadcaster", e);
            }
        }

        // The socket is closed here, on the broadcaster's own thread, after the flag has stopped
        // the loop.
        if (datagramSocket != null) {
            if (!datagramSocket.isClosed()) {
                PlayFiLogger.logWarning(logTag + " " + startTime, logPrefix + "about to close the Broadcaster socket!");
                datagramSocket.close();
                PlayFiLogger.logWarning(logTag + " " + startTime, logPrefix + "Broadcaster socket successfully closed (e.g. socket.close() returned)!");
            }
        }
    }
}
