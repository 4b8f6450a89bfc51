/*
 * Bridges Java code and a native socket library: the native methods declared at the end send
 * requests and negotiations for a zone, and the Java methods either adapt arguments for those
 * calls or interpret incoming messages that arrive already split into String arrays. The message
 * handlers never read index 0; they check the array length before reading fields from index 1
 * upward. They then update state held by PlayFiSingleton, its NetworkInformation, or the
 * registered PlaybackListener. The announce-response parser walks variable-length device entries
 * and builds a fresh NetworkInformation. It then hands group, service-group, session and speaker
 * data to the singleton. The handlers are synchronized on the instance, so two of them never run
 * at the same time on one object.
 */
package com.solrovia.playfi.sdk.controller;

import org.apache.commons.lang3.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Package-private wrapper whose instance state is only the keep-alive value and the two log
 * strings; the enum caches and the parse-error flag are static and therefore shared by every
 * instance.
 */
class SSLSocketJNI {

    /**
     * Enum values() returns a new array on each call, so the constants are cached once for the
     * class; a position from a message indexes this array in ordinal order.
     */
    private static ProtocolCommand[] commandValues = ProtocolCommand.values();
    /**
     * Same caching for remote control message types, read only by toRemoteControlCommand.
     */
    private static RemoteControlMessageType[] remoteCommandValues = RemoteControlMessageType.values();
    /**
     * Shared across all instances: it starts true and is cleared after the first raw-message dump
     * in parseAnnounceResponseMessage. This class never sets it back, so at most one dump reaches
     * the network listener while the class stays loaded.
     */
    private static boolean parseErrorReported = true;

    /**
     * Holds the last value parsed from a keep-alive response. It becomes 0 when parsing or the
     * following notification throws, and keeps its old value when the message is too short.
     */
    private int keepAliveInterval;

    /**
     * Tag and prefix used by most log calls here; the link, unlink and MCU pass-through handlers
     * log some lines under their own fixed tags instead.
     */
    private final String logTag;
    private final String logPrefix;

    public SSLSocketJNI() {
        logTag = "sdk.singleton";
        logPrefix = "SSLSocketJNI - ";
    }

    /**
     * toArray yields the Object[] that the native signature takes. List order is kept, an empty
     * list sends an empty array, and a null list throws NullPointerException before native code
     * runs. The native int result is returned unchanged.
     */
    int sendDeviceUpdateList(ArrayList<String> deviceIdList, String deviceName, int zone) throws IOException {
        return this.sendDeviceUpdateMessageNative(deviceIdList.toArray(), deviceName, zone);
    }

    /**
     * Delegates to negotiateCancel with the cancel type "remoteclose"; the other arguments pass
     * through unchanged, and the boolean comes straight from the native side.
     */
    boolean negotiateRemoteCloseCancel(String deviceAddress, String deviceId, String sessionId, String serviceId, String reason, boolean secure, int zone) {
        return this.negotiateCancel(deviceAddress, deviceId, sessionId, serviceId, "remoteclose", reason, secure, zone);
    }

    /**
     * Passes the cancel type "playfi" to negotiateCancel, with every other argument forwarded as
     * given.
     */
    boolean negotiatePlayFiSessionCancel(String deviceAddress, String deviceId, String sessionId, String serviceId, String reason, boolean secure, int zone) {
        return this.negotiateCancel(deviceAddress, deviceId, sessionId, serviceId, "playfi", reason, secure, zone);
    }

    /**
     * Sends the same cancel type as negotiatePlayFiSessionCancel, so for equal inputs both methods
     * hand identical arguments to negotiateCancel.
     */
    boolean negotiatePlayFiCancel(String deviceAddress, String deviceId, String sessionId, String serviceId, String reason, boolean secure, int zone) {
        return this.negotiateCancel(deviceAddress, deviceId, sessionId, serviceId, "playfi", reason, secure, zone);
    }

    /**
     * Same conversion as sendDeviceUpdateList: list order is kept, and a null list throws before
     * the native call.
     */
    int sendRebootDeviceList(ArrayList<String> deviceIdList, int zone) throws IOException {
        return this.sendRebootDeviceMessageNative(deviceIdList.toArray(), zone);
    }

    /**
     * Both ints become decimal strings through string concatenation, e.g. sequence 7 and length
     * 1024 become "7" and "1024"; negative values keep their minus sign.
     */
    int sendDataAckRequest(int sequenceNumber, int dataLength, int zone) throws IOException {
        return this.sendDataAckRequestMessageNative("" + sequenceNumber, "" + dataLength, zone);
    }

    /**
     * The three metadata strings go to the native sender as they are, with no null or empty checks
     * at this level.
     */
    int sendMetadataResponse(String title, String artist, String album, int zone) throws IOException {
        return this.sendMetadataResponseMessageNative(title, artist, album, zone);
    }

    /**
     * Maps a native position onto the cached enum by ordinal. Anything below 0, or at or past the
     * array length, yields NO_COMMAND instead of throwing. With 12 constants, both -1 and 12 map
     * to NO_COMMAND, while 0 returns the first constant.
     */
    ProtocolCommand toMessageCommand(int position) {
        return position < 0 || position >= SSLSocketJNI.commandValues.length ? ProtocolCommand.NO_COMMAND : SSLSocketJNI.commandValues[position];
    }

    /**
     * Same bounds rule as toMessageCommand, with REMOTE_CONTROL_INVALID_COMMAND as the
     * out-of-range result.
     */
    RemoteControlMessageType toRemoteControlCommand(int position) {
        return position < 0 || position >= SSLSocketJNI.remoteCommandValues.length ? RemoteControlMessageType.REMOTE_CONTROL_INVALID_COMMAND : SSLSocketJNI.remoteCommandValues[position];
    }

    /**
     * Processes UNLINK_DEVICE_RESPONSE
     */
    synchronized String processUnlinkDeviceResponse(String[] responseMessage, int zone) {
        // Stays null when the message has fewer than three fields, so a short message returns null
        // and changes no state.
        String deviceId = null;

        // NetworkInformation is fetched before the length check and may be null; only the
        // setLinkState call below is guarded against that.
        PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();
        NetworkInformation networkInformation = playfiSingleton.getNetworkInfo();

        // Check for proper length
        if (responseMessage.length >= 3) {

            // Fetch device and result
            deviceId = responseMessage[1];
            // The result field is only logged; the device is marked unlinked whatever value it
            // holds.
            String unlinkDeviceResult = responseMessage[2];

            PlayFiLogger.logInfo("temp4", "UNLINK_DEVICE_RESPONSE - Device " + deviceId + ", " + unlinkDeviceResult);

            // These two singleton updates run even when NetworkInformation is null. They run
            // before the NetworkInformation link state is changed.
            PlayFiSingleton.getInstance().updateGroupList(deviceId, false, zone);
            PlayFiSingleton.getInstance().updateLinkState(deviceId, false, false, zone);

            // Set link state
            if ( networkInformation != null ) {
                networkInformation.setLinkState(deviceId, false, zone);
            }

        }

        // Field 1 as received, or null for a short message.
        return deviceId;
    }

    /**
     * Process change-device-name-response message
     */
    synchronized String processChangeDeviceNameResponse(String[] responseMessage) {
        PlayFiLogger.logDebug(logTag, logPrefix + "parseChangeDeviceNameResponseMessage()..");

        String deviceId = null;

        PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();
        NetworkInformation networkInformation = playfiSingleton.getNetworkInfo();

        // Field 1 is the device id and field 2 the new name; fewer than three fields leaves
        // everything untouched and returns null.
        if (responseMessage.length >= 3) {
            deviceId = responseMessage[1];
            String deviceName = responseMessage[2];

            if (networkInformation != null ) {
                networkInformation.setDeviceName(deviceId, deviceName);
            }
        }

        // The id is returned even when NetworkInformation was null and the new name was therefore
        // not stored anywhere.
        return deviceId;
    }

    /**
     * Needs at least three fields. Fields 1 and 2 go to NetworkInformation, and a short message or
     * a null NetworkInformation is ignored without any log line.
     */
    synchronized void processDeviceRenameResponse(String[] responseMessage) {

        if ( responseMessage.length >= 3 ) {

            String deviceId = responseMessage[1];
            String deviceName = responseMessage[2];

            NetworkInformation networkInformation = PlayFiSingleton.getInstance().getNetworkInfo();
            if (networkInformation != null) {
                // Field 2 is forwarded unchanged as the second argument; it is neither parsed nor
                // checked here.
                networkInformation.setRssiLevel(deviceId, deviceName);
            }

        }
    }

    /**
     * Processes DEVICE_REMOVED_RESPONSE
     */
    synchronized String processDeviceRemovedResponse(String[] responseMessage, int zone) {
        // Returned as null for a message with fewer than three fields.
        String deviceRemoved = null;

        PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();
        NetworkInformation networkInformation = playfiSingleton.getNetworkInfo();

        if ( responseMessage.length >= 3 ) {

            // This handler takes the device from field 2, not field 1 as the link and unlink
            // handlers do; field 1 is not read at all.
            String serialNumberOfSpeaker = responseMessage[2];
            deviceRemoved = serialNumberOfSpeaker;

            // Order for the same zone: singleton group list, singleton link state,
            // NetworkInformation link state (only if present), then the pending speaker record.
            PlayFiSingleton.getInstance().updateGroupList(serialNumberOfSpeaker, false, zone);
            PlayFiSingleton.getInstance().updateLinkState(serialNumberOfSpeaker, false, false, zone);
            // Set link state
            if ( networkInformation != null ) {
                networkInformation.setLinkState(serialNumberOfSpeaker, false, zone);
            }

            // Runs even when NetworkInformation is null, so the pending speaker is recorded for
            // every message with at least three fields.
            playfiSingleton.setPendingSpeaker(serialNumberOfSpeaker, zone);

        }

        return deviceRemoved;
    }

    /**
     * Processes LINK_DEVICE_RESPONSE
     */
    synchronized String processLinkDeviceResponse(String[] responseMessage, int zone) {
        // Null unless the message has at least three fields.
        String deviceId = null;

        PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();
        NetworkInformation networkInformation = playfiSingleton.getNetworkInfo();

        if (responseMessage.length >= 3) {

            // Fetch device and result
            deviceId = responseMessage[1];
            String status = responseMessage[2];

            PlayFiLogger.logInfo("temp4", "LINK_DEVICE_RESPONSE - Device " + deviceId + ", " + status);

            // Set link state
            if ( networkInformation != null ) {

                // Only the text "failure", compared without regard to case, takes the unlink
                // branch; any other status, including an empty one, is handled as a successful
                // link.
                if (!status.equalsIgnoreCase("failure")) {
                    // Verify current volume
                    int currentVolume = (int) networkInformation.getCurrentVolume(deviceId);
                    // The cast truncates the float toward zero, so 42.9 becomes 42 and -0.5
                    // becomes 0, which then counts as in range; 100.4 becomes 100 and also passes.
                    boolean inRange = currentVolume >= 0 && currentVolume <= 100;

                    // The extra call happens only when getVolumeLevel2 returns 255 for the zone
                    // and the device volume lies in 0..100 inclusive; e.g. with 255 and a device
                    // volume of 40, getVolumeLevel for the zone is applied first.
                    if (playfiSingleton.getVolumeLevel2(zone) == 255 && inRange) {
                        networkInformation.setVolumeForDeviceId2(deviceId, playfiSingleton.getVolumeLevel(zone));
                    }

                    // Runs on every successful link, after the conditional call above, so when
                    // both run the getVolumeLevel2 value is the one applied last.
                    networkInformation.setVolumeForDeviceId2(deviceId, playfiSingleton.getVolumeLevel2(zone));
                    networkInformation.setLinkState(deviceId, true, zone);

                    PlayFiSingleton.getInstance().updateGroupList(deviceId, true, zone);
                } else {
                    networkInformation.setLinkState(deviceId, false, zone);
                    PlayFiSingleton.getInstance().updateGroupList(deviceId, false, zone);
                }

                // Runs in both branches, but only when NetworkInformation is present; unlike the
                // unlink handler, a null NetworkInformation here skips every singleton update too.
                PlayFiSingleton.getInstance().updateLinkState(deviceId, false, false, zone);
            }

        }

        // Field 1 whether the link succeeded or failed, or null for a short message.
        return deviceId;
    }

    /**
     * Applies a device volume reported by the gateway.
     */
    synchronized void processVolumeChangeResponse(String[] responseMessage, int zone) {
        // Messages with fewer than three fields and a null NetworkInformation are both ignored
        // without logging.
        if (responseMessage.length >= 3) {
            PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();
            NetworkInformation networkInformation = playfiSingleton.getNetworkInfo();
            if (networkInformation != null) {
                String deviceId = responseMessage[1];
                String volume = responseMessage[2];
                try {
                    // Field 2 is parsed as a float and truncated, e.g. "37.8" becomes 37. It is
                    // then converted by getLocalVolume using the device's label and stored as a
                    // decimal string.
                    networkInformation.setVolumeLevel(deviceId, Integer.toString(playfiSingleton.getLocalVolume(playfiSingleton.getDeviceLabel(deviceId), (int) Float.parseFloat(volume))));
                } catch (NumberFormatException e) {
                    PlayFiLogger.logWarning(logTag, logPrefix + "processVolumeChangeResponse() - volume wasn't a number: " + volume);
                }
                // Runs even after a parse failure, passing the zone's getVolumeLevel2 value to
                // setLevel.
                playfiSingleton.setLevel(playfiSingleton.getVolumeLevel2(zone), zone);
            }
        }
    }

    /**
     * Processes POWER_TRANSITION
     */
    synchronized void processPowerTransitionMessage(String[] responseMessage, int zone) {
        PlayFiSingleton playfiSingleton = PlayFiSingleton.getInstance();

        // Three fields are required although only field 1 is read; the zone is marked muted for
        // any power mode value.
        if (responseMessage.length >= 3) {
            String powerMode = responseMessage[1];
            PlayFiLogger.logDebug(logTag, logPrefix + "PowerTransition - powermode == " + powerMode);
            playfiSingleton.markMuted(zone);
        }
    }

    /**
     * Processes an update status message
     */
    synchronized void processUpdateStatusMessage(String[] updateStatusResponseMessage) {
        // The device id is only used inside the length check; a shorter message gets only the
        // first log line and no listener calls.
        String deviceId = null;
        PlayFiLogger.logDebug(logTag, logPrefix + "processUpdateStatusMessage");

        if (updateStatusResponseMessage.length >= 3) {
            deviceId = updateStatusResponseMessage[1];
            String deviceStatus = updateStatusResponseMessage[2];

            PlayFiLogger.logDebug(logTag, logPrefix + "processUpdateStatusMessage - deviceId: " + deviceId + ", deviceStatus: " + deviceStatus);

            PlaybackListener statusObserver = PlayFiSingleton.getInstance().getPlaybackListener();
            // The listener gets onComplete first and then onUpdate with fields 1 and 2; with no
            // listener registered, the message is only logged.
            if (statusObserver != null) {
                statusObserver.onComplete();
                statusObserver.onUpdate(deviceId, deviceStatus);
            }
        }
    }

    /**
     * Processes RESTART_RESPONSE
     */
    synchronized void processRestartResponse(String[] responseMessage) {
        String deviceId = null;
        PlayFiLogger.logDebug(logTag, logPrefix + "processRestartResponseMessage");

        // Only two fields are needed because just the device id is read; it is reported through
        // onFailure.
        if (responseMessage.length >= 2) {
            deviceId = responseMessage[1];

            PlaybackListener statusObserver = PlayFiSingleton.getInstance().getPlaybackListener();
            if (statusObserver != null) {
                statusObserver.onFailure(deviceId);
            }
        }
    }

    /**
     * Processes UPDATE_DEVICE
     */
    synchronized void processDeviceUpdateResponse(String[] responseMessage) {
        // Only logged
        PlayFiLogger.logDebug(logTag, logPrefix + "processDeviceUpdateResponseMessage");
    }

    /**
     * Processes UPDATE_DEVICE_RECOVERY
     */
    synchronized void processDeviceUpdateRecoveryResponse(String[] responseMessage) {
        String deviceId = null;
        PlayFiLogger.logDebug(logTag, logPrefix + "processDeviceUpdateRecoveryResponseMessage");

        // Needs three fields; fields 1 and 2 reach the listener through onChange, and no other
        // state is changed.
        if (responseMessage.length >= 3) {
            deviceId = responseMessage[1];
            String deviceStatus = responseMessage[2];

            PlayFiLogger.logDebug(logTag, logPrefix + "processDeviceUpdateRecoveryResponseMessage - deviceId: " + deviceId + ", status: " + deviceStatus);

            PlaybackListener statusObserver = PlayFiSingleton.getInstance().getPlaybackListener();
            if (statusObserver != null) {
                statusObserver.onChange(deviceId, deviceStatus);
            }
        }
    }

    /**
     * Does basic Keep Alive Response message parsing and passes the received value on
     */
    synchronized void processKeepAliveResponse(String[] sslSocketMessageString, int zone) {
        // An empty or one-element array is rejected with an error log, and keepAliveInterval keeps
        // its previous value.
        if (sslSocketMessageString.length < 2) {
            PlayFiLogger.logError(logTag, logPrefix + "Error! keep-alive-response message info was less than accepted! Length: " + sslSocketMessageString.length);
            return;
        }

        // The catch covers any exception, so a non-numeric field such as "abc" and an exception
        // thrown by notifyVolumeChanged both reset keepAliveInterval to 0; in the first case the
        // notification is skipped. For "30", the value 30 is stored and passed with the zone.
        try {
            keepAliveInterval = Integer.parseInt(sslSocketMessageString[1]);
            PlayFiSingleton.getInstance().notifyVolumeChanged(keepAliveInterval, zone);
        } catch (Exception e) {
            keepAliveInterval = 0;
        }
    }

    /**
     * Intentionally does nothing.
     */
    synchronized void processEmptyMessage(String[] sslSocketMessageString) {
    }

    /**
     * Decrypts an announce response and processes it.
     */
    synchronized NetworkInformation decryptAndParseAnnounceResponse(
            String wholeMessageReceived,
            AtomicReference<List<PlayFiSession>> sessionFromFm,
            AtomicReference<List<PlayFiSession>> sessionFromFmFinished,
            AtomicReference<List<PlayFiSession>> sessionFromQueue,
            AtomicReference<List<PlayFiSession>> sessionFromQueueFinished,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFm,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFmFinished,
            AtomicReference<List<SpeakerSetupConfig>> binPairedSpeakersInAuxMode,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFmInAuxMode,
            StringBuilder tbPlayFromDeviceId
    ) {
        // The natively decrypted fields feed the parser with the zone fixed at 0. The raw text is
        // passed along so that a malformed device count can be dumped. If the native call returns
        // null or fewer than four fields, the result is null.
        return parseAnnounceResponseMessage(decryptAndParseAnnounceResponseMessage(wholeMessageReceived), 0, wholeMessageReceived,
                sessionFromFm, sessionFromFmFinished, sessionFromQueue, sessionFromQueueFinished,
                speakersInFm, speakersInFmFinished, binPairedSpeakersInAuxMode, speakersInFmInAuxMode, tbPlayFromDeviceId);
    }

    /**
     * Processes ANNOUNCE_RESPONSE from the gateway.
     *
     * @param tbPlayFromDeviceId receives the id of the first listed device
     * @return the network information built from the message, or null if it listed no devices
     */
    synchronized NetworkInformation parseAnnounceResponseMessage(
            String[] sslSocketMessageString,
            int zone,
            String wholeMessageReceived,
            AtomicReference<List<PlayFiSession>> sessionFromFm,
            AtomicReference<List<PlayFiSession>> sessionFromFmFinished,
            AtomicReference<List<PlayFiSession>> sessionFromQueue,
            AtomicReference<List<PlayFiSession>> sessionFromQueueFinished,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFm,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFmFinished,
            AtomicReference<List<SpeakerSetupConfig>> binPairedSpeakersInAuxMode,
            AtomicReference<List<SpeakerSetupConfig>> speakersInFmInAuxMode,
            StringBuilder tbPlayFromDeviceId
    ) {
        // The zone only feeds the getVolumeLevel fallback for perceived volume. The
        // AtomicReference arguments are not read here; they are only forwarded to the singleton
        // after the loop.
        final PlayFiSingleton playFiSingleton = PlayFiSingleton.getInstance();

        // Fields 1 to 3 form a header: an address queued for addition, one queued for removal, and
        // the device count; device entries start at index 4.
        if (sslSocketMessageString == null || sslSocketMessageString.length < 4) {
            PlayFiLogger.logError(logTag, logPrefix + "The msg-announce-response-pulse is too short to contain any devices!");
            return null;
        }

        String bluetoothAddressForAdd = sslSocketMessageString[1];
        String bluetoothAddressForRemove = sslSocketMessageString[2];
        String numberOfDevicesString = sslSocketMessageString[3];

        // A fresh NetworkInformation is built for every announce and returned; it is not stored by
        // this class.
        final NetworkInformation networkInformation = new NetworkInformation();
        networkInformation.queueAddition(bluetoothAddressForAdd);
        networkInformation.queueRemoval(bluetoothAddressForRemove);

        int numberOfDevices;

        try {
            numberOfDevices = Integer.parseInt(numberOfDevicesString);
        } catch (Exception e) {
            PlayFiLogger.logWarning(logTag, logPrefix + "numberOfDevices wasn't a number!  It's: " + numberOfDevicesString + ", the error is: " + e);
            ResponseCallback networkListener = playFiSingleton.getNetworkListener();
            // The whole message is reported once, in chunks
            if (parseErrorReported && networkListener != null && wholeMessageReceived != null) {
                // The dump needs the once-only flag, a registered listener and raw text, and
                // splits the text into pieces of at most 5000 characters.
                int maxLength = 5000;
                int length = wholeMessageReceived.length();
                // loops counts the full chunks, and the <= bound adds one more pass for the
                // remainder. For 12000 characters, loops is 2 and the chunks cover 0-5000,
                // 5000-10000 and 10000-12000. For exactly 10000, the last pass sends an empty
                // string, and empty text sends one empty chunk.
                int loops = length / maxLength;
                for (int count = 0; count <= loops; count++) {
                    int endIndex = ((count + 1) * maxLength) > length ? length : (count + 1) * maxLength;
                    String logMessage = wholeMessageReceived.substring(count * maxLength, endIndex);
                    networkListener.onResult(logMessage);
                }
                // After all chunks, the parse exception itself goes to onFailure.
                networkListener.onFailure(e);

                parseErrorReported = false;
            }
            // Falls through to the check below, so an unparsable count always ends with a null
            // result.
            numberOfDevices = 0;
        }
        // A count that parses but is zero or negative also returns null before any entry is read.
        // A positive count is not used as a loop bound: entries are read until the array ends or
        // one is cut short.
        if (numberOfDevices <= 0) {
            PlayFiLogger.logError(logTag, logPrefix + "The msg-announce-response-pulse contained 0 devices!!!  This should never happen!");
            return null;
        }

        // Read once per message; while discovery should run, the raw-volume override below is
        // skipped for every device.
        boolean runDiscovery = playFiSingleton.shouldRunDiscovery();
        // One list per device, holding its address, its raw group count string, then device id and
        // group id pairs; applyGroupLists consumes it after the loop.
        ArrayList<ArrayList<String>> playFiServiceGroupAndGroupMembers = new ArrayList<>();
        // Shared by all devices; keys are the device address followed by a key constant and, for
        // per-group values, the group's index.
        HashMap<String, String> stringPropertyMap = new HashMap<>();

        String firstDeviceId = null;
        // Number of entries taken by the current device; it depends on the flags in the entry
        int entryCount;
        // Fields per device: 31 fixed, plus 1 if a volume delegate, plus 1 zone flag, plus 7 if a
        // zone member, plus 1 and 3 per zone if the zone list flag is set, plus 3 multiroom fields
        // and the group count, 2 per group, the service group count and 3 per service group. A
        // device with no flags, groups or service groups takes 37 fields.
        for (int messageIndex = 4; messageIndex < sslSocketMessageString.length; messageIndex += entryCount) {
            // Every failed hasFields check breaks out of the whole device loop. Devices already
            // parsed are kept, the cut-off device is dropped, and the steps after the loop still
            // run.
            if (!hasFields(sslSocketMessageString, messageIndex, 31)) {
                break;
            }
            String bluetoothAddress = sslSocketMessageString[messageIndex + 0];
            // Only the first device's address goes to the caller's builder, and it is appended
            // rather than replacing existing content.
            if (firstDeviceId == null) {
                tbPlayFromDeviceId.append(bluetoothAddress);
                firstDeviceId = bluetoothAddress;
            }
            String deviceName = sslSocketMessageString[messageIndex + 1];
            String ipAddress = sslSocketMessageString[messageIndex + 2];
            String deviceModel = sslSocketMessageString[messageIndex + 3];
            // When StringUtils.isEmpty holds for one of these fields, a fixed default replaces it. The default
            // differs from field to field.
            if (StringUtils.isEmpty(deviceModel)) {
                deviceModel = "null";
            }
            String deviceSerialNumber = sslSocketMessageString[messageIndex + 4];
            String firmwareVersion = sslSocketMessageString[messageIndex + 5];
            String mcuFirmwareVersion = sslSocketMessageString[messageIndex + 6];
            String channelName = sslSocketMessageString[messageIndex + 7];
            if (StringUtils.isEmpty(channelName)) {
                channelName = "null";
            }
            String networkVolume = sslSocketMessageString[messageIndex + 8];
            String deviceMode = sslSocketMessageString[messageIndex + 9];

            String rssiLevelString = sslSocketMessageString[messageIndex + 10];
            if (StringUtils.isEmpty(rssiLevelString)) {
                // The same value 3 is used below when the field is present but not numeric.
                rssiLevelString = "3";
            }

            String connectionType = sslSocketMessageString[messageIndex + 11];

            String sleepMode = sslSocketMessageString[messageIndex + 12];
            if (StringUtils.isEmpty(sleepMode)) {
                sleepMode = "1";
            }

            String inputSource = sslSocketMessageString[messageIndex + 13];
            String inputLabel = sslSocketMessageString[messageIndex + 14];
            String groupName = sslSocketMessageString[messageIndex + 15];
            String groupIdentifier = sslSocketMessageString[messageIndex + 16];
            String connectionStatus = sslSocketMessageString[messageIndex + 17];
            if (StringUtils.isEmpty(connectionStatus)) {
                connectionStatus = "disconnected";
            }
            String deviceChannelMode = sslSocketMessageString[messageIndex + 18];
            if (StringUtils.isEmpty(deviceChannelMode)) {
                deviceChannelMode = "speakerin1onout1off";
            }
            String signalLevelStr = sslSocketMessageString[messageIndex + 19];
            if (StringUtils.isEmpty(signalLevelStr)) {
                // The default "-1" parses, so signalLevel becomes -1; a non-numeric value also
                // leaves -1, after a warning.
                signalLevelStr = "-1";
            }
            int signalLevel = -1;
            try {
                signalLevel = Integer.parseInt(signalLevelStr);
            } catch (Exception e) {
                PlayFiLogger.logWarning(logTag, logPrefix + "Failed to parseInt, error is " + e);
            }
            String selectedPresetIndex = sslSocketMessageString[messageIndex + 20];
            if (StringUtils.isEmpty(selectedPresetIndex)) {
                selectedPresetIndex = "1";
            }
            String networkAddress = sslSocketMessageString[messageIndex + 21];
            if (StringUtils.isEmpty(networkAddress)) {
                networkAddress = "null";
            }
            String playFromDeviceId = sslSocketMessageString[messageIndex + 22];
            if (StringUtils.isEmpty(playFromDeviceId)) {
                playFromDeviceId = "null";
            }
            String channelType = sslSocketMessageString[messageIndex + 23];
            String rawAuxSource = sslSocketMessageString[messageIndex + 24];
            String auxSource;
            // The empty-field default here is separate from the substring check below;
            // rawAuxSource still goes to addDevice as received, including null.
            if (StringUtils.isEmpty(rawAuxSource)) {
                auxSource = "off";
            } else {
                auxSource = rawAuxSource;
            }
            // Any value containing the text "hide src" anywhere is replaced by "off", just as an
            // empty field is.
            if (auxSource.contains("hide src")) {
                auxSource = "off";
            }

            String externalSessionId = sslSocketMessageString[messageIndex + 25];
            // From here on, fields are defaulted only when null, or when null or empty, not
            // through StringUtils.isEmpty.
            if (externalSessionId == null)
                externalSessionId = "";

            String externalStationName = sslSocketMessageString[messageIndex + 26];
            if (externalStationName == null)
                externalStationName = "";

            String staticVolumeSteps = sslSocketMessageString[messageIndex + 27];
            if (staticVolumeSteps == null || staticVolumeSteps.length() == 0)
                staticVolumeSteps = "0";

            String staticMinVolume = sslSocketMessageString[messageIndex + 28];
            if (staticMinVolume == null || staticMinVolume.length() == 0)
                staticMinVolume = "0";

            String staticMaxVolume = sslSocketMessageString[messageIndex + 29];
            if (staticMaxVolume == null || staticMaxVolume.length() == 0)
                staticMaxVolume = "0";

            String isVolumeDelegateStr = sslSocketMessageString[messageIndex + 30];
            // Only "true" in any letter case sets the flag; null or any other text means false.
            // The zone member and zone list flags follow the same rule.
            boolean isVolumeDelegate = isVolumeDelegateStr != null && isVolumeDelegateStr.equalsIgnoreCase("true");
            entryCount = 31;
            // Needs 2 fields for a delegate (its remote name and the zone flag) or 1 otherwise
            // (the zone flag alone).
            if (!hasFields(sslSocketMessageString, messageIndex + entryCount, isVolumeDelegate ? 2 : 1)) {
                break;
            }
            String remoteDeviceName;
            if (isVolumeDelegate) {
                remoteDeviceName = sslSocketMessageString[messageIndex + 31];
                if (remoteDeviceName == null)
                    remoteDeviceName = "";
                entryCount = 32;
            } else {
                remoteDeviceName = null;
            }

            // entryCount is 31 or 32 here, so the zone flag sits right after the optional remote
            // name.
            String isZoneMemberStr = sslSocketMessageString[messageIndex + entryCount];
            boolean isZoneMember = isZoneMemberStr != null && isZoneMemberStr.equalsIgnoreCase("true");
            entryCount++;
            List<ZoneEntry> posibleZoneMembers;
            String remoteZoneProductVersion;
            String remoteZoneIpAddress;
            String remoteZoneMacAddress;
            String remoteZoneSerialNumber;
            String remoteZoneName;
            String remoteZoneProductName;
            if (isZoneMember) {
                // Seven fields: six zone details followed by the zone-list flag.
                if (!hasFields(sslSocketMessageString, messageIndex + entryCount, 7)) {
                    break;
                }
                remoteZoneName = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneName == null)
                    remoteZoneName = "";
                entryCount++;
                remoteZoneIpAddress = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneIpAddress == null)
                    remoteZoneIpAddress = "";
                entryCount++;
                remoteZoneMacAddress = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneMacAddress == null)
                    remoteZoneMacAddress = "";
                entryCount++;
                remoteZoneSerialNumber = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneSerialNumber == null)
                    remoteZoneSerialNumber = "";
                entryCount++;
                remoteZoneProductName = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneProductName == null)
                    remoteZoneProductName = "";
                entryCount++;
                remoteZoneProductVersion = sslSocketMessageString[messageIndex + entryCount];
                if (remoteZoneProductVersion == null)
                    remoteZoneProductVersion = "";
                entryCount++;
                String hasZoneListStr = sslSocketMessageString[messageIndex + entryCount];
                boolean hasZoneList = hasZoneListStr != null && hasZoneListStr.equalsIgnoreCase("true");
                entryCount++;
                if (hasZoneList) {
                    // Only the zone count is checked first, because the size of the list depends
                    // on its value.
                    if (!hasFields(sslSocketMessageString, messageIndex + entryCount, 1)) {
                        break;
                    }
                    int zoneCount;
                    try {
                        zoneCount = Integer.parseInt(sslSocketMessageString[messageIndex + entryCount]);
                    } catch (NumberFormatException e) {
                        PlayFiLogger.logError(logTag, logPrefix + "NumberFormatException when converting zoneCount to int", e);
                        zoneCount = 0;
                    }
                    entryCount++;
                    // The long product keeps a huge count from overflowing int. A negative count
                    // passes the check and the loop adds no zones, leaving an empty list.
                    if (!hasFields(sslSocketMessageString, messageIndex + entryCount, zoneCount * 3L)) {
                        break;
                    }
                    posibleZoneMembers = new ArrayList<>();
                    // Each zone is a name, sign and selected triple, read in that order.
                    for (int index = 0; index < zoneCount; index++) {
                        String zoneTmpName = sslSocketMessageString[messageIndex + entryCount];
                        entryCount++;
                        String zoneTmpSign = sslSocketMessageString[messageIndex + entryCount];
                        entryCount++;
                        String zoneTmpSelected = sslSocketMessageString[messageIndex + entryCount];
                        entryCount++;
                        posibleZoneMembers.add(new ZoneEntry(zoneTmpName, zoneTmpSign, zoneTmpSelected));
                    }
                } else {
                    posibleZoneMembers = null;
                }
            } else {
                remoteZoneProductName = null;
                remoteZoneMacAddress = null;
                remoteZoneSerialNumber = null;
                remoteZoneProductVersion = null;
                remoteZoneIpAddress = null;
                remoteZoneName = null;
                posibleZoneMembers = null;
            }

            // Zone details are only used when both flags are supported
            if (!playFiSingleton.hasFlag32() || !playFiSingleton.hasFlag64()) {
                // remoteZoneProductName and posibleZoneMembers are not cleared here; they reach
                // addDevice as parsed.
                remoteZoneName = null;
                remoteZoneIpAddress = null;
                remoteZoneMacAddress = null;
                remoteZoneSerialNumber = null;
                remoteZoneProductVersion = null;
            }

            // Three multiroom fields plus the group count that follows them.
            if (!hasFields(sslSocketMessageString, messageIndex + entryCount, 4)) {
                break;
            }
            String multiroomGroupedDeviceId = sslSocketMessageString[messageIndex + entryCount];
            if (multiroomGroupedDeviceId == null || multiroomGroupedDeviceId.length() == 0)
                multiroomGroupedDeviceId = "";
            entryCount++;
            String multiroomGroupedLeader = sslSocketMessageString[messageIndex + entryCount];
            // A null or empty leader defaults to "-1", while the other two multiroom fields
            // default to an empty string.
            if (multiroomGroupedLeader == null || multiroomGroupedLeader.length() == 0)
                multiroomGroupedLeader = "-1";
            entryCount++;
            String multiroomNumberOfGroupedLeaders = sslSocketMessageString[messageIndex + entryCount];
            if (multiroomNumberOfGroupedLeaders == null || multiroomNumberOfGroupedLeaders.length() == 0)
                multiroomNumberOfGroupedLeaders = "";
            entryCount++;

            // A non-negative raw volume replaces the announced network volume, converted by
            // getRemoteVolume for the play-from device; e.g. a raw 30.6 is truncated to 30 before
            // conversion.
            float tbraw = playFiSingleton.getRawVolume(bluetoothAddress);
            if (tbraw >= 0.0F && !runDiscovery) {
                networkVolume = Float.toString(playFiSingleton.getRemoteVolume(playFromDeviceId, (int) tbraw));
            }

            // The device's signal level is truncated to int and converted for the play-from
            // device.
            float perceivedVolume = playFiSingleton.getRemoteVolume(playFromDeviceId, (int) playFiSingleton.getSignalLevel(bluetoothAddress));

            // Fallback to zone volume.
            if (perceivedVolume == 255.0F) {
                // The zone volume is truncated before conversion, and this second result is not
                // checked for 255 again.
                perceivedVolume = playFiSingleton.getRemoteVolume(playFromDeviceId, (int) (float) playFiSingleton.getVolumeLevel(zone));
            }

            boolean isConnected = playFiSingleton.isDeviceConnected(bluetoothAddress);

            int rssiLevel;
            try {
                rssiLevel = Integer.parseInt(rssiLevelString);
            } catch (Exception e) {
                PlayFiLogger.logWarning(logTag, logPrefix + "processAnnounceResponseMessage() - rssiLevel wasn't a number.  No action is required (defaulting it to 3).");
                rssiLevel = 3;
            }

            // This index was covered by the earlier four-field check.
            String numberOfGroupTheDeviceIsMember = sslSocketMessageString[messageIndex + entryCount];
            entryCount++;
            int numberOfGroupTheDeviceIsMemberInt;
            try {
                numberOfGroupTheDeviceIsMemberInt = Integer.parseInt(numberOfGroupTheDeviceIsMember);
            } catch (NumberFormatException e) {
                PlayFiLogger.logError(logTag, logPrefix + "NumberFormatException when converting numberOfGroupTheDeviceIsMember to int", e);
                numberOfGroupTheDeviceIsMemberInt = 0;
            }

            // Grouplist of the device: device id, group count, then device id / group id pairs
            int groupStart = messageIndex + entryCount;
            // Needs 2 fields per group plus 1 for the service group count read after the pairs,
            // e.g. 5 fields for 2 groups. A negative group count is checked as 0, and the loop
            // then adds no pairs.
            if (!hasFields(sslSocketMessageString, groupStart, Math.max(numberOfGroupTheDeviceIsMemberInt, 0) * 2L + 1)) {
                break;
            }
            ArrayList<String> groupList = new ArrayList<>();
            groupList.add(bluetoothAddress);
            // The raw string is kept, so an unparsable count is stored as received while no pairs
            // are read.
            groupList.add(numberOfGroupTheDeviceIsMember);
            for (int counter = 0; counter < numberOfGroupTheDeviceIsMemberInt * 2; counter += 2) {
                String groupDeviceId = sslSocketMessageString[groupStart + counter];
                String groupId = sslSocketMessageString[groupStart + (counter + 1)];
                // entryCount advances in step with counter, so after the loop it points at the
                // service group count.
                entryCount += 2;
                groupList.add(groupDeviceId);
                groupList.add(groupId);
            }
            playFiServiceGroupAndGroupMembers.add(groupList);

            // Service Group Count
            String numberOfServiceGroups = sslSocketMessageString[messageIndex + entryCount];
            entryCount++;
            int numberOfServiceGroupsInt;
            try {
                numberOfServiceGroupsInt = Integer.parseInt(numberOfServiceGroups);
            } catch (NumberFormatException e) {
                PlayFiLogger.logError(logTag, logPrefix + "NumberFormatException when converting numberOfServiceGroups to int", e);
                numberOfServiceGroupsInt = 0;
            }

            // The long product avoids overflow; a negative count passes, the loop adds no triples,
            // and that negative number is still stored as the group count.
            if (!hasFields(sslSocketMessageString, messageIndex + entryCount, numberOfServiceGroupsInt * 3L)) {
                break;
            }
            // For address "X" with two service groups, this stores "2" under "X" plus the count
            // key; the loop then stores name, type and leader under keys ending in 0 and 1.
            stringPropertyMap.put(bluetoothAddress + "com.solrovia.playfi.servicegroup.key_number_of_groups", Integer.toString(numberOfServiceGroupsInt));
            int serviceGroupStart = messageIndex + entryCount;
            int serviceGroupIndex = 0;
            for (int ctr = 0; ctr < numberOfServiceGroupsInt * 3; ctr += 3) {
                String nameOfServiceGroup = sslSocketMessageString[serviceGroupStart + ctr];
                String typeOfServiceGroup = sslSocketMessageString[serviceGroupStart + (ctr + 1)];
                String sLeaderGroupId = sslSocketMessageString[serviceGroupStart + (ctr + 2)];
                entryCount += 3;
                stringPropertyMap.put(bluetoothAddress + "com.solrovia.playfi.servicegroup.key_name" + serviceGroupIndex, nameOfServiceGroup);
                stringPropertyMap.put(bluetoothAddress + "com.solrovia.playfi.servicegroup.key_service_type" + serviceGroupIndex, typeOfServiceGroup);
                stringPropertyMap.put(bluetoothAddress + "com.solrovia.playfi.servicegroup.key_group_leader_id" + serviceGroupIndex, sLeaderGroupId);
                serviceGroupIndex++;
            }

            // When StringUtils.isEmpty holds for the volume, "0" is used. A value that still fails to parse also
            // falls back to volume 0 below.
            if (StringUtils.isEmpty(networkVolume)) {
                networkVolume = "0";
            }

            int localVolume;
            try {
                // The announced volume is parsed as a float and truncated, e.g. "55.5" gives 55,
                // then converted by getLocalVolume for the play-from device.
                localVolume = playFiSingleton.getLocalVolume(playFromDeviceId, (int) Float.parseFloat(networkVolume));
            } catch (NumberFormatException e) {
                PlayFiLogger.logWarning(logTag, logPrefix + "processAnnounceResponseMessage() - networkVolume wasn't a number, defaulting it to 0.");
                localVolume = playFiSingleton.getLocalVolume(playFromDeviceId, 0);
            }
            // -1 passes through unchanged; any other perceived volume, including 255, is truncated
            // and converted.
            float localPerceivedVolume = perceivedVolume != -1.0F ? playFiSingleton.getLocalVolume(playFromDeviceId, (int) perceivedVolume) : perceivedVolume;

            DeviceInfo receivedDeviceInfo;
            // The local volume is handed over as a float string, e.g. 55 becomes "55.0"; a null
            // result means no aux state is recorded for this device.
            receivedDeviceInfo = networkInformation.addDevice(ipAddress, bluetoothAddress, deviceName, deviceModel, deviceSerialNumber, firmwareVersion, mcuFirmwareVersion, channelName, Float.toString(localVolume), deviceMode, localPerceivedVolume, isConnected, rssiLevel, connectionType, sleepMode, inputSource, inputLabel, groupName, connectionStatus, groupIdentifier, deviceChannelMode, signalLevel, selectedPresetIndex, networkAddress, playFromDeviceId, channelType, auxSource, rawAuxSource, externalSessionId, externalStationName, staticVolumeSteps, staticMinVolume, staticMaxVolume, remoteZoneName, remoteZoneIpAddress, remoteZoneMacAddress, remoteZoneSerialNumber, remoteZoneProductName, remoteZoneProductVersion, remoteDeviceName, multiroomGroupedDeviceId, multiroomGroupedLeader, multiroomNumberOfGroupedLeaders, posibleZoneMembers);

            if (receivedDeviceInfo != null) {
                // Records the aux flag of the stored device, keyed by its address.
                playFiSingleton.setAuxInput(bluetoothAddress, receivedDeviceInfo.isAuxToSpeaker());
            }

        } // FOR DEVICE
        // Sorting happens once after all entries, before the filtered list is built from the
        // sorted data.
        networkInformation.sortDevicesByName();
        // This filtered list is the one input that all four singleton updates below share.
        List<DeviceGroup> playFiDevices = networkInformation.getPlayFiDevicesFiltered(playFiSingleton.getBluetoothAddress(), 0, SortOrder.ALPHABETICAL, true, true);

        // Group lists are applied before service groups, which come from the property map filled
        // in the loop.
        playFiSingleton.applyGroupLists(playFiServiceGroupAndGroupMembers, playFiDevices);
        playFiSingleton.updateServiceGroups(playFiDevices, stringPropertyMap);

        // Sessions are updated only when hasFlag32 holds; otherwise the four session references
        // are not used at all.
        if (playFiSingleton.hasFlag32()) {
            playFiSingleton.updateSessions(playFiDevices, networkInformation, sessionFromFm, sessionFromFmFinished, sessionFromQueue, sessionFromQueueFinished);
        }

        // The speaker references are forwarded on every message that got this far.
        playFiSingleton.updateStandaloneSpeakers(playFiDevices, speakersInFm, speakersInFmFinished, binPairedSpeakersInAuxMode, speakersInFmInAuxMode);

        // Returned even when the loop broke early, holding whatever devices were parsed before
        // that point, possibly none.
        return networkInformation;
    }

    /**
     * Range check in long arithmetic: true when start is non-negative and start + count stays
     * within the array. For example, start 40 with count 3 passes on a 43-element array and fails
     * on a 42-element one. Every failure logs the same error text.
     */
    private boolean hasFields(String[] message, int start, long count) {
        if (start >= 0 && start + count <= message.length) {
            return true;
        }
        PlayFiLogger.logError(logTag, logPrefix + "processAnnounceResponseMessage() - device entry is incomplete, ignoring the rest of the message");
        return false;
    }

    /**
     * Field 1 is stored through setHost; a shorter message only logs an error with its length.
     */
    synchronized void processMCUDataPassThroughResponse(String[] responseMessage) {
        PlayFiSingleton playFiSingleton = PlayFiSingleton.getInstance();
        if (responseMessage.length >= 2) {
            String host = responseMessage[1];
            playFiSingleton.setHost(host);
        } else {
            PlayFiLogger.logError("abc123", "processMCUDataPassThroughResponseMessage... wrong response length == " + responseMessage.length);
        }
    }

    /**
     * Same handling as processMCUDataPassThroughResponse, differing only in the log text.
     */
    synchronized void processMCUDataPassThroughQueryResponse(String[] responseMessage) {
        PlayFiSingleton playFiSingleton = PlayFiSingleton.getInstance();
        if (responseMessage.length >= 2) {
            String host = responseMessage[1];
            playFiSingleton.setHost(host);
        } else {
            PlayFiLogger.logError("abc123", "processMCUDataPassThroughQueryResponseMessage... wrong query response length == " + responseMessage.length);
        }
    }

    /**
     * The methods from here on are native and bound through JNI; calling any of them before the
     * backing library is loaded throws UnsatisfiedLinkError. None of them is synchronized, so they
     * do not take the lock the handlers above hold.
     */
    native boolean audioCueNegotiation(String deviceAddress, int audioCue, boolean secure, String cueValue);

    native boolean authorizeAlexaServiceProductNegotiation(String deviceAddress, String productId, String productDsn, String authorizationCode, boolean secure,
            int zone);

    /**
     * The volume arrays use Integer, so their elements are boxed and can be null on the Java side.
     */
    native boolean batchRemoteVolumePairNegotiation(String deviceAddress, String[] deviceIds, Integer[] volumes, Integer[] pairedVolumes, boolean secure,
            int zone);

    native boolean checkCompleteMessage(String message);

    native void close(int zone) throws IOException;

    native boolean connectSSLSocket(String host, int port, int connectTimeout, boolean blocking, int readTimeout, int zone);

    native byte[] createAnnounceMessage(String deviceId, String deviceName, String version);

    /**
     * decryptAndParseAnnounceResponse uses this; a null result or one with fewer than four fields
     * makes the parser return null.
     */
    native String[] decryptAndParseAnnounceResponseMessage(String message);

    native boolean groupAddDevice(String deviceAddress, boolean secure, String groupId, String groupName, String deviceId);

    native boolean groupDelete(String deviceAddress, boolean secure, String groupId, String groupName);

    native boolean groupRemoveDevice(String deviceAddress, boolean secure, String groupId, String groupName, String deviceId);

    native boolean groupRename(String deviceAddress, boolean secure, String groupId, String groupName, String newGroupName);

    native String[] hardwarePresetGetInfoNegotiation(String deviceAddress, boolean secure, int presetIndex);

    native boolean hardwarePresetSaveNegotiation(String deviceAddress, boolean secure, int presetIndex, int serviceType, int contentType, String presetName, String serviceName,
            String accountId, String stationId, String stationName, String trackId, String trackName, String artistName, String albumName, String artworkUrl, int trackIndex,
            int trackCount, int position, int duration, String streamUrl, String[] trackIds, String[] trackNames, int itemCount, Integer[] itemTypes, String[] itemUrls);

    native boolean headFiConnectRequestNegotiation(String deviceAddress, String sourceId, String sourceName, boolean secure, int zone);

    native boolean headFiDisconnectRequestNegotiation(String deviceAddress, String sourceId, boolean secure, int zone);

    native boolean headFiInputSourceChangeRequestNegotiation(String deviceAddress, String sourceId, String inputSource, boolean secure, int zone);

    native String headFiInputSourceRequestNegotiation(String deviceAddress, boolean secure, int zone);

    native boolean isClosed(int zone);

    native boolean multichannelAdd(String deviceAddress, boolean secure, String channelName, String deviceId);

    native boolean multichannelRemove(String deviceAddress, boolean secure, String channelName, String deviceId);

    native boolean multichannelRename(String deviceAddress, boolean secure, String channelId, String channelName);

    native boolean multichannelSwitch(String deviceAddress, boolean secure);

    /**
     * The three cancel wrappers above call this; they differ only in the cancel type string they
     * pass.
     */
    native boolean negotiateCancel(String deviceAddress, String deviceId, String sessionId, String serviceId, String cancelType, String reason, boolean secure, int zone);

    native boolean playbackCommandNegotiation(String deviceAddress, int command, int value, boolean secure, int zone);

    native boolean ready(int zone) throws IOException;

    native String[] receiveParsedMessage(int zone) throws IOException;

    native String[] receiveParsedMessageRemoteControl(int zone) throws IOException;

    native boolean remoteLinkingNegotiation(boolean link, String deviceAddress, String deviceId, int volume, boolean secure, int zone);

    native boolean remoteVolumePairNegotiation(String deviceAddress, int volume, int pairedVolume, boolean secure);

    native String[] requestAlexa3PDAServiceGetInfoNegotiation(String deviceAddress, boolean secure, int zone);

    native boolean requestAlexa3PDAServiceLogoutNegotiation(String deviceAddress, boolean secure, int zone);

    native String requestAlexaServiceGetLocaleNegotiation(String deviceAddress, boolean secure, int zone);

    native boolean requestAlexaServiceLogoutNegotiation(String deviceAddress, boolean secure, int zone);

    native String[] requestAlexaServiceProductMetadataNegotiation(String deviceAddress, boolean secure, int zone);

    native boolean requestAlexaServiceSetLocaleNegotiation(String deviceAddress, String locale, boolean secure, int zone);

    native boolean requestAlexaServiceSetNotificationSoundsEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone);

    native boolean requestAlexaServiceSetRequestSoundEndEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone);

    native boolean requestAlexaServiceSetRequestSoundStartEnabledNegotiation(String deviceAddress, boolean enabled, boolean secure, int zone);

    native boolean requestAlexaServiceSetupSkipNegotiation(String deviceAddress, boolean secure, int zone);

    native int send3PDACertificateSigningRequestMessage(int zone) throws IOException;

    native int send3PDADeviceConfigurationRequestMessage(String clientId, String productId, String deviceSerialNumber, String deviceName, String manufacturer,
            String modelName, String firmwareVersion, String locale, int zone) throws IOException;

    native int sendAudioCueMessage(String audioCue, int zone) throws IOException;

    native int sendChangeDeviceNameMessage(String deviceId, String deviceName, int zone) throws IOException;

    /**
     * sendDataAckRequest calls this after turning both ints into strings.
     */
    native int sendDataAckRequestMessageNative(String sequenceNumber, String dataLength, int zone) throws IOException;

    native int sendDeviceUpdateMessage(String deviceId, String deviceName, int zone) throws IOException;

    /**
     * Takes the Object[] that sendDeviceUpdateList produces with ArrayList.toArray.
     */
    native int sendDeviceUpdateMessageNative(Object[] deviceIds, String deviceName, int zone) throws IOException;

    native int sendDeviceUpdateRecoveryMessage(String deviceId, String updateUrl, String version, int zone) throws IOException;

    native int sendKeepAlivePulseToGatewayMessage(int zone) throws IOException;

    native int sendLinkdeviceRequestMessageWithVolumePair(String deviceId, String volume, String pairedVolume, int zone) throws IOException;

    native int sendMCUDataPassThroughMessage(String data, int zone) throws IOException;

    native int sendMCUDataPassThroughQueryMessage(String data, int zone) throws IOException;

    /**
     * sendMetadataResponse calls this with its arguments unchanged.
     */
    native int sendMetadataResponseMessageNative(String title, String artist, String album, int zone) throws IOException;

    native int sendMetadataUpdateMessage(String title, String artist, String album, String genre, String artworkUrl, String trackId, String sourceName,
            String serviceName, String duration, String position, int playbackState, String sessionId, int zone) throws IOException;

    native int sendMultiChannelConnectRequestMessage(String[] deviceIds, int channelMode, int zone) throws IOException;

    native int sendMultiChannelRequestMessage(String deviceId, String channel, int zone) throws IOException;

    native int sendPairingRequestMessageWithVolumePair(String deviceId, String deviceName, String channel, String mode, String volume, String pairedVolume,
            String groupId, int zone, String sessionId) throws IOException;

    native int sendPauseRequestMessage(int zone) throws IOException;

    native int sendRearChannelDeleteRequestMessage(int zone) throws IOException;

    native int sendRebootDeviceMessage(String deviceId, int zone) throws IOException;

    /**
     * sendRebootDeviceList calls this with an Object[] from toArray.
     */
    native int sendRebootDeviceMessageNative(Object[] deviceIds, int zone) throws IOException;

    native int sendReportTransportControlMessage(String command, int zone) throws IOException;

    native int sendResumeRequestMessage(int zone) throws IOException;

    native int sendServiceLoginRequestMessage(String serviceName, String userName, String password, String token, int zone) throws IOException;

    native boolean sendServiceLoginRequestNegotiation(String deviceAddress, String serviceName, String userName, String password, boolean secure, int zone);

    native int sendStartAudioRedistributionMessage(String deviceId, int zone) throws IOException;

    native int sendSwitchInputChannelMessage(String inputChannel, int zone) throws IOException;

    native int sendSwitchToBluetoothAudioMessage(int zone) throws IOException;

    native int sendSwitchToDirectStreamAudioMessage(int zone) throws IOException;

    native int sendSwitchToWifiAudioMessage(int zone) throws IOException;

    native int sendTrackChangedMessage(int zone) throws IOException;

    native int sendTrackSeekMessage(String position, int zone) throws IOException;

    native int sendUnMultiChannelRequestMessage(String deviceId, String channel, int zone) throws IOException;

    /**
     * Unlike most send methods here, this one declares no IOException.
     */
    native int sendUnPaingRequest2RemoteControlMessage(int remoteControlId, int zone);

    native int sendUnlinkdeviceRequestMessage(String deviceId, int zone) throws IOException;

    native int sendUnpairRequestMessage(int zone) throws IOException;

    /**
     * Takes Object[] parameters, unlike the String[] that sendMultiChannelConnectRequestMessage
     * takes.
     */
    native int sendVolumeRequestMessageNativeWithVolumePair(Object[] deviceIds, Object[] volumes, Object[] pairedVolumes, int zone) throws IOException;

    native int sendVolumeRequestMessageWithVolumePair(String deviceId, String volume, String pairedVolume, int zone) throws IOException;

    native boolean serviceGroupNegotiationAdd(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId, String groupId, int deviceCount,
            Object[] deviceIds, int zone);

    native boolean serviceGroupNegotiationEdit(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId, String groupId,
            int deviceCount, Object[] deviceIds, int zone);

    /**
     * The only service group operation here that returns NegotiationResultEnum rather than
     * boolean.
     */
    native NegotiationResultEnum serviceGroupNegotiationRemove(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId,
            String groupId, int deviceCount, Object[] deviceIds, int zone);

    native boolean serviceGroupNegotiationRename(String deviceAddress, boolean secure, String groupName, String serviceType, String leaderId, String groupId,
            int deviceCount, Object[] deviceIds, int zone);

    /**
     * zone comes before secure in this signature, the reverse of most negotiation methods here.
     */
    native boolean setDeviceNameNegotiation(String deviceAddress, String deviceName, int zone, boolean secure);

    native boolean setRearChannelDistanceNegotiation(String deviceAddress, String deviceId, String channel, String distance, boolean secure, int zone);

    native boolean setRearChannelLevelNegotiation(String deviceAddress, String deviceId, String channel, String level, boolean secure, int zone);

    native boolean setSleepModeNegotiation(String deviceAddress, boolean sleepMode, boolean secure, int zone);

    /**
     * Returns nothing and declares no checked exception.
     */
    native void setTrafficClass(int zone, int trafficClass);

    native boolean slingPlaybackNegotiation(String deviceAddress, boolean secure, int zone, String serviceId, String sessionId, String trackId, String trackName,
            String artistName, String albumName, String artworkUrl, int trackIndex, int trackCount, int position, int duration, String streamUrl, String accountId, String playlistId,
            String playlistName, String[] trackIds, Integer[] trackTypes, String[] trackUrls);

    native boolean stopAudioRedistributionNegotiation(String deviceAddress, boolean secure);

    native boolean transportControlRequestNegotiation(String deviceAddress, int command, boolean secure, int zone);

    native boolean updateCancelRequestNegotiation(String deviceAddress, String deviceId, boolean secure, int zone);

    native boolean updateFinalRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, String checksum, boolean secure,
            int zone, String[] deviceIds);

    native boolean updateMcuRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, boolean secure, int zone,
            String[] deviceIds);

    native boolean updateRecoveryRequestNegotiation(String deviceAddress, String deviceId, String updateUrl, String version, boolean secure, int zone,
            String[] deviceIds);
}
