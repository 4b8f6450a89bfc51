/*
 * Listens on a local TCP server socket for announce responses. It reads one line per accepted
 * connection, hands it to the parser, and pushes the decoded network info, sessions and speaker
 * lists into the PlayFiSingleton. run() calls receiveBroadcastPulseResponses2 in a loop until
 * terminate12 sets the volatile kill flag. Each pass creates the server socket if it is missing,
 * accepts a connection if none is open, wraps it in a reader and makes one read attempt. After a
 * line is handled, the reader and client socket are closed, so a later pass waits for a new
 * connection.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/*
 *   This class is in charge of listening for Announce Pulse Responses from speakers.  Whenever one is received, the packet is parsed, and its contents are stored and
 *   reported to the SDK user (through various callbacks).
 */
class AnnouncementListenerThread implements Runnable {

    private final String mLogTag = "sdk.announcementprotocol";
    private final String mLogPrefix = "AnnouncementListenerThread - ";
    private final long mDateTimeOfCreation;

    /**
     * Null until createLocalServerSocket binds a port, and set back to null only when every port
     * attempt fails; closeServerSocket closes it but leaves the field set.
     */
    private ServerSocket mLocalServerListeningSocket;
    /**
     * Null means no connection is open; acceptClientConnection accepts only while it is null, and
     * closeClientSocket resets it so a later pass accepts a new client.
     */
    private Socket mCommunicationsSocket;
    /**
     * Built lazily in receiveBroadcastPulseResponses2 once a connection exists, and nulled by
     * closeReader so the next connection gets its own reader.
     */
    private BufferedReader mBufferedReaderFromClient;
    private int mNotReadyCounter;                  // counts the polls in which the reader was not ready
    private PlayFiSingleton mSingleton;
    /**
     * Holds the port last tried in createLocalServerSocket, which is the bound port on success; it
     * is also passed to setActiveZone.
     */
    private int thePortWeWereListeningOn;

    private SSLSocketJNI mXmlParser;               // used to parse the XML received from the wifi device
    private volatile boolean mKillTheThread;       // set to true to kill the thread

    private String mBufferForBytesFromTCPAsAString;

    private int mPacketCounter; // counts the packets read; only packets read while it is even are parsed

    AnnouncementListenerThread() {

        mDateTimeOfCreation = System.currentTimeMillis();
        PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "AnnouncementListenerThread() constructor...");

        mSingleton = PlayFiSingleton.getInstance();
        mXmlParser = new SSLSocketJNI();
        mKillTheThread = false;
        mBufferForBytesFromTCPAsAString = "";

        mPacketCounter = 0;
    }

    /*
     *   Accepts a client connection on the server socket if no client socket is open.
     */
    private void acceptClientConnection() {

        // No timeout is set on the server socket here, so accept() blocks until a client connects
        // or the socket is closed, as terminate12 does.
        if (mLocalServerListeningSocket != null) {
            if (mCommunicationsSocket == null) {
                try {
                    PlayFiLogger.logVerbose(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "about to call mLocalServerListeningSocket.accept()");
                    mCommunicationsSocket = mLocalServerListeningSocket.accept();
                    // Each new connection enables sending and resets the singleton's counter;
                    // run() disables sending again as soon as the current pass returns.
                    mSingleton.setSendEnabled(true);
                    mSingleton.resetCounter();
                    // The 10 s timeout bounds a readLine that began after ready() but is still
                    // waiting for the end of the line; expiry surfaces as an IOException in
                    // listenForAnnouncePulseResponse.
                    mCommunicationsSocket.setSoTimeout(10000);
                    mCommunicationsSocket.setReuseAddress(true);
                } catch (SecurityException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SecurityException - " + ex.getMessage());
                } catch (SocketTimeoutException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SocketTimeoutException - " + ex.getMessage());
                } catch (IllegalBlockingModeException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IllegalBlockingModeException - " + ex.getMessage());
                } catch (IOException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IOException - " + ex.getMessage());
                } catch (NullPointerException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed due to a NullPointerException, Socket [" + mCommunicationsSocket + "]");
                }
            }
        } else {
            PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "The mLocalServerListeningSocket should never ever be null!!");
        }
    }

    private void closeReader() {

        // Closing the reader also closes the socket's input stream, and closing a socket stream
        // closes the socket, so closeClientSocket afterwards mostly just clears the field.
        if (mBufferedReaderFromClient != null) {
            try {
                mBufferedReaderFromClient.close();
            } catch (IOException ex) {
                PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "error closing the mBufferedReaderFromClient... error = " + ex);
            }
            mBufferedReaderFromClient = null;
        }
    }

    private void closeServerSocket() {

        // Called only from terminate12 and the end of run(); because the field is not nulled,
        // receiveBroadcastPulseResponses2 will not create a new server socket afterwards.
        if (mLocalServerListeningSocket != null && !mLocalServerListeningSocket.isClosed()) {
            try {
                PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "about to close the localserverlistening socket!");
                mLocalServerListeningSocket.close();
                PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "localserverlistening socket was successfully closed! (i.e. mLocalServerListeningSocket.close() returned)");
            } catch (IOException ex) {
                PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "error closing the mLocalServerListeningSocket... error = " + ex);
            }
        }
    }

    private void closeClientSocket() {

        if (mCommunicationsSocket != null) {
            if (!mCommunicationsSocket.isClosed()) {
                try {
                    mCommunicationsSocket.close();
                } catch (IOException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "error closing the mCommunicationsSocket... error = " + ex);
                }
            }
            // Cleared whether or not close succeeded, which is what lets acceptClientConnection
            // take the next client.
            mCommunicationsSocket = null;
        }
    }

    /*
     *   Attempts to create the server socket on port 10108.  If that fails, it retries on ports 10100, 10099, 10098, etc., giving up after 100 failed retries.
     */
    private boolean createLocalServerSocket() {

        int loopCount = -1;          // -1 is our first attempt, on port 10108
        boolean socketCreationAttemptWasSuccessful = false;
        while (!socketCreationAttemptWasSuccessful) {
            try {
                int listeningPortNumber;
                if (loopCount == -1) {
                    listeningPortNumber = 10108;
                    PlayFiLogger.logDebug(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "createTheLocalServerSocket() (creating a *LOCAL* (I am the server) TCP server socket on port " + 10108 + ")");
                } else {
                    // Port sequence: loopCount -1 gives 10108, then each failure adds one and the
                    // port is 10100 - loopCount, so 10100, 10099 down to 10001 at loopCount 99; a
                    // failure there makes loopCount 100 and ends with false after 101 attempts.
                    listeningPortNumber = 10100 - loopCount;
                    PlayFiLogger.logInfo(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "ANNOUNCE_RESPONSE_LISTENER_PORT " + 10108 + " failed! Trying port: " + listeningPortNumber);
                }
                // Assigned before binding, so after a complete failure it keeps the last port
                // tried, 10001.
                thePortWeWereListeningOn = listeningPortNumber;
                PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "Using " + listeningPortNumber + " for ServerSocket port!!");
                mLocalServerListeningSocket = new ServerSocket(listeningPortNumber);
                mLocalServerListeningSocket.setReuseAddress(true);
                mSingleton.setActiveZone(thePortWeWereListeningOn);
                socketCreationAttemptWasSuccessful = true;
            } catch (IOException ex) {
                PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-new ServerSocket() failed - not sure why but, going to close the socket to try to allow it to be created.. Error = " + ex.getMessage());
                try {
                    // The constructor throws before assigning, so this close only acts on a socket
                    // bound in this pass when a later step in the try threw; it frees that port
                    // before the next one is tried.
                    if (mLocalServerListeningSocket != null) {
                        if (!mLocalServerListeningSocket.isClosed()) {
                            mLocalServerListeningSocket.close();
                        }
                    }
                } catch (IOException ex2) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "couldn't close the socket (2). Error =" + ex2);
                }
                loopCount += 1;
                if (loopCount >= 100) {
                    // Null tells receiveBroadcastPulseResponses2 that creation failed; it sleeps 1
                    // s and the next pass restarts the sequence from 10108.
                    mLocalServerListeningSocket = null;
                    return false;
                }
            }
        }
        return true;
    }

    /*
     *   Reads one line from the client.  If it holds a complete message (and the packet counter is even), the message is parsed and the announced devices are
     *   reported.  Afterwards the reader and the client socket are closed.  If the reader is not ready too many times in a row, both are closed as well.
     */
    private void listenForAnnouncePulseResponse() {

        try {
            String lineToRead;
            String bufferSoFar;

            if (mBufferedReaderFromClient == null) {
                PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "mBufferedReaderFromClient is null!!  It shouldn't be!");
                return;
            }

            // ready() does not block, so a pass with no data goes through the else branch instead
            // of stalling the loop; readLine runs only when some input is buffered.
            if (mBufferedReaderFromClient.ready()) {
                PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "YES!... it's ready!!... Listening port: " + thePortWeWereListeningOn);
                lineToRead = mBufferedReaderFromClient.readLine();
                mNotReadyCounter = 0;  // reset this because the buffer is "ready"
                bufferSoFar = "";
                // The body runs at most once: lineToRead is set to null at its end, and an empty
                // line breaks out earlier.
                while (lineToRead != null) {
                    bufferSoFar = bufferSoFar + lineToRead;

                    // readLine returns "" for a blank line; this skips parsing, yet the reader and
                    // socket are still closed and the packet counter still advances below.
                    if (bufferSoFar.length() < 1) {
                        PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "the string received from the speaker was null.... probably shouldn't see this unless the socket was just started or something...");
                        break;
                    }

                    mBufferForBytesFromTCPAsAString = bufferSoFar;

                    /* loop through the buffer until it's empty */
                    while (mBufferForBytesFromTCPAsAString.length() > 0 && (mPacketCounter % 2 == 0)) {
                        PlayFiLogger.logDebug(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "in 'listenForAnAnnouncePulseResponse()... lineToRead != null && mBufferForBytesFromTCPAsAString.length() > 0 - it's: " + mBufferForBytesFromTCPAsAString.length());

                        // An incomplete message is discarded whole and nothing is reported; it is
                        // never joined with later input, since the connection is closed below.
                        if (!mXmlParser.checkCompleteMessage(mBufferForBytesFromTCPAsAString)) {
                            mBufferForBytesFromTCPAsAString = "";
                            break;
                        }

                        String theXmlPacketToParse;
                        theXmlPacketToParse = mBufferForBytesFromTCPAsAString;
                        mBufferForBytesFromTCPAsAString = "";

                        if (theXmlPacketToParse.length() == 0) {
                            PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "theXmlPacketToParse.length() == 0 ... but, probably shouldn't ever be!");
                        }

                        // Out-parameters filled by decryptAndParseAnnounceResponse; any it leaves
                        // unset reach the singleton as null through get().
                        AtomicReference<List<PlayFiSession>> roomEqSessions = new AtomicReference<>();
                        AtomicReference<List<PlayFiSession>> rearChannelSessions = new AtomicReference<>();
                        AtomicReference<List<PlayFiSession>> lineInSessions = new AtomicReference<>();
                        AtomicReference<List<PlayFiSession>> tvMultiroomSessions = new AtomicReference<>();
                        AtomicReference<List<SpeakerSetupConfig>> subGroupSetup = new AtomicReference<>();
                        AtomicReference<List<SpeakerSetupConfig>> powerBandwidthStatus = new AtomicReference<>();
                        AtomicReference<List<SpeakerSetupConfig>> unpair = new AtomicReference<>();
                        AtomicReference<List<SpeakerSetupConfig>> stopSearchingInfoList = new AtomicReference<>();
                        StringBuilder stopSearchingGupMgrId = new StringBuilder();


                        NetworkInformation theInfoToReturn;

                        theInfoToReturn = mXmlParser.decryptAndParseAnnounceResponse(theXmlPacketToParse, roomEqSessions, rearChannelSessions, lineInSessions, tvMultiroomSessions, subGroupSetup, powerBandwidthStatus, unpair, stopSearchingInfoList, stopSearchingGupMgrId);

                        // A null result means parsing failed; nothing is stored or notified, but
                        // the connection is still closed and counted.
                        if (theInfoToReturn == null) {
                            PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "THERE WAS AN ERROR in parseAnnounceResponseMessage()... FIX THIS!!");
                        } else {

                            // Sending stops and the counter resets before the network info is
                            // stored, and both happen before the state change and notifications
                            // below.
                            mSingleton.setSending(false);
                            mSingleton.resetCounter();     // reset the counter since the devices responded

                            mSingleton.setNetworkInfo(theInfoToReturn, false);

                            // Only channel 0 in the searching state moves to found-not-paired;
                            // other states are left unchanged, while FOUND_DEVICES is notified
                            // either way.
                            if (mSingleton.getChannelState(0) == ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE) {
                                mSingleton.setZoneState(ControllerConstants.ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
                            }
                            mSingleton.notifyZoneEvent(ControllerEvent.FOUND_DEVICES, null, 0);

                            mSingleton.notifyDeviceChanges(stopSearchingGupMgrId.toString(), roomEqSessions.get(), rearChannelSessions.get(), lineInSessions.get(), tvMultiroomSessions.get());
                            mSingleton.handleSpeakerLists(stopSearchingGupMgrId.toString(), subGroupSetup.get(), powerBandwidthStatus.get(), unpair.get(), stopSearchingInfoList.get());
                        }
                    }

                    // only the first line is handled, the reader is closed below
                    lineToRead = null;
                }
                // Closing after every read means each connection delivers at most one line, and
                // the sender must reconnect to send another.
                closeReader();

                closeClientSocket();

                // Advances for every connection that was read, including blank lines and failed
                // parses, so all of them shift the parity seen by the next one.
                mPacketCounter++;
            } else {
                try {
                    // Paces the polls so the limit below spans about the 10 s read timeout.
                    Thread.sleep(1);
                } catch (InterruptedException e5) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "InterruptedException when pacing the not-ready polls", e5);
                }
                // Postfix check: values 0 to 9999 pass, and the poll that finds 10000 closes the
                // connection, so the 10001st consecutive not-ready poll drops it, at least about
                // 10 s at 1 ms per sleep.
                if (mNotReadyCounter++ >= 10000) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "mNotReadyCounter passed threshold! Closing reader and socket!");
                    mNotReadyCounter = 0;
                    closeReader();
                    closeClientSocket();
                }
            }
        } catch (IOException e) {
            PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "IOException error..." + e);
        }
    }

    /**
     * One pass of the run() loop: ensure a server socket, ensure a client connection, attach a
     * reader, then make one read attempt.
     */
    private void receiveBroadcastPulseResponses2() {

        if (mLocalServerListeningSocket == null) {

            if (!createLocalServerSocket()) {    // sets mLocalServerListeningSocket to null if it returns false
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e4) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "InterruptedException (0) when trying to Thread.sleep in the AnnouncementListener", e4);
                }
                return;
            }
        }

        // Returns at once when a connection is already open; otherwise it blocks until one
        // arrives.
        acceptClientConnection();

        // Still null when accept failed, for example after terminate12 closed the server socket;
        // the pass ends and run() rechecks the kill flag.
        if (mCommunicationsSocket != null) {
            if (mBufferedReaderFromClient == null) {
                try {
                    // 32768-character buffer, reused across passes on the same connection until
                    // closeReader clears it.
                    mBufferedReaderFromClient = new BufferedReader(new InputStreamReader(mCommunicationsSocket.getInputStream()), 32768);
                    PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "just read packet from IP address: " + mCommunicationsSocket.getInetAddress().getHostAddress());
                } catch (IOException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-new BufferedReader() failed - " + ex.getMessage());
                    return;
                } catch (NullPointerException ex) {
                    PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "run()-new BufferedReader() failed - due to a NullPointerException" + ex.getMessage());
                    return;
                }
            }
            listenForAnnouncePulseResponse();
        } else {
            PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "in receiveBroadcastPulseResponses()... mCommunications socket is now null!?!");
            return;
        }

        if (mSingleton == null) {
            PlayFiLogger.logError(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "in receiveBroadcastPulseResponses()... mSingleton became null!?!");
        }
    }


    /*
     *   This is a forced-quit, hard-stop.
     */
    void terminate12() {
        // Both sockets are closed before the flag is set; closing the server socket makes a
        // blocked accept() throw, which lets the loop return to its flag check. The reader is
        // closed at the end of run().
        mSingleton.setSendEnabled(false);
        PlayFiLogger.logDebug(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "terminate() - call 'closeTheSocket'...");
        closeClientSocket();
        PlayFiLogger.logDebug(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "terminate() - call 'closeTheServerSocket'...");
        closeServerSocket();
        PlayFiLogger.logDebug(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "terminate() - about to kill the thread by setting mKillTheThread = true");
        mKillTheThread = true;
    }

    @Override
    public void run() {

        PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "AnnouncementListenerThread()::run()...");
        mSingleton.resetCounter();

        while (!mKillTheThread) {

            // Since acceptClientConnection enables sending, sending stays on only for the rest of
            // the pass that accepted the connection.
            receiveBroadcastPulseResponses2();

            mSingleton.setSendEnabled(false); // keep it at false always in this loop

        }

        PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "- about to be terminated so, closing mLocalServerListeningSocket!");

        // Each close method checks for null or an already closed socket, so after terminate12
        // these calls only release what is still open, such as the reader.
        closeReader();

        closeClientSocket();

        closeServerSocket();

        PlayFiLogger.logWarning(mLogTag + " " + mDateTimeOfCreation, mLogPrefix + "- TERMINATED!");
    }
}
