/*
 * Runs the control channel for one zone, identified by mnSystemNumber, to a speaker over an
 * SSLSocketJNI connection, as a Runnable meant for its own thread. pairWithThePrimarySpeaker opens
 * the connection through createTCPClientConnectionToPrimary and sends the pairing request; run()
 * then polls every 100 ms, choosing receivePacket or receivePacketRemoteControl by zone and
 * turning each decoded message into updates on the shared mSingleton, calls on the optional
 * controller and outgoing replies. Outgoing traffic goes through sendProtocolCommand, which routes
 * by a mode argument to one of three senders; the device and no-device senders send nothing until
 * pairing has stored the primary speaker address. Flags shared between the receive path and the
 * senders drive a first, second and later sequence for track data requests, and gate
 * TRACK_CHANGED_COMMAND on an ack having gone out. terminate() or an unpair response sets
 * mbKillTheThread, after which run() closes its streams and clears mbRunning.
 */
package com.solrovia.playfi.sdk.controller;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ControllerConstants.ControllerState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This thread handles (de)serialization & communication of protocol messages, as well as some other
 * important tasks.
 */
class CommandSSLSenderReceiverThread implements Runnable {

    private final String sTAG = "sdk.commandsenderreceiver";
    private final String sCLASS_NAME = "CommandSSLSenderReceiverThread - ";

    private final int nPACKET_SIZE = 48*4;

    private final long VOLUME_RETRY_DELAY_MS = 750;

    /**
     * The live connection to the primary speaker. createTCPClientConnectionToPrimary replaces it
     * with a new instance and sets it to null when connecting fails, and run() closes and nulls it
     * on exit. Readers copy it to a local before the null test, but later calls still go through
     * the field, so a concurrent null shows up as a caught NullPointerException.
     */
    SSLSocketJNI mClientSocketSSL;
    /**
     * Created in the constructor and only tested for null in receivePacket; every message goes
     * through mClientSocketSSL instead.
     */
    private SSLSocketJNI mProtocolJNI;
    /**
     * Closed by run() on exit if it is still open; the connect code only ever assigns it null.
     */
    private Socket mClientSocket;

    /**
     * Closed by run() on exit when non-null; it also appears in the read-failure log messages.
     */
    private BufferedReader mBufferedReaderFromServer;

    /**
     * Sent with the remote-control unpair message in terminate(); it starts at 0 and no method
     * here assigns it.
     */
    private int mnRemoteControlID = 0;
    /**
     * Last command decoded by receivePacketRemoteControl; a field id that is not a number becomes
     * REMOTE_CONTROL_INVALID_COMMAND.
     */
    private RemoteControlMessageType mRemoteControlCommand;

    /**
     * Closed and nulled by run() on exit when non-null.
     */
    private DataOutputStream mOutputStreamToServer;

    /**
     * Cleared on entry to receivePacketRemoteControl and set to true again after the read attempt,
     * including when the socket is null.
     */
    private boolean mbRemoteControlReceivePacketBusy;

    /**
     * Optional controller passed to the constructor; handlers test it for null before driving
     * playback, mute or equalizer settings through it.
     */
    PlayFiDeviceController mPublicPlayerSingleton;
    /**
     * Shared state for all zones; nearly every call passes mnSystemNumber so the singleton can key
     * its zone state, timestamps and events by zone.
     */
    PlayFiSingleton mSingleton;
    /**
     * Zone index this instance serves. It is compared with the zone numbers for the
     * remote-control, redistribution and rear-channel zones to choose different read, pairing and
     * unpair behaviour.
     */
    int mnSystemNumber;

    // the kind of session requested when pairing
    private ChannelKind speakerMode;

    /**
     * Command decoded from the first field of the current message. receivePacket sets it,
     * dispatches on its ordinal, and resets it to NO_COMMAND after each message except a pairing
     * response, which returns early.
     */
    private ProtocolCommand mbCurrentCommand;
    /**
     * First gate for sending TRACK_CHANGED_COMMAND: set by the constructor and after each
     * TRACK_DATA_ACK send call returns, cleared when TRACK_CHANGED_COMMAND is sent.
     */
    private boolean mbTrackChangedCommandHasBeenReceived = false;
    /**
     * Second gate for TRACK_CHANGED_COMMAND, set by allowTrackChangedOnError and cleared together
     * with the ack gate when the command is sent.
     */
    private boolean mbWeCanSendTrackChangedCommandBecauseOfError = false;
    private boolean mbTrackDataAckWasSent = false;
    /**
     * True from a metadata request, or a seek while streaming, until the next track data request,
     * which is then handled as the first chunk.
     */
    private boolean mbFirstTrackDataRequestPending = false;
    /**
     * Set alongside the first-request flag; the next TRACK_DATA_ACK whose mTrackDataOffset is 0
     * clears it and moves the zone into PAIRED_CURRENTLY_STREAMING_STATE.
     */
    private boolean mbStartStreamPending = false;
    /**
     * Set when the first chunk is handled so the following track data request takes the
     * second-chunk branch, which clears it.
     */
    private boolean mbSecondTrackDataRequestPending = false;
    /**
     * Blocks reconnectToPreviousSpeaker from starting a second pairing; only the granted branch of
     * the pairing response clears it.
     */
    private boolean reconnectInProgress;

    /**
     * Offset field of the latest track data request; it is sent back in each TRACK_DATA_ACK, and
     * an offset of 0 is what lets a pending stream start complete.
     */
    private int mTrackDataOffset;
    /**
     * Running sum of amounts acknowledged in TRACK_DATA_ACK; reset to 0 each time a
     * METADATA_RESPONSE is sent with a controller present.
     */
    private int mTotalSentToSpeaker = 0;
    /**
     * Sum of acknowledged amounts since the last TRACK_CHANGED_COMMAND, which resets it to 0.
     */
    private int mnBytesSentSinceTheTrackChangedCommandWasSent;
    /**
     * Time in milliseconds recorded when the first chunk of a track is handled and again when
     * TRACK_CHANGED_COMMAND is sent.
     */
    private long mnTimeTheLastTrackChangedCommandWasSent;
    /**
     * One runnable instance; each granted pairing response starts it on a new Thread.
     */
    private Runnable mKeepAliveRunnableForRemote = new KeepAliveRunnable(this);
    /**
     * Posted on mHandler by scheduleVolumeRetry after each volume request.
     */
    private Runnable mRetryVolumeRunnable = new VolumeRetryRunnable(this);

    private final boolean kAllowed = true;
    private final long kTimeout = 3000;
    private final int kLimit = 4100;

    /**
     * Busy flags for the worker threads started by the start* helpers. Each helper checks its flag
     * while holding that flag's own monitor and starts a worker only when it reads false; the
     * start* helpers only read these flags.
     */
    final AtomicBoolean mbNextTrackBusy = new AtomicBoolean(false);
    final AtomicBoolean mbPreviousTrackBusy = new AtomicBoolean(false);
    final AtomicBoolean mbStatusRefreshBusy = new AtomicBoolean(false);
    final AtomicBoolean mbPlayRequestBusy = new AtomicBoolean(false);
    /**
     * Set true by scheduleVolumeRetry; while it is true, receivePacket drops the volume response
     * it handles under ordinal 21 without posting MANUAL_VOLUME_CHANGE. This class does not set it
     * back to false.
     */
    final AtomicBoolean mbVolumeRetryPending = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so mRetryVolumeRunnable runs on the main thread rather than on
     * this receive thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Creation time in milliseconds, used only to tag log lines.
     */
    private long mnThreadId;
    /**
     * True while run() is inside its loop or its cleanup; terminate() and terminateResponse() poll
     * it after setting mbKillTheThread.
     */
    private boolean mbRunning;
    private String mStatusString;

    /**
     * @param controller the player controller, may be null
     * @param nSystemNumber the zone this thread serves
     */
    CommandSSLSenderReceiverThread(PlayFiDeviceController controller, int nSystemNumber) {
        super();

        // The id is the wall-clock time at construction, so two instances built in the same
        // millisecond share an id.
        mnThreadId = System.currentTimeMillis();
        PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME + "Contructed mThreadId: " + mnThreadId);

        mProtocolJNI = new SSLSocketJNI();
        mSingleton = PlayFiSingleton.getInstance();
        mnSystemNumber = nSystemNumber;
        mStatusString = "";
        mPublicPlayerSingleton = controller;

        mbCurrentCommand = ProtocolCommand.NO_COMMAND;
        // Starts true so the first TRACK_CHANGED_COMMAND can be sent before any TRACK_DATA_ACK has
        // gone out.
        mbTrackChangedCommandHasBeenReceived = true;
    }

    /**
     * Handles a play or resume request from the speaker side. A powered zone gets its zone task
     * started; an unpowered zone that is grouped is powered on instead; with no controller, or a
     * zone that is neither, nothing happens.
     */
    private void handlePlay() {

        if (mPublicPlayerSingleton != null) {

            if (mPublicPlayerSingleton.isPowerOn(mnSystemNumber)) {
                mSingleton.startZoneTask(mnSystemNumber);

            }
            else if (mPublicPlayerSingleton.isGrouped(mnSystemNumber)) {
                mPublicPlayerSingleton.setPowerState(mnSystemNumber, true);
            }

        }
    }

    /**
     * Marks a volume retry as pending and schedules mRetryVolumeRunnable 800 ms later on the main
     * thread.
     */
    private void scheduleVolumeRetry() {
        // Dropping an earlier post first means back-to-back volume requests leave a single retry,
        // timed from the latest request.
        mHandler.removeCallbacks(mRetryVolumeRunnable);
        mbVolumeRetryPending.set(true);
        mHandler.postDelayed(mRetryVolumeRunnable, 800);

    }

    /**
     * Starts a PlayRequestRunnable on a new thread unless mbPlayRequestBusy reads true, with the
     * check made under the flag's monitor; handleTransportCommand uses it for the repeat-toggle
     * request.
     */
    private void startPlayRequest() {
        synchronized (mbPlayRequestBusy) {
            if (!mbPlayRequestBusy.get()) {
                new Thread(new PlayRequestRunnable(this)).start();
            }
        }
    }

    /**
     * Starts a StatusRefreshRunnable on a new thread unless mbStatusRefreshBusy reads true;
     * handleTransportCommand uses it for the shuffle-toggle request.
     */
    private void startStatusRefresh() {
        synchronized (mbStatusRefreshBusy) {
            if (!mbStatusRefreshBusy.get()) {
                new Thread(new StatusRefreshRunnable(this)).start();
            }
        }
    }

    /**
     * Stop flag for the run loop; volatile so a write from terminate() on another thread is seen
     * by the loop test. The connect path also checks it to abandon a connection attempt.
     */
    volatile boolean mbKillTheThread;

    /**
     * run method extended from thread
     */
    @Override
    public void run() {

        // Main loop: each pass looks up this zone's channel state, reads at most one message (or
        // runs the pairing wait), then sleeps 100 ms. Once mbKillTheThread is seen, it closes
        // every stream it holds and clears mbRunning.
        mbRunning = true;

        while (!mbKillTheThread) {

            // The state is fetched from mSingleton on every pass, so another thread can move this
            // zone between states and the loop follows on its next pass.
            switch(mSingleton.getChannelState(mnSystemNumber)) {

                // Nothing is read while searching or before pairing starts; the loop only sleeps.
                case SEARCHING_FOR_PLAYFI_DEVICES_STATE: {
                    break;
                }

                case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE: {
                    break;
                }

                // Pairing wait: reads responses every 100 ms until mSingleton reports the zone
                // paired or 50 reads have been made, roughly five seconds plus read time. The
                // granted branch of the pairing response in receivePacket sets
                // PAIRED_NOT_STREAMING_STATE for the zone.
                case ATTEMPTING_TO_PAIR_STATE: {
                    PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "In CONNECTION_PAIRING_PHASE...");
                    // Counts reads made in this pairing wait; it starts at 0 each time the state
                    // is entered.
                    int retryCount = 0;
                    do{
                        // The remote-control zone uses a different message set, so its reads go
                        // through receivePacketRemoteControl.
                        if (mnSystemNumber == mSingleton.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {

                            PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "receivePacketRemoteControl() about to be called because we were expecting a pairing response but received something else! - we received: " + mbCurrentCommand
                                    + ", retryCount == " + retryCount + ", pairing_response==" + ProtocolCommand.PAIRING_RESPONSE);
                            receivePacketRemoteControl();

                            retryCount++;
                        }
                         else {

                            PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "receivePacket() about to be called because we were expecting a pairing response but received something else! - we received: " + mbCurrentCommand
                                    + ", retryCount == " + retryCount + ", pairing_response==" + ProtocolCommand.PAIRING_RESPONSE);
                            receivePacket();

                            retryCount++;
                        }
                        try{
                            // Reads are spaced 100 ms apart; an interrupt is logged and the wait
                            // goes on.
                            Thread.sleep(100);
                        }catch(InterruptedException e){
                            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "Thread.sleep() failed");
                        }
                    } while((!mSingleton.isPairedZone(mnSystemNumber)) && (retryCount < 50));

                    // retryCount only exceeds 49 when the wait used all 50 reads, so this is the
                    // pairing-failure branch.
                    if(retryCount > 49) {
                        // If no zone is paired and countAttemptingZones reports none, zone 0 goes
                        // back to PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE and zones 1 to 6 to
                        // ZONE_NOT_PAIRED; otherwise only this zone is marked ZONE_NOT_PAIRED and
                        // the others keep their state.
                        if(!(mSingleton.countAllPairedZones() > 0 || mSingleton.countAttemptingZones(mnSystemNumber) > 0)) {
                            mSingleton.setZoneState(ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
                            // Covers zones 1 to 6 inclusive; zone 0 was set separately just above.
                            for(int i = 1; i < 7; i++)
                            {
                                mSingleton.setZoneState(ControllerState.ZONE_NOT_PAIRED,i);
                            }
                        }
                        else {
                            mSingleton.setZoneState(ControllerState.ZONE_NOT_PAIRED, mnSystemNumber);
                        }
                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "we couldn't get the pairing response!... so, setting the state back to the pairing phase state!");
                    }
                    break;
                }

                // Every other state, paired or not, reads one message per pass.
                default: {

                    if (mnSystemNumber == mSingleton.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {
                        receivePacketRemoteControl();

                    } else {
                        receivePacket();
                    }

                    break;
                }
            }

            try{
                // Fixed 100 ms pause between passes; an interrupt is logged and the loop carries
                // on.
                Thread.sleep(100);
            }catch(InterruptedException e){
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "Thread.sleep() failed");
            }
        }

        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                + "- - about to be terminated so, closing mRemoteServerSocket and mClientSocket!");

        // Cleanup after the loop: each resource is closed in its own try, so an IOException from
        // one does not stop the others from closing.
        try {

            if (mClientSocketSSL != null) {
                mClientSocketSSL.close(mnSystemNumber);
                mClientSocketSSL = null;
            }
        }
        catch (IOException ioEx) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + ioEx);
        }

        try {

            // Also skipped when the socket is already closed, so close() is not called twice.
            if (mClientSocket != null && !mClientSocket.isClosed()) {
                mClientSocket.close();
                mClientSocket = null;
            }
        }
        catch (IOException ioEx) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + ioEx);
        }

        try {

            if (mOutputStreamToServer != null) {
                mOutputStreamToServer.close();
                mOutputStreamToServer = null;
            }
        }
        catch (IOException ioEx) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + ioEx);
        }

        try {

            if(mBufferedReaderFromServer != null) {
                mBufferedReaderFromServer.close();
            }
        }
        catch (IOException ioEx) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + ioEx);
        }

        // Cleared last, after every close, so a waiter that sees false knows the cleanup has run.
        mbRunning = false;
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "- - TERMINATED!");
    }

    /**
     * A buffer underrun mutes the device through the controller; without a controller nothing
     * happens.
     */
    private void handleBufferUnderrun() {
        if (mPublicPlayerSingleton != null) {
            mPublicPlayerSingleton.muteDevice(mnSystemNumber);
        }
    }

    /**
     * Pauses the zone in mSingleton first, which happens even without a controller, then clears
     * the controller's queue.
     */
    private void handlePause() {
        mSingleton.pauseZone(mnSystemNumber);
        if (mPublicPlayerSingleton != null) {
            mPublicPlayerSingleton.clearQueue(mnSystemNumber);
        }
    }

    /**
     * Reads and handles at most one message from the primary speaker. It returns without reading
     * when the socket is null or ready() reports no data. The first field names the command, whose
     * enum ordinal picks a case below, and the remaining fields are that command's parameters. An
     * IOException while receiving ends the call and the run loop tries again on its next pass.
     */
    private void receivePacket() {

        // Local copy for the null and ready() tests, taken once so a concurrent null between the
        // two cannot make them disagree.
        SSLSocketJNI clientSocket = mClientSocketSSL;

        if (clientSocket != null) {

            try {

                if (clientSocket.ready(mnSystemNumber)) {
                    String[] splits = null;

                    try {
                        try {
                            // Returns the message split into fields, or null when nothing complete
                            // was parsed; null skips the handling loop.
                            splits = mClientSocketSSL.receiveParsedMessage(mnSystemNumber);

                            if (splits != null) {

                                try {

                                    // Field 0 is a decimal command id that toMessageCommand maps
                                    // to a ProtocolCommand; a non-numeric id becomes NO_COMMAND.
                                    mbCurrentCommand = mClientSocketSSL.toMessageCommand(Integer.parseInt(splits[0]));
                                }
                                catch(NumberFormatException numEx) {
                                    PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "NumberFormatException!", numEx);
                                    mbCurrentCommand = ProtocolCommand.NO_COMMAND;
                                }
                            }
                        }
                        catch (NullPointerException nullPointer) {
                            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "NullPointerException when trying to read!!! mbCurrentConnectionIsOpenSSL: true"
                                    + ", mClientSSLSocket: " + mClientSocketSSL + ", mBufferedReaderFromServer: " + mBufferedReaderFromServer, nullPointer);
                        }

                        // Runs at most once: the end of the body sets splits to null, and the
                        // pairing response returns from inside it.
                        while (splits != null) {

                            if (mbCurrentCommand != ProtocolCommand.KEEP_ALIVE_PULSE_FROM_GATEWAY) {
                                PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + mbCurrentCommand);
                            }
                            else {
                                // Keep-alive pulses go to a separate log tag together with their
                                // second field, keeping them apart from the main log.
                                PlayFiLogger.logDebug("sdk.keepalive", mnSystemNumber + sCLASS_NAME + mbCurrentCommand + ":" + splits[1]);
                            }

                            // Only logged; handling continues either way.
                            if(mProtocolJNI == null) {
                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "mProtocolJNI is null... but, it shouldn't ever be!!");
                            }

                            try {

                                // cases are the positions of the commands in ProtocolCommand
                                switch (mbCurrentCommand.ordinal()) {

                                    // announce response
                                    case 0: {

                                        // Passed as null, and as a Java String argument it stays
                                        // null here whatever the parser does with its copy.
                                        String strIpAddressOfPlayer = null;

                                        // These AtomicReference holders and the StringBuilder act
                                        // as out-parameters: parseAnnounceResponseMessage fills
                                        // them besides returning the NetworkInformation, and they
                                        // are read only when that return is non-null.
                                        AtomicReference<List<PlayFiSession>> sessionTypes = new AtomicReference<>();
                                        AtomicReference<List<PlayFiSession>> perferSessionTypes = new AtomicReference<>();
                                        AtomicReference<List<PlayFiSession>> allowedSessionTypes = new AtomicReference<>();
                                        AtomicReference<List<PlayFiSession>> preferredAllowedSessionTypes = new AtomicReference<>();
                                        AtomicReference<List<SpeakerSetupConfig>> speakerSetupConfig = new AtomicReference<>();
                                        AtomicReference<List<SpeakerSetupConfig>> requestedSpeakerSetupConfig = new AtomicReference<>();
                                        AtomicReference<List<SpeakerSetupConfig>> deviceSpeakerSetupConfig = new AtomicReference<>();
                                        AtomicReference<List<SpeakerSetupConfig>> requestedDeviceSpeakerSetupConfig = new AtomicReference<>();
                                        StringBuilder capabilityInfo = new StringBuilder();
                                        NetworkInformation theNetworkInformation = mClientSocketSSL
                                                .parseAnnounceResponseMessage(splits, mnSystemNumber, strIpAddressOfPlayer, sessionTypes, allowedSessionTypes,
                                                                               perferSessionTypes, preferredAllowedSessionTypes,
                                                                               speakerSetupConfig, requestedSpeakerSetupConfig,
                                                                               deviceSpeakerSetupConfig, requestedDeviceSpeakerSetupConfig,
                                                                               capabilityInfo);

                                        if (theNetworkInformation != null) {
                                            // The new network picture is stored before any
                                            // listener is notified, so handlers of
                                            // NETWORK_HAS_CHANGED read the updated info.
                                            mSingleton.setNetworkInfo(theNetworkInformation, true);

                                            // A group count of 2 is reset to 0 when the announced
                                            // network has no device whose name equals mSingleton's
                                            // Bluetooth address; the pairing response is where the
                                            // count moves from 1 to 2.
                                            if (mSingleton.getGroupCount() == 2 && !theNetworkInformation.hasDeviceWithName(mSingleton.getBluetoothAddress())) {
                                                mSingleton.setGroupCount(0);
                                            }

                                            mSingleton.notifyZoneEvent(ControllerEvent.NETWORK_HAS_CHANGED, null, mnSystemNumber);
                                            // Clears the sending flag, then hands the capability
                                            // string with the four session lists, and after that
                                            // with the four speaker setup lists, to the singleton.
                                            mSingleton.setSending(false);

                                            mSingleton.notifyDeviceChanges(capabilityInfo.toString(), sessionTypes.get(), allowedSessionTypes.get(),
                                                    perferSessionTypes.get(), preferredAllowedSessionTypes.get());
                                            mSingleton.handleSpeakerLists(capabilityInfo.toString(), speakerSetupConfig.get(),
                                                    requestedSpeakerSetupConfig.get(), deviceSpeakerSetupConfig.get(),
                                                    requestedDeviceSpeakerSetupConfig.get());
                                        }
                                        else {
                                            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "in parseAnnounceResponseMessage(), theNetworkInformation was null... FIX THIS!!");
                                        }
                                        break;
                                    }

                                    // Handled by processKeepAliveResponse after markTimestamp
                                    // records activity for this zone.
                                    case 1: {
                                        mSingleton.markTimestamp(mnSystemNumber);
                                        mClientSocketSSL.processKeepAliveResponse(splits, mnSystemNumber);
                                        break;
                                    }

                                    // pairing response
                                    case 4: {

                                        // This timestamp is what terminateResponse later measures
                                        // elapsed seconds from when it reports an unpair.
                                        mSingleton.setTimestamp(System.currentTimeMillis(), mnSystemNumber);
                                        // Fields 1 to 3 are read unconditionally, so a pairing
                                        // response is expected to carry at least four fields.
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a pairing response!.... mErrorString(2) == " + splits[1]);
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a pairing response!.... mInfoString2(2) == " + splits[2]);
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a pairing response!.... latency(2) == " + splits[3]);
                                        // Field 1 is the status, matched case-insensitively. Any
                                        // value other than granted leads to the return below with
                                        // no state change, so the run loop's pairing wait keeps
                                        // reading.
                                        if (splits[1].equalsIgnoreCase("granted")) {
                                            String inputName;
                                            // Field 4, when present, is an input name passed to
                                            // setInputChannel; a four-field response stores null,
                                            // which later leads to an audio-path switch.
                                            if (splits.length >= 5) {

                                                inputName = splits[4];
                                            } else {
                                                inputName = null;
                                            }
                                            mSingleton.setInputChannel(inputName);
                                            mSingleton.setZoneState(ControllerState.PAIRED_NOT_STREAMING_STATE, mnSystemNumber);

                                            mSingleton.setName(mSingleton.getZoneDevice(mnSystemNumber).getFirstDeviceName(),mnSystemNumber);
                                            // Clearing this lets reconnectToPreviousSpeaker start
                                            // a new pairing later.
                                            reconnectInProgress = false;
                                            if (mPublicPlayerSingleton != null) {
                                                mPublicPlayerSingleton.setMuteState(false, mnSystemNumber);
                                            }


                                            String strRemotePort = splits[2];
                                            String strLatency = splits[3];
                                            PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "Our remotePortString is " + strRemotePort);

                                            // Field 2 is parsed as this zone's slot and field 3
                                            // only to check that it is numeric; its value is
                                            // dropped. If a parse fails the error is logged and
                                            // remotePort keeps -1 or the port already parsed.
                                            // Example: fields granted, 5003, 120 give
                                            // setSlot(5003); granted, x, 120 give setSlot(-1);
                                            // granted, 5003, y still give setSlot(5003).
                                            int remotePort = -1;
                                            try {
                                                remotePort = Integer.parseInt(strRemotePort);
                                                Integer.parseInt(strLatency);
                                            } catch (Exception ex) {
                                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "Failed to parseInt, error is " + ex);
                                            }
                                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Parsed Remote Port Integer - " + remotePort);
                                            mSingleton.setSlot(remotePort, mnSystemNumber);
                                            // onPairingGranted runs first, then applyPairingValues
                                            // re-applies the value and option mSingleton holds for
                                            // this zone.
                                            mSingleton.onPairingGranted(mnSystemNumber);
                                            mSingleton.applyPairingValues(mSingleton.getPairingValue(mnSystemNumber), mSingleton.getPairingOption(mnSystemNumber), mnSystemNumber);
                                            if (!mSingleton.isReady()) {
                                                mSingleton.requestRefresh();
                                            }

                                            // Without an input name, and outside the rear-channel
                                            // zone, the speaker is told which audio path to use: a
                                            // group count of 1 becomes 2 and
                                            // SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY is sent, while
                                            // any other count sends
                                            // SWITCH_TO_WIFI_AUDIO_TO_GATEWAY. Both go through the
                                            // no-parameter sender.
                                            if (inputName == null && mnSystemNumber != mSingleton.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)) {
                                                if (mSingleton.getGroupCount() == 1) {
                                                    mSingleton.setGroupCount(2);
                                                    sendProtocolCommand(ProtocolCommand.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY,0,null);
                                                } else {
                                                    sendProtocolCommand(ProtocolCommand.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY,0,null);
                                                    PlayFiLogger.logDebug(sTAG, "<example-sdk>" + "---- SWITCH_TO_WIFI_AUDIO_TO_GATEWAY");
                                                }

                                            }

                                            // keep the connection alive now that we are paired
                                            Thread keepAliveRunnable = new Thread(mKeepAliveRunnableForRemote);
                                            // A new Thread around the same runnable instance is
                                            // started on every granted response, so two granted
                                            // responses on one connection give two threads running
                                            // one object.
                                            keepAliveRunnable.start();
                                        }

                                        // Returns instead of breaking, which skips the reset of
                                        // mbCurrentCommand and splits at the end of the loop; the
                                        // next message overwrites mbCurrentCommand anyway.
                                        return;
                                    }

                                    // unpair response
                                    case 6: {
                                        // Field 2 carries the unpair source passed to
                                        // terminateResponse, so the message is expected to have at
                                        // least three fields.
                                        PlayFiLogger.logWarning("temp4", "<example-sdk>---- UNPAIR_RESPONSE!!!!!!!!! " + splits.length);

                                        // terminateResponse sets mbKillTheThread and then polls
                                        // mbRunning. Here the caller is the run loop itself, so
                                        // mbRunning stays true and the poll ends on its 500-check
                                        // bound; the loop then exits after this message and closes
                                        // the connection.
                                        terminateResponse(splits[2]);
                                        // The zone reset and STATE_UNPAIRED follow the takeover
                                        // event that terminateResponse has already posted.
                                        mSingleton.resetZone(mnSystemNumber);
                                        mSingleton.notifyZoneEvent(ControllerEvent.STATE_UNPAIRED, null, mnSystemNumber);
                                        break;
                                    }

                                    // metadata request
                                    case 13: {

                                        // A metadata request resets the controller's loudness,
                                        // balance and bass settings, answers with
                                        // METADATA_RESPONSE, and arms the first-chunk and
                                        // stream-start flags so the coming track data requests
                                        // start the chunk sequence from the top.
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Got a Metadata request! Sending the response");
                                        String speakerName = "";
                                        String artist = "";
                                        if(mPublicPlayerSingleton != null) {
                                            mPublicPlayerSingleton.setLoudness(false, mnSystemNumber);
                                            mPublicPlayerSingleton.setBalance(false, mnSystemNumber);
                                            mPublicPlayerSingleton.setBass(false, mnSystemNumber);
                                            speakerName = mPublicPlayerSingleton.getDeviceName(mnSystemNumber);
                                            artist = mPublicPlayerSingleton.getCurrentTrackTitle(mnSystemNumber);
                                        }
                                        // Mode 0 routes to the no-parameter sender, which reads
                                        // the first parameter as strSong and the second as
                                        // strArtist; here they carry the device name and the
                                        // current track title. With no controller the strings stay
                                        // empty, and that sender then sends nothing.
                                        sendProtocolCommand(ProtocolCommand.METADATA_RESPONSE,0,null, speakerName, artist);
                                        mbFirstTrackDataRequestPending = true;
                                        mbStartStreamPending = true;
                                        if (mPublicPlayerSingleton != null) {
                                            mPublicPlayerSingleton.setTreble(false, mnSystemNumber);
                                            // The equalizer is turned off only when the controller
                                            // reports the zone stopped.
                                            if (mPublicPlayerSingleton.isStopped(mnSystemNumber))
                                                mPublicPlayerSingleton.setEqualizer(false, mnSystemNumber);
                                        }
                                        break;
                                    }

                                    // track data request
                                    case 16: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Got a track data request!");
                                        // Sessions opened with ChannelKind.UPDATE ignore track
                                        // data requests.
                                        if (speakerMode != null && speakerMode == ChannelKind.UPDATE) {
                                            // Track data is not expected while updating; log it and ignore the request.
                                            PlayFiLogger.logWarning(sTAG, "Ignoring track data request during update! This should be fixed in Caprica!");
                                            break;
                                        }

                                        PlayFiLogger.logInfo(sTAG, "track_data_request 1...");
                                        // A stopped zone drops the request without an ack.
                                        if (mPublicPlayerSingleton != null && mPublicPlayerSingleton.isStopped(mnSystemNumber)) {
                                            break;
                                        }
                                        PlayFiLogger.logInfo(sTAG, "track_data_request 2...");
                                        // Everything further needs the controller to report the
                                        // zone idle; when it does not, or there is no controller,
                                        // the request is dropped.
                                        if (mPublicPlayerSingleton != null && mPublicPlayerSingleton.isIdle(mnSystemNumber)) {
                                            PlayFiLogger.logInfo(sTAG, "track_data_request 3...");
                                            // wait until the controller can handle the request, logging the reason once
                                            boolean shouldLogWait = true;
                                            // Waits while the controller reports source-ready,
                                            // connected or linked. Only the first pass runs the
                                            // body: it breaks out at once if the source is ready
                                            // and transcoding is done or all data was sent, and
                                            // otherwise clears shouldLogWait. Later passes re-test
                                            // the three conditions with an empty body and no
                                            // sleep, so this receive thread spins until all three
                                            // are false.
                                            while (mPublicPlayerSingleton.isSourceReady(mnSystemNumber) || mPublicPlayerSingleton.isConnected(mnSystemNumber) || mPublicPlayerSingleton.isLinked(mnSystemNumber)) {
                                                if (shouldLogWait) {
                                                    PlayFiLogger.logInfo(sTAG, "track_data_request 5...");
                                                    if (mPublicPlayerSingleton.isSourceReady(mnSystemNumber)) {
                                                        PlayFiLogger.logInfo(sTAG, "track_data_request 6...");
                                                        if (mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber) || mPublicPlayerSingleton.getAlreadySentAllTheData(mnSystemNumber)) {
                                                            PlayFiLogger.logInfo(sTAG, "track_data_request 7...");
                                                            break;
                                                        } else {
                                                            PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "waiting until we can handle the track data request because we're currently busy handling one... ");
                                                            shouldLogWait = false;
                                                            continue;
                                                        }

                                                    } else if (mPublicPlayerSingleton.isConnected(mnSystemNumber)) {
                                                        PlayFiLogger.logInfo(sTAG, "track_data_request 8...");
                                                        PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "waiting until we can handle the track data request because we're currently busy in a streamData() call...");
                                                        shouldLogWait = false;
                                                        continue;
                                                    } else {
                                                        PlayFiLogger.logInfo(sTAG, "track_data_request 9...");
                                                        PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "waiting until we can handle the track data request because we're currently busy in a seekTo() call...");
                                                        shouldLogWait = false;
                                                        continue;
                                                    }
                                                }
                                            }
                                            // Field 1 is the offset the speaker asks for, kept for
                                            // the acks sent from here and from later requests.
                                            mTrackDataOffset = Integer.parseInt(splits[1]);
                                            PlayFiLogger.logInfo(sTAG, "track_data_request 10...");
                                            // Three outcomes: data still to come and not updating
                                            // runs the chunk sequence; updating only turns
                                            // surround off; transcoding done or all data sent
                                            // turns treble off and acks 0.
                                            if (!mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber) && !mPublicPlayerSingleton.getAlreadySentAllTheData(mnSystemNumber)) {
                                                PlayFiLogger.logInfo(sTAG, "track_data_request 12...");
                                                if (!mPublicPlayerSingleton.isUpdating(mnSystemNumber)) {
                                                    PlayFiLogger.logInfo(sTAG, "track_data_request 13 ********about to setCurrentlyHandling a trackDataRequest to true!!...");
                                                    // Loudness is turned on here, and the TRACK_DATA_ACK
                                                    // path in sendSslCommandWithDevice turns it off
                                                    // after its send attempt.
                                                    mPublicPlayerSingleton.setLoudness(true, mnSystemNumber);
                                                    // First chunk after a metadata request or seek:
                                                    // records the time, moves the sequence to the second
                                                    // chunk, and calls ejectDisc and setCrossfade(false)
                                                    // on the controller. No ack is sent from this
                                                    // branch.
                                                    if (mbFirstTrackDataRequestPending) {
                                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "about to send the first chunk...");
                                                        mnTimeTheLastTrackChangedCommandWasSent = System.currentTimeMillis();
                                                        mbFirstTrackDataRequestPending = false;
                                                        mbSecondTrackDataRequestPending = true;
                                                        mPublicPlayerSingleton.ejectDisc(mnSystemNumber);
                                                        mPublicPlayerSingleton.setCrossfade(false, mnSystemNumber);
                                                    } else if (mbSecondTrackDataRequestPending) {
                                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "about to send the second chunk...");
                                                        mbSecondTrackDataRequestPending = false;
                                                        if (mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber)) {
                                                            PlayFiLogger.logInfo(sTAG, "... -> about to send ack with 0(2)...");
                                                            // The list holds one empty string, so mode 1 passes
                                                            // an empty device id; the single parameter 0 is the
                                                            // amount acknowledged.
                                                            ArrayList<String> pd = new ArrayList<>();
                                                            pd.add("");
                                                            sendProtocolCommand(ProtocolCommand.TRACK_DATA_ACK, 1, pd, "0");
                                                        } else {
                                                            mPublicPlayerSingleton.saveSettings(mnSystemNumber);
                                                        }
                                                        mPublicPlayerSingleton.pausePlayback(mnSystemNumber);
                                                    } else if (mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber)) {
                                                        PlayFiLogger.logInfo(sTAG, "... -> about to send ack with 0(3)...");
                                                        ArrayList<String> pd = new ArrayList<>();
                                                        pd.add("");
                                                        sendProtocolCommand(ProtocolCommand.TRACK_DATA_ACK, 1, pd, "0");
                                                    } else {
                                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "about to send the 'not first nor second' chunk...");
                                                        mPublicPlayerSingleton.saveSettings(mnSystemNumber);
                                                    }

                                                    // Two-step availability latch: the first request
                                                    // that finds the controller unavailable sets the
                                                    // flag; the next request that finds the flag set
                                                    // calls setNightMode(true) and clears it, whether or
                                                    // not the controller is available by then. An
                                                    // available controller with the flag clear changes
                                                    // nothing.
                                                    if(!mbWaitingForAvailability && !mPublicPlayerSingleton.isAvailable(mnSystemNumber)) {
                                                        mbWaitingForAvailability = true;
                                                    }
                                                    else {
                                                        if (mbWaitingForAvailability) {
                                                            mPublicPlayerSingleton.setNightMode(true, mnSystemNumber);
                                                            mbWaitingForAvailability = false;
                                                        }
                                                    }
                                                }
                                                else {
                                                    // While the controller reports updating, the chunk
                                                    // sequence and its flags are left as they are.
                                                    mPublicPlayerSingleton.setSurround(false, mnSystemNumber);
                                                }
                                            }
                                            else {
                                                PlayFiLogger.logInfo(sTAG, "track_data_request 11..." + " -> about to send ack with 0(1)..."
                                                        + "mPublicPlayerSingleton.getTranscodingCompleted()==" + mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber)
                                                        + ", mPublicPlayerSingleton.getAlreadySentAllTheData()==" + mPublicPlayerSingleton.getAlreadySentAllTheData(mnSystemNumber));
                                                PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "getTranscodingCompleted() returned true OR getAlreadySentAllTheData() returned true.... going to send data_ack '0'...");
                                                // Nothing remains to stream, so the speaker gets an
                                                // ack of 0 straight away.
                                                mPublicPlayerSingleton.setTreble(false, mnSystemNumber);
                                                ArrayList<String> pd = new ArrayList<>();
                                                pd.add("");
                                                sendProtocolCommand(ProtocolCommand.TRACK_DATA_ACK, 1, pd, "0");
                                            }
                                        }
                                        break;
                                    }

                                    // pause response
                                    case 24: {

                                        // Field 1 is the result. On success a zone that was
                                        // streaming becomes paused, and the controller unmutes and
                                        // reselects its source; a zone in any other state keeps
                                        // its state. Any other result changes nothing.
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "received a PAUSE_THE_AUDIO_RESPONSE.. error code == " + splits[1]);
                                        if (splits[1].equalsIgnoreCase("success")) {

                                            if (ControllerState.PAIRED_CURRENTLY_STREAMING_STATE == mSingleton.getChannelState(mnSystemNumber)) {

                                                mSingleton.setZoneState(ControllerState.PAIRED_STREAMING_PAUSED_STATE, mnSystemNumber);
                                            }

                                            if (mPublicPlayerSingleton != null) {
                                                mPublicPlayerSingleton.unmuteDevice(mnSystemNumber);
                                                mPublicPlayerSingleton.selectSource(mnSystemNumber);
                                            }
                                        }
                                        break;
                                    }

                                    // resume response
                                    case 26: {

                                        // On success the zone is set streaming whatever its
                                        // previous state, and the controller then calls
                                        // pausePlayback and restartService in that order.
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "received a RESUME_THE_AUDIO_RESPONSE.. error code == " + splits[1]);
                                        if (splits[1].equalsIgnoreCase("success")) {

                                            mSingleton.setZoneState(ControllerState.PAIRED_CURRENTLY_STREAMING_STATE, mnSystemNumber);
                                            if (mPublicPlayerSingleton != null) {
                                                mPublicPlayerSingleton.pausePlayback(mnSystemNumber);
                                                mPublicPlayerSingleton.restartService(mnSystemNumber);
                                            }
                                        }
                                        break;
                                    }

                                    case 27: {
                                        // Starts a GroupRefreshRunnable on a new thread with no
                                        // busy-flag check, unlike the start* helpers, so each such
                                        // message gets its own thread.
                                        new Thread(new GroupRefreshRunnable(this)).start();
                                        break;
                                    }

                                    case 20: {
                                        // Volume responses in this case are always applied through
                                        // processVolumeChangeResponse.
                                        mClientSocketSSL.processVolumeChangeResponse(splits, mnSystemNumber);
                                        break;
                                    }

                                    case 21: {

                                        // This volume response is dropped while
                                        // mbVolumeRetryPending is true; otherwise it is applied
                                        // and MANUAL_VOLUME_CHANGE is posted.
                                        if (!isVolumeRetryPending()) {
                                            mClientSocketSSL.processVolumeChangeResponse(splits, mnSystemNumber);
                                            mSingleton.notifyZoneEvent(ControllerEvent.MANUAL_VOLUME_CHANGE, null, mnSystemNumber);
                                        }
                                        break;
                                    }

                                    case 22: {

                                        // After the socket object processes the response,
                                        // listeners get RSSI_HAS_CHANGED.
                                        mClientSocketSSL.processDeviceRenameResponse(splits);
                                        mSingleton.notifyZoneEvent(ControllerEvent.RSSI_HAS_CHANGED, null, mnSystemNumber);
                                        break;
                                    }

                                    case 8: {
                                        // Link result: asks for a refresh if mSingleton is not
                                        // ready, then records the address returned by
                                        // processLinkDeviceResponse as a redistribution device and
                                        // posts LINK_ATTEMPT_COMPLETE with it.
                                        if (!mSingleton.isReady()) {
                                            mSingleton.requestRefresh();
                                        }
                                        String ip = mClientSocketSSL.processLinkDeviceResponse(splits, mnSystemNumber);
                                        mSingleton.addRedistributionDevice(mnSystemNumber, ip);
                                        mSingleton.notifyZoneEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE, ip, mnSystemNumber);
                                        break;
                                    }

                                    case 10: {
                                        // Unlink result: the returned address is recorded through
                                        // addRedistributionId and posted with
                                        // UNLINK_ATTEMPT_COMPLETE.
                                        String ip = mClientSocketSSL.processUnlinkDeviceResponse(splits, mnSystemNumber);
                                        mSingleton.addRedistributionId(mnSystemNumber, ip);
                                        mSingleton.notifyZoneEvent(ControllerEvent.UNLINK_ATTEMPT_COMPLETE, ip, mnSystemNumber);
                                        break;
                                    }

                                    case 42: {
                                        // The name returned by processDeviceRemovedResponse is
                                        // posted with LINKED_DEVICE_TAKE_OVER.
                                        String name = mClientSocketSSL.processDeviceRemovedResponse(splits, mnSystemNumber);
                                        mSingleton.notifyZoneEvent(ControllerEvent.LINKED_DEVICE_TAKE_OVER, name, mnSystemNumber);
                                        break;
                                    }

                                    case 12: {
                                        // The status string from processChangeDeviceNameResponse
                                        // is posted with SET_DEVICE_NAME.
                                        String strStatus = mClientSocketSSL.processChangeDeviceNameResponse(splits);
                                        mSingleton.notifyZoneEvent(ControllerEvent.SET_DEVICE_NAME, strStatus, mnSystemNumber);
                                        break;
                                    }

                                    // Listed with no action so the default branch does not log it
                                    // as unknown.
                                    case 29:
                                        break;

                                    case 36:
                                        // These four cases hand all parsing and follow-up to the
                                        // socket object; nothing is posted from here.
                                        mClientSocketSSL.processUpdateStatusMessage(splits);
                                        break;

                                    case 31:
                                        mClientSocketSSL.processDeviceUpdateResponse(splits);
                                        break;

                                    case 38:
                                        mClientSocketSSL.processRestartResponse(splits);
                                        break;

                                    case 50:
                                        mClientSocketSSL.processDeviceUpdateRecoveryResponse(splits);
                                        break;

                                    // power transition
                                    case 48: {

                                        PlayFiLogger.logError("temp4", "RECEIVED POWER_TRANSITION!!!!");
                                        // The message is parsed first, then POWER_OFF is both
                                        // recorded for the zone and posted to listeners.
                                        mClientSocketSSL.processPowerTransitionMessage(splits, mnSystemNumber);
                                        mSingleton.setZoneEvent(mnSystemNumber, ControllerEvent.POWER_OFF);
                                        mSingleton.notifyZoneEvent(ControllerEvent.POWER_OFF, null, mnSystemNumber);
                                        break;
                                    }

                                    case 51: {
                                        PlayFiLogger.logError("temp4", "Received MCU Command PAUSE_THE_AUDIO_MCU_REQUEST");
                                        // These two cases reuse the same pause and play helpers as
                                        // the transport-control pause and play requests.
                                        handlePause();
                                        break;
                                    }

                                    case 52: {
                                        PlayFiLogger.logError("temp4", "Received MCU Command RESUME_THE_AUDIO_MCU_REQUEST");
                                        handlePlay();
                                        break;
                                    }

                                    // MCU_DATA_PASS_THROUGH_RESPONSE
                                    case 54: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received MCU_DATA_PASS_THROUGH_RESPONSE");

                                        // Both pass-through results are handed whole to the socket
                                        // object.
                                        mClientSocketSSL.processMCUDataPassThroughResponse(splits);
                                        break;
                                    }

                                    // MCU_DATA_PASS_THROUGH_QUERY_RESPONSE
                                    case 56: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received MCU_DATA_PASS_THROUGH_QUERY_RESPONSE");

                                        mClientSocketSSL.processMCUDataPassThroughQueryResponse(splits);
                                        break;
                                    }

                                    // START_AUDIO_REDISTRIBUTION_RESPONSE
                                    case 60: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received START_AUDIO_REDISTRIBUTION_RESPONSE");

                                        String strStatus;
                                        boolean status = false;

                                        // Only a second field equal to granted, in any case,
                                        // counts as success; a missing field counts as failure.
                                        if (splits.length >= 2) {

                                            strStatus = splits[1];
                                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a response!.... Status == " + strStatus);
                                            if (strStatus != null) {

                                                if (strStatus.equalsIgnoreCase("granted")) {

                                                    status = true;
                                                }
                                            }
                                        }
                                        // The result is stored on mSingleton before the success or
                                        // failure event is posted.
                                        mSingleton.setAlexaSoundEnabled(status);
                                        if (status) {
                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED, null, mnSystemNumber);
                                        }
                                        else {

                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REDISTRIBUTION_START_FAILED, null, mnSystemNumber);
                                        }
                                        break;
                                    }

                                    // SWITCH_INPUT_CHANNEL_RESPONSE
                                    case 58: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received SWITCH_INPUT_CHANNEL_RESPONSE");

                                        String strStatus;
                                        boolean status = false;

                                        // Same status rule as the redistribution start: granted
                                        // means success, anything else or a missing field means
                                        // failure; the result is stored through setPendingAck
                                        // before the event.
                                        if (splits.length >= 2) {

                                            strStatus = splits[1];
                                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a response!.... Status == " + strStatus);
                                            if (strStatus != null) {

                                                if (strStatus.equalsIgnoreCase("granted")) {

                                                    status = true;
                                                }
                                            }
                                        }
                                        mSingleton.setPendingAck(status);
                                        if (status) {
                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED, null, mnSystemNumber);

                                        }
                                        else {

                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED, null, mnSystemNumber);

                                        }
                                        break;
                                    }

                                    // REAR_CHANNEL_CONNECT_RESPONSE
                                    case 62: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received REAR_CHANNEL_CONNECT_RESPONSE");

                                        String strStatus;
                                        // Three status strings map to events, all compared
                                        // case-insensitively: success, fail and rear speaker
                                        // restored. Any other value, or a message with a single
                                        // field, posts nothing.
                                        ControllerEvent state = null;

                                        if (splits.length >= 2) {

                                            strStatus = splits[1];
                                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a response!.... Status == " + strStatus);
                                            if (strStatus != null) {

                                                if (strStatus.equalsIgnoreCase("success")) {

                                                    state = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED;
                                                }
                                                else if (strStatus.equalsIgnoreCase("fail")) {

                                                    state = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED;
                                                }
                                                else if (strStatus.equalsIgnoreCase("rear speaker restored")) {

                                                    state = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED;
                                                }
                                            }
                                        }

                                        if (state != null) {

                                            mSingleton.notifyZoneEvent(state, null, mnSystemNumber);
                                        }
                                        break;
                                    }

                                    // REAR_CHANNEL_DELETE_RESPONSE
                                    case 64: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received REAR_CHANNEL_DELETE_RESPONSE");

                                        String strStatus;
                                        boolean status = false;

                                        // Only success counts; the result goes to setCachedResult
                                        // before the event is posted.
                                        if (splits.length >= 2) {

                                            strStatus = splits[1];
                                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a response!.... Status == " + strStatus);
                                            if (strStatus != null) {

                                                if (strStatus.equalsIgnoreCase("success")) {

                                                    status = true;
                                                }
                                            }
                                        }

                                        mSingleton.setCachedResult(status);
                                        if (status) {
                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REAR_CHANNEL_DELETE_SUCCEED, null, mnSystemNumber);
                                        }
                                        else {
                                            mSingleton.notifyZoneEvent(ControllerEvent.STATE_REAR_CHANNEL_DELETE_FAILED, null, mnSystemNumber);
                                        }
                                        break;
                                    }

                                    // TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY
                                    case 65: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY");

                                        String strStatus;

                                        // A message with fewer than two fields is ignored. An
                                        // unrecognised command value is logged and ignored.
                                        if (splits.length >= 2) {

                                            strStatus = splits[1];
                                            // fromValue returns null for strings it does not know,
                                            // which is the unrecognised case below.
                                            TransportControlCommand command = TransportControlCommand.fromValue(strStatus);
                                            if (command != null) {

                                                PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "Received a request!.... Command == " + strStatus);
                                                handleTransportCommand(command);
                                            }
                                            else {
                                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "Received a request!.... Invalid Command == [" +  strStatus + "]");
                                            }
                                        }
                                        break;
                                    }

                                    // PLAYER_BUFFER_UNDERRUN
                                    case 66: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received PLAYER_BUFFER_UNDERRUN");

                                        handleBufferUnderrun();
                                        break;
                                    }

                                    // CAPRICA_SERVICE_LOGIN_REQUEST
                                    case 71: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received CAPRICA_SERVICE_LOGIN_REQUEST");
                                        // Acted on only when the message has at least four fields
                                        // and a controller exists.
                                        handleServiceLoginResponse(splits, mnSystemNumber);
                                        break;
                                    }

                                    // ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE
                                    case 73: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE");
                                        // The field-count rules for these two responses are in
                                        // their handlers.
                                        handle3PDACertificateSigningResponse(splits, mnSystemNumber);
                                        break;
                                    }

                                    // ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE
                                    case 75: {
                                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                                + " CommandListenerThread received ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE");
                                        handle3PDADeviceConfigurationResponse(splits, mnSystemNumber);
                                        break;
                                    }

                                    default: {
                                        // Unknown ordinals reset the command and are logged; the
                                        // message is otherwise ignored.
                                        mbCurrentCommand = ProtocolCommand.NO_COMMAND;
                                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "ERROR! - CommandListenerThread received an unknown command");
                                        break;
                                    }

                                } // switch(mbCurrentCommand)

                            } catch (NullPointerException nullPointer) {
                                // A NullPointerException from a handler, for example when
                                // mClientSocketSSL has been nulled by another thread, is logged
                                // and the message is dropped.
                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME
                                        + "caught a NullPointerException, most likely caused by terminate!", nullPointer);
                            }

                            // Reset so the next pass starts from NO_COMMAND; the null splits ends
                            // the loop.
                            mbCurrentCommand = ProtocolCommand.NO_COMMAND;
                            splits = null;

                        }
                    }
                    catch (IOException ioException) {
                        // A receive failure ends this call; the next run-loop pass tries again if
                        // the socket is still set.
                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "IOException error... SOCKET WAS CLOSED!!... Error = " + ioException);
                        return;
                    }

                }

            }
            catch (IOException ioEx) {
                // A failed ready() is logged and the call returns; no reconnect is attempted here.
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME
                        + "IOException error... BufferedReader.ready() somehow failed!!!!!... Error = " + ioEx);
            }

        }
        else {
            // Only logged; the run loop calls again after its 100 ms sleep.
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "mClientSSLSocket is null!!  Were we not able to pair?.... going to try to re-create the buffered reader...");

        }
    }

    /**
     * Remote-control counterpart of receivePacket: reads at most one message when the socket
     * reports ready, maps field 0 to a RemoteControlMessageType and hands field 1 or 2 to one of
     * three handlers. Null and IO failures are logged and swallowed.
     */
    private void receivePacketRemoteControl() {
        mbRemoteControlReceivePacketBusy = false;

        SSLSocketJNI clientSocket = mClientSocketSSL;

        if (clientSocket == null) {

            PlayFiLogger.logError(sTAG, mnSystemNumber + " " + sCLASS_NAME + "mClientSSLSocket is null!!  Were we not able to pair?.... going to try to re-create the buffered reader...");
        }
        else {

            try {

                // Try to read any data available
                if (clientSocket.ready(mnSystemNumber)) {

                    try {

                        // Null means nothing complete was received. A message is expected to have
                        // at least three fields, because the log line below prints fields 1 and 2.
                        String[] paraList = mClientSocketSSL.receiveParsedMessageRemoteControl(mnSystemNumber);

                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "receiveParsedMessageRemoteControl " + paraList);

                        if (paraList != null) {

                            PlayFiLogger.logError(sTAG ," Get from JNI : ( " + paraList[0] + ", " + paraList[1] + ", " + paraList[2] + ")");
                            try {

                                // A non-numeric id becomes REMOTE_CONTROL_INVALID_COMMAND, which
                                // the switch below sends to its default branch.
                                mRemoteControlCommand = mClientSocketSSL.toRemoteControlCommand(Integer.parseInt(paraList[0]));
                            }
                            catch(NumberFormatException numEx) {
                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "NumberFormatException!", numEx);
                                mRemoteControlCommand = RemoteControlMessageType.REMOTE_CONTROL_INVALID_COMMAND;
                            }

                            switch(mRemoteControlCommand)
                            {
                                case REMOTE_CONTROL_PAIRING_RESPONSE:
                                    this.handlePairingResponseRemoteControl(paraList[1]);
                                    break;
                                case REMOTE_CONTROL_DATA_PASS_THROUGH_RESPONSE:
                                    this.handleDataPassThroughResponse(paraList[1]);
                                    break;
                                case REMOTE_CONTROL_DATA_PASS_THROUGH_QUERY_RESPONSE:
                                    // The query response carries its payload in field 2, while the
                                    // other two responses use field 1.
                                    this.handleDataPassthroughQueryResponse(paraList[2]);
                                    break;
                                default:
                                    PlayFiLogger.logError(sTAG, "invalid command\n");
                                    break;
                            }
                        }

                    } catch (NullPointerException nullPointer) {
                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME
                                + "NullPointerException when trying to read!!! mbCurrentConnectionIsOpenSSL: true"
                                + ", mClientSSLSocket: " + mClientSocketSSL + ", mBufferedReaderFromServer: " + mBufferedReaderFromServer, nullPointer);
                    }
                    catch (IOException ioException) {
                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "IOException error... SOCKET WAS CLOSED!!... Error = " + ioException);
                    }
                }
            }
            catch (IOException ioEx) {
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "IOException error... BufferedReader.ready() somehow failed!!!!!... Error = " + ioEx);
            }
        }
        // provide for it to be received again
        mbRemoteControlReceivePacketBusy = true;


    } // receivePacketRemoteControl(

    /**
     * Mode passed to the last pairWithThePrimarySpeaker call; null until the first one.
     */
    ChannelKind getSpeakerMode() {
        return speakerMode;
    }

    /**
     * Reports whether run() has started and not yet finished its cleanup.
     */
    boolean isRunning() {
        return mbRunning;
    }


    /**
     * Stores the field 2 payload of a remote-control query response through setDbSource.
     */
    void handleDataPassthroughQueryResponse(String strStatus) {
        PlayFiLogger.logError(sTAG, mnSystemNumber + "handleDataPassthroughQueryResponseFromTheMCURemoteControl strStatus : " + strStatus);
        mSingleton.setDbSource(strStatus);
    }

    /**
     * Stores field 1 of a remote-control pass-through response through setDbSource, the same
     * setter the query response uses.
     */
    void handleDataPassThroughResponse(String strStatus) {
        mSingleton.setDbSource(strStatus);
    }

    /**
     * Pairing result for the remote-control zone. Only an exact, case-sensitive granted moves the
     * zone to PAIRED_NOT_STREAMING_STATE; unlike the main pairing path it sets no slot, starts no
     * keep-alive thread and sends nothing.
     */
    void handlePairingResponseRemoteControl(String strStatus ) {
        PlayFiLogger.logError(sTAG, mnSystemNumber + "handlePairingResponseMessageRemoteControl strStatus : " + strStatus);
        if (strStatus.compareTo("granted") == 0) {

            mSingleton.setZoneState(ControllerState.PAIRED_NOT_STREAMING_STATE, mnSystemNumber);
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + " PAIRED");
        }
        else {

            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "PAIRE fail");
        }
    }

    /**
     * Handles an unpair started by the speaker. It classifies the unpair as a takeover, a stopped
     * redistribution or an MCU takeover from the zone and the source string, reports the time
     * since the last pairing timestamp once, stops the run loop, releases the zone and posts the
     * matching event.
     */
    void terminateResponse(String result) {

        PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME + "terminateResponse() source: " + result);
        boolean takeover = false;
        boolean redist = false;

        // In the redistribution zone, null or any unrecognised source means takeover,
        // redistribution means a stopped redistribution, and mcu means an MCU takeover. Example:
        // source MCU sets neither flag, so TAKEN_OVER_MCU is posted.
        if (mnSystemNumber == mSingleton.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)) {
            if (result == null) {

                takeover = true;
                redist = false;
            }
            else if (result.equalsIgnoreCase("redistribution")) {

                takeover = false;
                redist = true;
            }
            else if (result.equalsIgnoreCase("mcu")) {

                takeover = false;
                redist = false;
            }
            else {

                takeover = true;
                redist = false;
            }
        }
        else if (mnSystemNumber != mSingleton.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)
                || result == null
                || !result.equalsIgnoreCase("mcu")) {

            // Outside the redistribution zone everything is a takeover except mcu in the
            // rear-channel zone, which leaves both flags false and so ends as TAKEN_OVER_MCU.
            // Example: source mcu in any other zone still sets takeover.
            takeover = true;
        }

        PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME + "terminate() mThreadId: " + mnThreadId);

        // A zero timestamp means no pairing time is on record, so no elapsed time is reported.
        if (mSingleton.getTimestamp(mnSystemNumber) != 0) {

            // Holds whole seconds, not milliseconds: the elapsed milliseconds are divided by 1000
            // and truncated by the int cast. Example: a timestamp 12,750 ms old gives 12.
            int timeMillis = (int) ((System.currentTimeMillis() - mSingleton.getTimestamp(mnSystemNumber)) / 1000);

            PlayFiLogger.logInfo(sTAG, "Reporting unpair-takeover, time: " + timeMillis);

            // Zeroed before reporting, so a second unpair on the same pairing reports nothing.
            mSingleton.setTimestamp(0, mnSystemNumber);

            // The event category is devices and the label is the app package name; the action
            // names the kind of unpair decided above.
            if (takeover) {
                mSingleton.trackEvent("devices", mSingleton.getContext().getPackageName(),
                        "unpair-takeover", timeMillis);
            }
            else if (redist) {
                mSingleton.trackEvent("devices", mSingleton.getContext().getPackageName(),
                        "unpair-stop-redistribution", timeMillis);
            }
            else {
                mSingleton.trackEvent("devices", mSingleton.getContext().getPackageName(),
                        "unpair-mcu-takeover", timeMillis);
            }
        }

        //we will kill the thread
        mbKillTheThread = true;
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                + "terminateResponse() - about to kill the thread by setting mbKillTheThread = true");

        int i = 0;

        // Bounded wait for run() to finish: at most 500 checks of mbRunning with no pause between
        // them, so it can end before run() has closed its streams.
        while (mbRunning && i < 500) {
            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                    + "terminate() - waiting for thread to finish...");

            mbKillTheThread = true;
            i++;
        }

        // The zone is released and the source stored as its pending speaker before the event is
        // posted, so listeners see the updated zone.
        mSingleton.releaseZone(mnSystemNumber);

        mSingleton.setPendingSpeaker(result, mnSystemNumber);

        // Only the takeover event carries the source string; the other two post null.
        if(takeover) {
            mSingleton.setZoneEvent(mnSystemNumber, ControllerEvent.TAKEN_OVER);
            mSingleton.notifyZoneEvent(ControllerEvent.TAKEN_OVER, result, mnSystemNumber);
        }
        else if (redist) {
            mSingleton.setZoneEvent(mnSystemNumber, ControllerEvent.REDISTRIBUTION_STOPPED);
            mSingleton.notifyZoneEvent(ControllerEvent.REDISTRIBUTION_STOPPED, null, mnSystemNumber);
        }
        else {
            mSingleton.setZoneEvent(mnSystemNumber, ControllerEvent.TAKEN_OVER_MCU);
            mSingleton.notifyZoneEvent(ControllerEvent.TAKEN_OVER_MCU, null, mnSystemNumber);
        }
    }

    /**
     * Starts pairing with the speaker whose id is given: stores its address and name for this
     * zone, opens the SSL connection, records the session mode, then sends PAIRING_REQUEST_COMMAND
     * with volume and session parameters. The response arrives later through receivePacket while
     * run() is in the pairing state. Synchronized on this object, like sendProtocolCommand and
     * createTCPClientConnectionToPrimary, so sends from other threads wait until the whole attempt
     * has finished.
     */
    synchronized void pairWithThePrimarySpeaker(String idOfThePrimarySpeaker, int nVolumeLevel, boolean redistribution, ChannelKind updateMode) {
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "pairWithThePrimarySpeaker(" + idOfThePrimarySpeaker + ")");
        // The address stored here is what the device and no-device senders check first; if the
        // lookup gives null, they send nothing for this zone until an address is stored.
        String ipAddressOfPrimarySpeaker = mSingleton.getNetworkInfo().getIpAddress(idOfThePrimarySpeaker);
        mSingleton.setAddressOfPrimarySpeaker(ipAddressOfPrimarySpeaker, mnSystemNumber);
        // The controller's channel name is set to the IP address, while mSingleton's channel name
        // below gets the result of getDeviceId.
        if(mPublicPlayerSingleton != null)
            mPublicPlayerSingleton.setChannelName(ipAddressOfPrimarySpeaker, mnSystemNumber);

        mSingleton.setPrimarySpeakerDeviceId(idOfThePrimarySpeaker, mnSystemNumber);

        String primarySpeakerName = null;
        // A failed lookup is logged and leaves the name null, which is still stored as the channel
        // name.
        try {
            primarySpeakerName = mSingleton.getNetworkInfo().getDeviceId(idOfThePrimarySpeaker);
        } catch (Exception ex) {
            PlayFiLogger.logError(sTAG, mnSystemNumber
                    + sCLASS_NAME + "We saw an error when trying to get the Device Name from network information", ex);
        }

        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "pairWithThePrimaryDevice - the Name: " + primarySpeakerName);

        mSingleton.setChannelName(primarySpeakerName, mnSystemNumber);

        // Blocks until the connection succeeds or createTCPClientConnectionToPrimary gives up.
        createTCPClientConnectionToPrimary(idOfThePrimarySpeaker);

        // Stored after the connect and before the pairing request goes out; getSpeakerMode and the
        // track data request handler read it.
        speakerMode = updateMode;


        // Additional registration params
        String sessionType = "";
        String updateType = "";
        // Redistribution sessions send session type 1 with an update type taken from the mode;
        // other sessions send 0 with an empty update type. Example: LINE_IN gives 1 and redist,
        // while a mode not listed in the switch, such as the one reconnectToPreviousSpeaker
        // passes, gives 1 and an empty string.
        if (redistribution) {
            sessionType = "1";
            switch (speakerMode) {
                case LINE_IN:
                    updateType = "redist";
                    break;
                case CRITICAL_LISTENING:
                    updateType = "criticallistening";
                    break;
                case REAR_CHANNEL:
                    updateType = "rcn";
                    break;
                case UPDATE:
                    updateType = "update";
                    break;
                default:
                    updateType = "";
                    break;
            }
        } else {
            sessionType = "0";
        }

        // The volume number is included only when mSingleton is ready or, failing that, when this
        // speaker is not stale; otherwise an empty volume string is sent, though the volume pair
        // is always filled in.
        boolean retrieveVolume = mSingleton.isReady();

        // Check for stale
        if (!retrieveVolume) {
            retrieveVolume = !mSingleton.isStale(idOfThePrimarySpeaker);
        }

        // Levels 0 to 100 are mapped through getRemoteVolume with the speaker's label; 255 is
        // passed through unmapped; anything else sends no request and reports an
        // IllegalArgumentException to the network listener if one is set. Example: 101 or -1 is
        // rejected.
        if (nVolumeLevel >= 0 && nVolumeLevel < 101) {
            ArrayList<String> pd = new ArrayList<>();
            pd.add("");
            String volume = "";
            String deviceId = mSingleton.getDeviceLabel(idOfThePrimarySpeaker);
            if (retrieveVolume) {
                volume = Integer.toString(mSingleton.getRemoteVolume(deviceId, nVolumeLevel));
            }
            // Mode 1 with a one-element list holding an empty string; the sender reads the four
            // strings in order as volume, volume pair, session type and update type.
            sendProtocolCommand(ProtocolCommand.PAIRING_REQUEST_COMMAND, 1, pd, volume, mSingleton.getVolumeString(idOfThePrimarySpeaker, mSingleton.getRemoteVolume(deviceId, nVolumeLevel)), sessionType, updateType);
        } else if (nVolumeLevel == 255) {
            // Same request as above with 255 in place of a mapped level.
            ArrayList<String> pd = new ArrayList<>();
            pd.add("");
            String volume = "";
            if (retrieveVolume) {
                volume = Integer.toString(255);
            }
            sendProtocolCommand(ProtocolCommand.PAIRING_REQUEST_COMMAND, 1, pd, volume, mSingleton.getVolumeString(idOfThePrimarySpeaker, 255), sessionType, updateType);
        } else {
            PlayFiLogger.logError(sTAG, sCLASS_NAME + "pairWithThePrimarySpeaker - volume value invalid: " + nVolumeLevel);
            ResponseCallback listener = mSingleton.getNetworkListener();
            if (listener != null) {
                IllegalArgumentException invalidVolume = new IllegalArgumentException("pairWithThePrimarySpeaker - volume value invalid: " + nVolumeLevel);
                listener.onFailure(invalidVolume);
            }
        }

        // The timestamp is marked even when the volume was rejected and no request was sent.
        mSingleton.markTimestamp(mnSystemNumber);
    }

    /**
     * Opens the SSL connection for this zone to the speaker's address. One attempt is made; if it
     * fails within five seconds of the start, further attempts follow until one succeeds, five
     * seconds have passed since the first began, or mbKillTheThread is set. Success clears the
     * zone's pairing-failed flag and applies the traffic class; giving up nulls the socket fields
     * and sets the flag unless the thread is being killed.
     */
    synchronized void createTCPClientConnectionToPrimary(String idOfThePrimary) {
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "createTCPClientConnectionToPrimaryWithId(" + idOfThePrimary + ")");


        mSingleton.getNetworkInfo().getDeviceById(idOfThePrimary);

        PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "createTCPClientConnectionToPrimaryWithId( "
                + idOfThePrimary + " ) - mbCurrentConnectionIsOpenSSL: " + "true");

        String ipAddressOfTheServerToConnectTo = mSingleton.getNetworkInfo().getIpAddress(idOfThePrimary);

        // Without an address no socket is created and the pairing-failed flag is left as it was.
        if (ipAddressOfTheServerToConnectTo == null) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "ipAddressOfTheServerToConnectTo == null?!");

            return;
        }

        PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME + "createTCPClientConnectionToPrimaryWithID - stopSearching()");
        // Device searching is stopped before connecting.
        mSingleton.stopSearching();

        // variable to hold the tag and time the connectSSLSocket call takes place(used for debugging)
        long tag = System.currentTimeMillis();
        // Measured from tag, the start of the first attempt, so the retries share one five-second
        // budget rather than getting five seconds each.
        long timeItTookForPairingToFail;

        try {

            // Create the SSL socket
            mClientSocketSSL = new SSLSocketJNI();
            boolean hasConnectedToTheServer = false;

            PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME
                    + " socket number: " + mnSystemNumber
                    + " calling connectSSLSocket( " + ipAddressOfTheServerToConnectTo + "): tag - " + tag);

            PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "connectSSLSocket non-blocking");


            // The port and buffer values are fixed literals; the false flag and mSingleton's
            // traffic class are passed straight to connectSSLSocket.
            hasConnectedToTheServer = mClientSocketSSL.connectSSLSocket(ipAddressOfTheServerToConnectTo,
                    10109, 32768, false, mSingleton.getTrafficClass(), mnSystemNumber);

            // If the thread was killed while connecting, the method returns at once and leaves the
            // new socket in the field whatever the connect result was.
            if(mbKillTheThread == true) {
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "connectSSLSocket returned after thread was killed! Bailing out!");
                return;
            }

            PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME + "returned from connectSSLSocket( "
                    + ipAddressOfTheServerToConnectTo + "): tag - " + tag);
            PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME + "connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") returned: " + hasConnectedToTheServer);

            // calculating how long it took for connectSSLSocket to return, to see if we should retry
            timeItTookForPairingToFail = System.currentTimeMillis() - tag;

            // Example: a first attempt failing after 6,000 ms gives up without retrying; one
            // failing after 1,200 ms leads to retries until about 5,000 ms after the start.
            if (!hasConnectedToTheServer) {

                PlayFiLogger.logInfo("temp3", "timeItTookForPairingToFail - " + timeItTookForPairingToFail);

                // if the thread was killed, or the connectSSLSocket function took longer then 5 seconds,
                // give up without retrying
                if (mbKillTheThread || (timeItTookForPairingToFail > 5000)) {
                    mClientSocket = null;
                    mClientSocketSSL = null;

                    // A kill is not treated as a pairing failure, so the flag is set only for the
                    // timeout case.
                    if (!mbKillTheThread) {
                        PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "setPairingHasFailed (2) - true");

                        mSingleton.setPairingHasFailed(true, mnSystemNumber);
                    }
                    // function called and ended without pairing to the primary device, leave function
                    return;
                } else {
                    PlayFiLogger.logInfo("temp3", mnSystemNumber + sCLASS_NAME + "timeItTookForPairingToFail was within 5 seconds, we will retry creating the connection!");
                }

                // loop to retry pairing
                do {

                    PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME + "calling connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry]: tag - " + tag);

                    PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "connectSSLSocket non-blocking (retry)");

                    // Each retry reuses the same SSLSocketJNI instance.
                    hasConnectedToTheServer = mClientSocketSSL.connectSSLSocket(ipAddressOfTheServerToConnectTo, 10109, 32768, false, mSingleton.getTrafficClass(), mnSystemNumber);

                    PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME + "returned from connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry]: tag - " + tag);
                    PlayFiLogger.logWarning("temp3", mnSystemNumber + sCLASS_NAME + "connectSSLSocket( " + ipAddressOfTheServerToConnectTo + ") [retry] returned: " + hasConnectedToTheServer);

                    if (!hasConnectedToTheServer) {
                        // Elapsed time is updated only after a failed retry; a success leaves the
                        // loop through its first condition.
                        timeItTookForPairingToFail = System.currentTimeMillis() - tag;
                        PlayFiLogger.logInfo("temp3", "timeItTookForPairingToFail (2) - " + timeItTookForPairingToFail);
                    }
                    // while loop will stop if we were able to pair, the thread was killed, or connectSSLSocket took longer then 5 seconds
                } while (!hasConnectedToTheServer && timeItTookForPairingToFail <= 5000 && !mbKillTheThread);

                // if we were able to connect again
                if (hasConnectedToTheServer) {

                    // Reached after a retry succeeds: the same bookkeeping as a first-attempt
                    // success.
                    mSingleton.setPairingHasFailed(false, mnSystemNumber);

                    mClientSocketSSL.setTrafficClass(mSingleton.getTrafficClass(), mnSystemNumber);

                } else {
                    // if we were unable to connect, and the reason it stopped is because either the thread was killed,
                    // or pairing took longer then 5 seconds
                    mClientSocket = null;
                    // Both fields are nulled, so readers and senders see no connection.
                    mClientSocketSSL = null;

                    if (!mbKillTheThread) {
                        PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "setPairingHasFailed (1) - true");

                        mSingleton.setPairingHasFailed(true, mnSystemNumber);
                    }
                }

            }
            else {

                mSingleton.setPairingHasFailed(false, mnSystemNumber);

                mClientSocketSSL.setTrafficClass(mSingleton.getTrafficClass(), mnSystemNumber);
            }
        }
        catch (Exception ex) {
            // Any exception nulls both socket fields; the pairing-failed flag is not set on this
            // path.
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "connectSSLSocket(ipAddressOfTheServerToConnectTo, PORT) failed! tag - " + tag, ex);

            mClientSocket = null;
            mClientSocketSSL = null;
        }

        return;
    }

    /**
     * Ends this zone's session from the app side: sends an unpair message, then sets
     * mbKillTheThread and polls mbRunning. The remote-control zone uses its own unpair message;
     * other zones go through sendProtocolCommand mode 0, which also clears this zone's stored
     * address, input channel and slot.
     */
    void terminate() {
        PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME + "terminate() mThreadId: " + mnThreadId);
        PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "calling sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        if(mnSystemNumber == mSingleton.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE))
        {
            SSLSocketJNI clientSocket = mClientSocketSSL;
            if (clientSocket != null) {
                // Skipped when there is no socket; the kill flag is still set below.
                clientSocket.sendUnPaingRequest2RemoteControlMessage(mnSystemNumber, mnRemoteControlID);
            }
        }
        else
        {
            // Sent synchronously on the caller's thread before the kill flag is set, so the run
            // loop cannot close the socket ahead of this send.
            sendProtocolCommand(ProtocolCommand.UNPAIR_REQUEST_COMMAND, 0, null);
        }
        PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "returned from sendCommand - UNPAIR_REQUEST_COMMAND in terminate!");
        mbKillTheThread = true;
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "terminate() - about to kill the thread by setting mbKillTheThread = true");

        int i = 0;

        // The same bounded 500-check poll as terminateResponse, with no pause between checks.
        while (mbRunning && i < 500) {
            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                    + "terminate() - waiting for thread to finish...");

            mbKillTheThread = true;
            i++;
        }

    }


    /**
     * Lets the next TRACK_CHANGED_COMMAND be sent even if no TRACK_DATA_ACK has gone out since the
     * previous one; the flag is cleared when that command is sent. Synchronized on this object,
     * the same monitor the senders run under when they read it.
     */
    synchronized void allowTrackChangedOnError() {

        mbWeCanSendTrackChangedCommandBecauseOfError = true;

        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                + " set mbWeCanSendTrackChangedCommandBecauseOfError = "
                + mbWeCanSendTrackChangedCommandBecauseOfError);
    }


    /**
     * Fields 1 to 3 hold a name and two further values, passed to playPreset in the order field 2,
     * name, field 3. Fewer than four fields, or no controller, means nothing happens.
     */
    private void handleServiceLoginResponse(String[] splits, int systemNumber) {
        int paraCount = splits.length;
        if (mPublicPlayerSingleton != null && paraCount >= 4) {
            String name = splits[1];
            mPublicPlayerSingleton.playPreset(systemNumber, splits[2], name, splits[3]);
        }
    }

    /**
     * Latch for the availability step of the track data chunk sequence.
     */
    private boolean mbWaitingForAvailability;

    /**
     * Read by the volume-response case to decide whether to drop the response.
     */
    private boolean isVolumeRetryPending() {
        return mbVolumeRetryPending.get();
    }


    /**
     * Starts a NextTrackRunnable on a new thread unless mbNextTrackBusy reads true; used for the
     * next-track transport request.
     */
    private void startNextTrack() {
        synchronized (mbNextTrackBusy) {
            if (!mbNextTrackBusy.get()) {
                new Thread(new NextTrackRunnable(this)).start();
            }
        }
    }

    /**
     * Re-pairs with a previously paired speaker unless a reconnect is already in progress or the
     * zone is in any of the three paired states. It pairs as a redistribution session at the
     * zone's stored volume level, so the request carries session type 1, and the mode passed is
     * not listed in the update-type switch, so the update type is empty.
     */
    void reconnectToPreviousSpeaker(String idOfPreviouslyPairedSpeaker) {
        ControllerState systemState = mSingleton.getChannelState(mnSystemNumber);

        PlayFiLogger.logVerbose(sTAG, "ReconnectionThread - attemptToPairToPreviouslyPairedSpeakerStreaming"
                + " - systemState: " + systemState + ", idOfPreviousPrimary: " + idOfPreviouslyPairedSpeaker);

        // reconnectInProgress is set before pairing and cleared only by a granted pairing
        // response, so after a refused or missing response every later call does nothing.
        if(!reconnectInProgress
                && systemState != ControllerState.PAIRED_NOT_STREAMING_STATE
                && systemState != ControllerState.PAIRED_CURRENTLY_STREAMING_STATE
                && systemState != ControllerState.PAIRED_STREAMING_PAUSED_STATE) {
            reconnectInProgress = true;
            // getVolumeLevel2 supplies the level; a value outside 0 to 100 that is not 255 makes
            // pairWithThePrimarySpeaker send no request.
            pairWithThePrimarySpeaker(idOfPreviouslyPairedSpeaker, mSingleton.getVolumeLevel2(mnSystemNumber), true, ChannelKind.PLAY_FI);
        }
    }


    /**
     * Single entry point for outgoing commands. nNumberOfParameters selects the sender rather than
     * counting anything: 0 uses the no-device sender, 1 the single-device sender, 2 the
     * device-list sender, and any other value sends nothing. Synchronized, so commands from the
     * receive thread, the app and the workers go out one at a time, and they also wait out a
     * pairing attempt in progress.
     */
    synchronized void sendProtocolCommand(ProtocolCommand eCommandType, int  nNumberOfParameters, ArrayList<String> withDeviceId, String... arrayParameter) {
        if(nNumberOfParameters == 0) // no parameters
        {
            sendCommand(eCommandType, arrayParameter);
        }
        else if(nNumberOfParameters == 1) // with device_id
        {
            String deviceID = null;

            // Mode 1 takes a device id only from a list of exactly one element; a null list or any
            // other size passes null. Callers in this class pass a list holding one empty string,
            // so the id is empty.
            if ((withDeviceId != null) && withDeviceId.size() == 1) {

                deviceID = withDeviceId.get(0);
            }

            // Only mode 1 is wrapped here; the other two senders catch their own IO and null
            // failures.
            try{
                sendDeviceCommand(deviceID, eCommandType, arrayParameter);
            }catch (Exception e){
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "caught exception on sendProtocolCommand(1)");
            }
        }
        else if( nNumberOfParameters == 2) // multiple device_ids
        {
            // Mode 2 hands the whole list on; only device update and restart are handled there.
            sendCommandWithList(eCommandType, withDeviceId, arrayParameter);
        }
        return;
    }

    private void sendDeviceCommand(String deviceID, ProtocolCommand command, String... arrayParameter) {
            sendSslCommandWithDevice(deviceID, command, arrayParameter);
    }

    /**
     * Logs a warning on every call, then forwards to sendSslCommandWithList.
     */
    private void sendCommandWithList(ProtocolCommand eCommandType, ArrayList<String> withDeviceId, String... arrayParameter) {
        PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "huh? -> we are in sendProtocolCommand() but we are going"
                + " to call sendSSLCommand( withDeviceId & parameter ) because mbCurrentConnectionIsOpenSSL "
                + "is true!?!");
        sendSslCommandWithList(eCommandType, withDeviceId, arrayParameter);
    }

    private void sendCommand(ProtocolCommand eCommandType, String... arrayParameter) {

        sendSslCommandNoParams(eCommandType, arrayParameter);

    }

    /**
     * Handles the 3PDA certificate signing response.
     * @param splits parameters of the received message
     * @param systemNumber the system number or which thread
     */
    private void handle3PDACertificateSigningResponse(String[] splits, int systemNumber) {
        // Four or more fields give user id, device id and status in fields 1 to 3; exactly three
        // give user id and status, with an empty device id posted; fewer are ignored. Example:
        // fields id, u, d, ok post (u, d, ok).
        if (splits.length >= 4) {
            final String userId = splits[1];
            final String deviceId = splits[2];
            final String status = splits[3];
            PlayFiLogger.logDebug(sTAG, "handle3PDACertificateSigningRequestResponse - result: " + status);
            mSingleton.postDeviceEvent(userId, deviceId, status, systemNumber);
        } else if(splits.length >= 3) {
            final String userId = splits[1];
            final String status = splits[2];
            PlayFiLogger.logDebug(sTAG, "handle3PDACertificateSigningRequestResponse - result: " + status);
            mSingleton.postDeviceEvent(userId, "", status, systemNumber);
        }
    }

    // command with device id or volume
    private void sendSslCommandWithDevice(String deviceID, ProtocolCommand eCommandType, String... arrayParameter) {

        // Sends one command that may name a device or carry volume, seek or other parameters.
        // Nothing is sent unless a primary speaker address is stored for the zone. IOException,
        // NullPointerException and any other exception are caught and logged, and a result of 0 or
        // less from any path is logged as a failed send.
        int amountSent = 0;
        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                + "about to attempt sendSSLCommand( with parameters )"
                + ".. mSingleton.getAddressOfPrimarySpeaker() == "
                + mSingleton.getAddressOfPrimarySpeaker(mnSystemNumber));

        if(mSingleton.getAddressOfPrimarySpeaker(mnSystemNumber) == null) {
            return;
        }

        try {

            switch (eCommandType) {

                // Audio cue for the named device; it takes no parameters.
                case DEVICE_AUDIO_CUE_REQUEST:
                {
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending DEVICE_AUDIO_CUE");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendAudioCueMessage(deviceID, mnSystemNumber);
                    break;
                }

                case PAIRING_REQUEST_COMMAND: {

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                            + "sendSSLCommand( withDeviceId & parameter ) - sending PAIRING_REQUEST_COMMAND"
                            + ".. also, setting mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    // Parameters in order are volume, volume pair, session type and update type,
                    // as built by pairWithThePrimarySpeaker; manufacturer, model and the session
                    // token are added here.
                    String strVolumePair = arrayParameter[1];

                    amountSent = mClientSocketSSL.sendPairingRequestMessageWithVolumePair(
                            DeviceUtils.getManufacturer(), DeviceUtils.getModel(),
                            "", arrayParameter[0], strVolumePair, arrayParameter[2], arrayParameter[3],
                            mnSystemNumber, mSingleton.getSessionToken());

                    break;
                }

                case LINK_REQUEST_TO_GATEWAY: {

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending LINK_REQUEST_TO_GATEWAY " + deviceID);

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    // The link state is marked on the singleton before sending, so it changes even
                    // if the send fails; the two parameters are passed straight through.
                    PlayFiSingleton.getInstance().updateLinkState(deviceID, true, true, mnSystemNumber);
                    amountSent = mClientSocketSSL.sendLinkdeviceRequestMessageWithVolumePair(deviceID, arrayParameter[0], arrayParameter[1], mnSystemNumber);

                    break;
                }

                case UNLINK_REQUEST_TO_GATEWAY: {

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending UNLINK_REQUEST_TO_GATEWAY " + deviceID);

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    // The unlink state is likewise marked before the send.
                    PlayFiSingleton.getInstance().updateLinkState(deviceID, true, false, mnSystemNumber);
                    amountSent = mClientSocketSSL.sendUnlinkdeviceRequestMessage(deviceID, mnSystemNumber);

                    break;
                }

                case CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY: {

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendChangeDeviceNameMessage(deviceID, arrayParameter[0], mnSystemNumber);

                    break;
                }

                case TRACK_SEEK_COMMAND_TO_GATEWAY: {
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending TRACK_SEEK_COMMAND_TO_GATEWAY");
                    // A seek while streaming re-arms the first-chunk and stream-start flags, so
                    // the next track data request restarts the chunk sequence.
                    if(mSingleton.isStreaming(mnSystemNumber)) {
                        mbFirstTrackDataRequestPending = true;
                        mbStartStreamPending = true;
                    }
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendTrackSeekMessage(arrayParameter[0], mnSystemNumber);

                    break;
                }

                case UPDATE_THE_DEVICE_RECOVERY_REQUEST:

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_RECOVERY_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY call send()");

                    amountSent = mClientSocketSSL.sendDeviceUpdateRecoveryMessage(deviceID, arrayParameter[0], arrayParameter[1], mnSystemNumber);
                    break;

                case UPDATE_THE_DEVICE_REQUEST:

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendDeviceUpdateMessage(deviceID, arrayParameter[0], mnSystemNumber);
                    break;

                case VOLUME_CHANGE_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending VOLUME_CHANGE_REQUEST");
                    String parameterString = arrayParameter[0];
                    int  nVolumeChangeAmount = 0;
                    try {

                        // A non-numeric amount leaves 0, is logged, and the original string is
                        // still sent. Amounts above 100 are replaced by 255. Example: 150 is sent
                        // as 255, 80 as 80, and abc as abc.
                        nVolumeChangeAmount = Integer.parseInt(parameterString);
                    }
                    catch (Exception ex) {

                        PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "parameter wasn't a number!  It's: " + parameterString + ", the error is: " + ex);
                    }

                    if(nVolumeChangeAmount > 100) {
                        parameterString = "255";
                    }

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendVolumeRequestMessageWithVolumePair(deviceID, parameterString, arrayParameter[1], mnSystemNumber);
                    mSingleton.notifyZoneEvent(ControllerEvent.VOLUME_REQUEST_SENT, null, mnSystemNumber);
                    // VOLUME_REQUEST_SENT is posted and a retry scheduled even when the send
                    // returned 0 or less.
                    scheduleVolumeRetry();
                    break;

                case RESTART_THE_DEVICES_REQUEST_COMMAND:

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending RESTART_THE_DEVICE_REQUEST_COMMAND");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendRebootDeviceMessage(deviceID, mnSystemNumber);

                    break;

                case TRACK_DATA_ACK: {
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                            + "about to try to send a track_data_ack...");
                    // A stopped zone sends no ack; amountSent stays 0, so the closing check logs
                    // it as a failed send.
                    if (mPublicPlayerSingleton != null && mPublicPlayerSingleton.isStopped(mnSystemNumber)) {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "getJustSentTrackChangedCommandSoDontStreamDataOrSendAckUntilARequestIsReceived() is true so we aren't going to send the ack!");
                        break;
                    }

                    // Completes a pending stream start only for an ack at offset 0: turns
                    // crossfade on, calls rebootDevice on the controller and moves the zone to
                    // PAIRED_CURRENTLY_STREAMING_STATE. A pending start with a nonzero offset
                    // waits for a later ack.
                    if (mbStartStreamPending) {
                        if(mTrackDataOffset == 0) {
                            mbStartStreamPending = false;
                            mPublicPlayerSingleton.setCrossfade(true, mnSystemNumber);
                            mPublicPlayerSingleton.rebootDevice(mnSystemNumber);
                            PlayFiSingleton.getInstance().setZoneState(ControllerState.PAIRED_CURRENTLY_STREAMING_STATE, mnSystemNumber);
                        }
                    }

                    // The first parameter is the amount, and both counters grow by it before the
                    // send. Example: an ack of 4096 after a total of 8192 makes the total 12288.
                    int amount = Integer.parseInt(arrayParameter[0]);
                    mTotalSentToSpeaker += amount;
                    mnBytesSentSinceTheTrackChangedCommandWasSent += amount;

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending TRACK_DATA_ACK... total to speaker so far == " + mTotalSentToSpeaker);
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY call send()");

                    // The speaker is told the amount and the offset of the request being answered.
                    amountSent = mClientSocketSSL.sendDataAckRequest(amount, mTrackDataOffset, mnSystemNumber);

                    // Marking the ack sent unlocks the next TRACK_CHANGED_COMMAND.
                    mbTrackChangedCommandHasBeenReceived = true;
                    mbTrackDataAckWasSent = true;

                    break;
                }

                case MULTICHANNEL_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending MULTICHANNEL_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendMultiChannelRequestMessage(deviceID, arrayParameter[0], mnSystemNumber);

                    break;

                case UNMULTICHANNEL_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending UNMULTICHANNEL_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendUnMultiChannelRequestMessage(deviceID, arrayParameter[0], mnSystemNumber);

                    break;

                case MCU_DATA_PASS_THROUGH_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "SSL: before calling sendMCUDataPassThroughMessage()");
                    amountSent = mClientSocketSSL.sendMCUDataPassThroughMessage(arrayParameter[0], mnSystemNumber);
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "after calling sendMCUDataPassThroughMessage()");

                    break;

                case MCU_DATA_PASS_THROUGH_QUERY_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "SSL: before calling sendMCUDataPassThroughQueryMessage()");
                    amountSent = mClientSocketSSL.sendMCUDataPassThroughQueryMessage(arrayParameter[0], mnSystemNumber);
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "after calling sendMCUDataPassThroughQueryMessage()");

                    break;

                case SWITCH_INPUT_CHANNEL_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( parameter ) - sending SWITCH_INPUT_CHANNEL_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendSwitchInputChannelMessage(arrayParameter[0], mnSystemNumber);
                    break;

                case START_AUDIO_REDISTRIBUTION_REQUEST:
                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( parameter ) - sending START_AUDIO_REDISTRIBUTION_REQUEST");

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                    amountSent = mClientSocketSSL.sendStartAudioRedistributionMessage(arrayParameter[0], mnSystemNumber);
                    break;

                default:
                    // Commands without a case here are logged and not sent.
                    PlayFiLogger.logError(sTAG, sCLASS_NAME + "error in sendSSLCommand(0) - " + eCommandType);
                    break;
            }

        }
        catch (IOException ioException) {
            // Every failure is caught here, so a caller on the receive thread keeps running.
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: " + ioException);
        } catch (NullPointerException nullPointer) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - caught a NullPointerException on sendSSLCommand!", nullPointer);
        } catch (Exception exception) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - caught some exception - exception == " + exception);
        }

        // Turns loudness off after every TRACK_DATA_ACK attempt, sent or skipped, pairing with the
        // setLoudness(true) in the track data request handler.
        if (ProtocolCommand.TRACK_DATA_ACK == eCommandType)
        {
            if(mPublicPlayerSingleton != null) {
                    mPublicPlayerSingleton.setLoudness(false, mnSystemNumber);
            }

        }

        // Covers real send failures as well as skipped sends and commands with no case, which all
        // leave 0.
        if (amountSent <= 0) {

            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - The send amount was 0 or below!!! amountSent == " + amountSent);
        }
    }

    /**
     * Maps a transport control request from the speaker to a local action: pause and play run
     * inline, while next, previous, shuffle toggle and repeat toggle start workers. The shuffle
     * toggle starts a status refresh and the repeat toggle a play request.
     */
    private void handleTransportCommand(TransportControlCommand command) {

        switch (command) {
            case TRANSPORT_CONTROL_PAUSE_REQUEST:
                handlePause();
                break;
            case TRANSPORT_CONTROL_PLAY_REQUEST:
                handlePlay();
                break;
            case TRANSPORT_CONTROL_NEXT_REQUEST:
                startNextTrack();
                break;
            case TRANSPORT_CONTROL_PREVIOUS_REQUEST:
                // true is passed as isSkipPrevious.
                startPreviousTrack(true);
                break;
            case TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST:
                startStatusRefresh();
                break;
            case TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST:
                startPlayRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a PreviousTrackRunnable with isSkipPrevious on a new thread unless
     * mbPreviousTrackBusy reads true.
     */
    private void startPreviousTrack(boolean isSkipPrevious) {
        synchronized (mbPreviousTrackBusy) {
            if (!mbPreviousTrackBusy.get()) {
                new Thread(new PreviousTrackRunnable(this, isSkipPrevious)).start();
            }
        }
    }

    /**
     * Sends a command addressed to a list of devices; only device update, with one parameter, and
     * restart are handled. Unlike the other two senders it does not check for a stored primary
     * address, and it catches only IOException and NullPointerException.
     */
    private void sendSslCommandWithList(ProtocolCommand eCommandType, ArrayList<String> withDeviceId, String... arrayParameter) {
        int amountSent = 0;

        try {

            switch (eCommandType) {

                case UPDATE_THE_DEVICE_REQUEST:

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending UPDATE_THE_DEVICE_REQUEST");

                    amountSent =
                            mClientSocketSSL.sendDeviceUpdateList(
                                    withDeviceId, arrayParameter[0], mnSystemNumber);
                    break;

                case RESTART_THE_DEVICES_REQUEST_COMMAND:

                    PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( withDeviceId & parameter ) - sending RESTART_THE_DEVICE_REQUEST_COMMAND");

                    amountSent = mClientSocketSSL.sendRebootDeviceList(withDeviceId, mnSystemNumber);

                    break;

                default:
                    PlayFiLogger.logError(sTAG, sCLASS_NAME + "error in sendSSLCommand(1) - " + eCommandType);
                    break;
            }

        }
        catch (IOException ioException) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: " + ioException);
        } catch (NullPointerException nullPointer) {
            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "caught a NullPointerException on sendSSLCommand!", nullPointer);
        }

        // A result of 0 or less, including a command with no case, is logged.
        if (amountSent <= 0){

            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME
                    + "sendSSLCommand( withDeviceId & parameter ) - The send amount was 0 or below!!! amountSent == " + amountSent);
        }
    }

    // command with no parameter
    private void sendSslCommandNoParams(ProtocolCommand eCommandType, String... arrayParameter) {
        // Sends a command that names no device, building any device data it needs itself. Nothing
        // is sent unless a primary address is stored for the zone; IOException and
        // NullPointerException are logged, and a result of 0 or less is logged as a failed send.
        int amountSent = 0;

        // Keep-alive sends go to their own log tag, matching the keep-alive receive log.
        if (ProtocolCommand.KEEP_ALIVE_PULSE_TO_GATEWAY == eCommandType) {

            PlayFiLogger.logDebug("sdk.keepalive", mnSystemNumber + sCLASS_NAME + "sendSSLCommand( with no parameters )");
        }
        else {

            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( with no parameters )");
        }
        if(mSingleton.getAddressOfPrimarySpeaker(mnSystemNumber) != null) {
            try {

                switch (eCommandType) {

                    case VOLUME_CHANGE_REQUEST: {

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "sendSSLCommand( genericCommand ) - sending VOLUME_CHANGE_REQUEST with all the devices in there(2)");

                        ArrayList<String> devices = new ArrayList<>();
                        ArrayList<String> deviceVolumes = new ArrayList<>();
                        ArrayList<String> volumePairs = new ArrayList<>();
                        // fillDeviceInfo fills three parallel lists for this zone, so index i of
                        // the volume and pair lists belongs to device i. Each volume is parsed and
                        // mapped through getRemoteVolume with its device's label before sending.
                        // Example: devices A and B at 40 and 60 send the mapped values of 40 and
                        // 60 in that order.
                        mSingleton.getNetworkInfo().fillDeviceInfo(devices, deviceVolumes, volumePairs, mnSystemNumber);

                        ArrayList<String> adjustedVolumes = new ArrayList<>();
                        int index = 0;
                        for (String device : devices) {
                            String deviceId = mSingleton.getDeviceLabel(device);
                            int volume = Integer.parseInt(deviceVolumes.get(index));
                            adjustedVolumes.add(Integer.toString(mSingleton.getRemoteVolume(deviceId, volume)));
                            index++;
                        }

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendVolumeRequestMessageNativeWithVolumePair(devices.toArray(), adjustedVolumes.toArray(),
                                volumePairs.toArray(), mnSystemNumber);
                        mSingleton.notifyZoneEvent(ControllerEvent.VOLUME_REQUEST_SENT, null, mnSystemNumber);
                        // As with the single-device volume request, VOLUME_REQUEST_SENT is posted
                        // and a retry scheduled whatever the send returned.
                        scheduleVolumeRetry();
                        break;
                    }

                    case UNPAIR_REQUEST_COMMAND: {

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "sendSSLCommand( genericCommand ) - sendSSLCommand(UNPAIR_REQUEST_COMMAND).."
                                + " also, setting mSingleton.setSystemState to CONNECTION_PAIRING_PHASE...");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "the connection is open so going to ACTUALLY going to call send()");

                        // With no socket nothing is sent, but the zone is still cleaned up below.
                        if(mClientSocketSSL != null) {

                            amountSent = mClientSocketSSL.sendUnpairRequestMessage(mnSystemNumber);
                        }

                        // Settings are cleared and then the primary address, the input channel and
                        // the slot (to -1) are reset whatever the send returned. With the address
                        // null, both address-checking senders refuse every further command for
                        // this zone until pairing stores a new one.
                        mSingleton.clearSettings(mnSystemNumber);

                        if (amountSent <= 0) {

                            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "UNPAIR_REQUEST_COMMAND amountSend <= 0!!");

                        } else if (amountSent > 0) {

                            PlayFiLogger.logInfo(sTAG, mnSystemNumber + sCLASS_NAME + "did not call negotiateCancel when sending unpair (SSL)! amountSent was proper amount");
                        }

                        mSingleton.setAddressOfPrimarySpeaker(null, mnSystemNumber);
                        mSingleton.setInputChannel(null);
                        mSingleton.setSlot(-1, mnSystemNumber);

                        break;
                    }

                    case METADATA_RESPONSE: {
                        if(mPublicPlayerSingleton != null) {
                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "sendSSLCommand( genericCommand ) - sending METADATA_RESPONSE ( "
                                    + mPublicPlayerSingleton.getIpAddress(mnSystemNumber) + " )");

                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                            String strSong = arrayParameter[0];
                            String strArtist = arrayParameter[1];

                            // The controller's address and the two parameters are sent; the
                            // metadata fetched afterwards is only logged.
                            amountSent = mClientSocketSSL.sendMetadataResponse(mPublicPlayerSingleton.getIpAddress(mnSystemNumber) , strSong, strArtist, mnSystemNumber);
                            SongMetadata metadata = mPublicPlayerSingleton.getDeviceInfo(mnSystemNumber);
                            if (metadata != null){
                                PlayFiLogger.logVerbose("temp3", "MetaData - " + metadata.getAlbumArtURI() + ", " + metadata.getSongName() +  ", " + metadata.getAlbumName() + ", " + metadata.getArtistName());
                            }
                            mPublicPlayerSingleton.setMuteState(false, mnSystemNumber);
                            // Each metadata response starts a new running total of acknowledged
                            // amounts.
                            mTotalSentToSpeaker = 0;
                        }
                        break;
                    }

                    case METADATA_UPDATE_REQUEST:

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "sendSSLCommand( genericCommand ) - sending METADATA_UPDATE_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        // Expects twelve parameters; the eleventh is parsed as an int, so a
                        // non-numeric value there throws NumberFormatException.
                        amountSent =
                                mClientSocketSSL.sendMetadataUpdateMessage(arrayParameter[0], arrayParameter[1], arrayParameter[2], arrayParameter[3],
                                                                           arrayParameter[4], arrayParameter[5], arrayParameter[6], arrayParameter[7],
                                                                           arrayParameter[8], arrayParameter[9], Integer.parseInt(arrayParameter[10]),
                                                                           arrayParameter[11], mnSystemNumber);
                        break;

                    case PAUSE_THE_AUDIO_REQUEST:

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "sendSSLCommand( genericCommand ) - sending PAUSE_THE_AUDIO_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendPauseRequestMessage(mnSystemNumber);
                        break;

                    case RESUME_THE_AUDIO_REQUEST:

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                + "sendSSLCommand( genericCommand ) - sending RESUME_THE_AUDIO_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendResumeRequestMessage(mnSystemNumber);

                        break;

                    case KEEP_ALIVE_PULSE_TO_GATEWAY: {

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendKeepAlivePulseToGatewayMessage(mnSystemNumber);

                        break;
                    }

                    case REPEAT_MODE_UPDATE_REQUEST:
                    case SHUFFLE_MODE_UPDATE_REQUEST: {

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending [" + eCommandType + "]");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        // The send is gated on a version number: digits extracted from the
                        // lowest-ranked device name in the zone's group, converted to an int. A
                        // missing group counts as 0. Example: digits giving 470000 mean nothing is
                        // sent; 480000 or more sends the first parameter.
                        int nVersion = 0;

                        DeviceGroup devicesInGroup = mSingleton.getZoneDevice(mnSystemNumber);
                        if (devicesInGroup != null) {

                            String lowestRankedDevice = devicesInGroup.getLowestRankedName();

                            nVersion = mSingleton.convertStringToInt(mSingleton.extractDigits(lowestRankedDevice));
                        }
                        else {

                            PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + eCommandType + " Primary speaker was null!");

                            nVersion = 0;
                        }

                        if (nVersion < 480000) {

                            PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "Not sending " + eCommandType + " msg due to Caprica version is too low " + nVersion);
                        }
                        else {

                            amountSent = mClientSocketSSL.sendReportTransportControlMessage(arrayParameter[0], mnSystemNumber);
                        }
                        break;
                    }

                    case SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendSwitchToBluetoothAudioMessage(mnSystemNumber);
                        break;
                    }

                    case SWITCH_TO_WIFI_AUDIO_TO_GATEWAY: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_WIFI_AUDIO_TO_GATEWAY");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendSwitchToWifiAudioMessage(mnSystemNumber);
                        break;
                    }
                    case SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendSwitchToDirectStreamAudioMessage(mnSystemNumber);
                        break;
                    }

                    case TRACK_CHANGED_COMMAND: {

                        if(mPublicPlayerSingleton != null) {

                            PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "sendSSLCommand( genericCommand ) - sending TRACK_CHANGED_COMMAND");

                            // Sent only if an ack went out since the last track change, the error
                            // flag allows it, or transcoding has completed; otherwise the command
                            // is dropped with an error log.
                            boolean bTranscodingCompleted = mPublicPlayerSingleton.getTranscodingCompleted(mnSystemNumber);



                            PlayFiLogger.logVerbose(sTAG, mnSystemNumber + sCLASS_NAME
                                    + "mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut: "
                                    + mbTrackChangedCommandHasBeenReceived + ", " + "mbWeCanSendTrackChangedCommand"
                                    + "BecauseOfError: " + mbWeCanSendTrackChangedCommandBecauseOfError + ", "
                                    + "mPublicPlayerSingleton.getTranscodingCompleted(): " + bTranscodingCompleted);

                            if ((mbTrackChangedCommandHasBeenReceived)
                                    || (mbWeCanSendTrackChangedCommandBecauseOfError) || (bTranscodingCompleted)) {

                                PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME
                                        + "mbWeCanSendTrackChangedCommandBecauseATrackDataAckWasSentOut was set to true so,"
                                        + " therefore, we are going to attempt to send!");

                                // Both gates close before sending, so another
                                // TRACK_CHANGED_COMMAND needs a new ack, a new
                                // allowTrackChangedOnError call or completed transcoding.
                                mbTrackChangedCommandHasBeenReceived = false;

                                mbWeCanSendTrackChangedCommandBecauseOfError = false;
                                mPublicPlayerSingleton.setEqualizer(true, mnSystemNumber);

                                // The byte counter and the timestamp restart at the moment of the
                                // track change.
                                mnBytesSentSinceTheTrackChangedCommandWasSent = 0;

                                mnTimeTheLastTrackChangedCommandWasSent = System.currentTimeMillis();
                                PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                                amountSent = mClientSocketSSL.sendTrackChangedMessage(mnSystemNumber);

                                // One immediate retry if the first send reports 0 or less; the
                                // second result is logged and used as it is.
                                if(amountSent <= 0) {
                                    PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "TRACK_CHANGED_COMMAND - amount sent was \"" + amountSent + "\" so we will try to send again.");
                                    amountSent = mClientSocketSSL.sendTrackChangedMessage(mnSystemNumber);
                                    PlayFiLogger.logWarning(sTAG, mnSystemNumber + sCLASS_NAME + "TRACK_CHANGED_COMMAND - second try amount sent was \"" + amountSent + "\"");
                                }
                                // stopPlayback and previousTrack run on the controller whether or
                                // not the sends succeeded.
                                mPublicPlayerSingleton.stopPlayback(mnSystemNumber);
                                mPublicPlayerSingleton.previousTrack(mnSystemNumber);
                            }
                            else {
                                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "  CANT send TRACK_CHANGE");
                            }
                        }

                        break;
                    }

                    case REAR_CHANNEL_CONNECT_REQUEST: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending REAR_CHANNEL_CONNECT_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        // All parameters go through unchanged, with a fixed 150 as the second
                        // argument.
                        amountSent = mClientSocketSSL.sendMultiChannelConnectRequestMessage(arrayParameter, 150, mnSystemNumber);
                        break;
                    }
                    case REAR_CHANNEL_DELETE_REQUEST: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending REAR_CHANNEL_DELETE_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.sendRearChannelDeleteRequestMessage(mnSystemNumber);
                        break;
                    }

                    case SERVICE_LOGIN_REQUEST: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending SERVICE_LOGIN_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        // Four parameters in order: user id, device key, password and API key.
                        String strUserID = arrayParameter[0];
                        String strDeviceKey = arrayParameter[1];
                        String strPassword = arrayParameter[2];
                        String strAPIKey = arrayParameter[3];
                        amountSent = mClientSocketSSL.sendServiceLoginRequestMessage(strUserID, strDeviceKey, strPassword, strAPIKey, mnSystemNumber);
                        break;
                    }

                    case ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");

                        amountSent = mClientSocketSSL.send3PDACertificateSigningRequestMessage(mnSystemNumber);
                        break;
                    }

                    case ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST: {
                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST");

                        PlayFiLogger.logDebug(sTAG, mnSystemNumber + sCLASS_NAME + "the connection is open so going to ACTUALLY going to call send()");
                        // Eight parameters, read in the same order they are passed to the sender.
                        String strRequestId = arrayParameter[0];
                        String strCertificate = arrayParameter[1];
                        String strProductDeviceId = arrayParameter[2];
                        String strProductId = arrayParameter[3];
                        String strMobileType = arrayParameter[4];
                        String strAmazonUserId = arrayParameter[5];
                        String strAmazonUserAccessToken = arrayParameter[6];
                        String strDeviceCode = arrayParameter[7];
                        amountSent = mClientSocketSSL.send3PDADeviceConfigurationRequestMessage(strRequestId, strCertificate, strProductDeviceId, strProductId, strMobileType, strAmazonUserId, strAmazonUserAccessToken, strDeviceCode, mnSystemNumber);
                        break;
                    }

                    default:

                        // Commands with no case are logged and not sent.
                        PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - sending SOME_UNKOWN_COMMAND! - should never see this!");
                        break;

                }// switch(eCommandType)

            }
            catch (IOException ioException) {
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - there was an error calling send[command type]()... did the gateway crash or close it's socket or something?? Error is: " + ioException);
            } catch (NullPointerException nullPointer) {
                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - caught a NullPointerException on sendSSLCommand!", nullPointer);
            }

            // Covers real send failures as well as commands that were skipped or had no case,
            // which leave 0.
            if (amountSent <= 0) {

                PlayFiLogger.logError(sTAG, mnSystemNumber + sCLASS_NAME + "sendSSLCommand( genericCommand ) - The send amount was 0 or below!!! amountSent == " + amountSent);
            }
        }
    }

    /**
     * Handles the 3PDA device configuration response.
     * @param splits parameters of the received message
     * @param systemNumber the system number or which thread
     */
    private void handle3PDADeviceConfigurationResponse(String[] splits, int systemNumber) {
        // A message with a second field posts it as the status; shorter messages are ignored.
        if (splits.length >= 2) {
            final String status = splits[1];

            PlayFiLogger.logDebug(sTAG, "handle3PDADeviceConfigurationRequestResponse - result: " + status);

            mSingleton.postStateEvent(status, systemNumber);
        }
    }
}
