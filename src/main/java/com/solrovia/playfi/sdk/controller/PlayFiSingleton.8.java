package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.SparseIntArray;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class wraps all the actions between PlayFi and native
 */

class PlayFiSingleton {

    private static boolean enabled = true;

    /**
     * The instance is created when this holder class is first used. Class initialization
     * guarantees that happens only once, even across threads.
     */
    private static class InstanceHolder {
        private static final PlayFiSingleton instance = new PlayFiSingleton();
    }

    private Handler handler;
    private InetAddress address;
    private boolean active;
    private w networkInfo;
    private PlayFiDeviceController commandListener;
    private boolean autoConnect;
    private boolean paused;
    private boolean connected;
    private NetworkInformation pendingNetworkState;

    private BluetoothAdapter bluetoothAdapter;
    private WifiManager wifiManager;
    private ResponseCallback errorReporter;

    private com.google.android.apps.analytics.j analyticsTracker;

    private DeviceGroupManager groupController;

    private final List<ServiceAccount> devices;
    private final TreeMap<String, SpeakerSetupConfig> deviceMap;
    private final HashMap<String, SparseIntArray> groupVolumes;

    private final List<ZoneStateListener> callbacks2;
    private final List<DeviceListListener> listeners2;

    /** A map of #{flag,value} pairs. */
    final Map<String, Boolean> flags2;

    CommandSSLSenderReceiverThread[] channels;
    private ZoneController.ControllerState[] channelStates;

    private boolean[] muted2;
    private long[] timestamps2;
    private boolean[] pendingFlags;

    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;

    private ZoneId activeZone;
    private boolean initialized;
    private final String applicationKey;

    boolean renameServiceGroup(ServiceAccount serviceAccount, String targetName, int volume) throws DeviceGroup.GroupException {
        // Every group is checked before anything is changed, so an incompatible group throws with
        // the account name and the devices left untouched.
        for (DeviceGroup group : serviceAccount.getDeviceGroups()) {
            checkCompatible(group);
        }

        boolean result = false;

        markRequestTime();

        for(ServiceAccount account  : devices) {

            if(account.equals(serviceAccount)) {

                ServiceAccount.ServiceType serviceType = account.getServiceType();
                String oldName = account.getName();
                String groupLeaderDeviceId = account.getGroupLeaderId();

                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                //generate a list of the child devices
                for(DeviceGroup deviceGroup  : account.getDeviceGroups()){

                    for(String deviceId : deviceGroup.getDeviceIds()) {

                        deviceIdStringArrayList.add(deviceId);
                    }
                }

                PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - serviceType: " + serviceType + ", oldName: " + oldName + ", newName: " + targetName + ", groupLeaderId: " + groupLeaderDeviceId + ", deviceIdStringArrayList.size(): " + deviceIdStringArrayList.size());

                //remember the new name in the ServiceAccount
                account.setName(targetName);

                //rename on every device, retrying once on failure
                for(String deviceId : deviceIdStringArrayList) {

                    // Every device receives the full list of device ids. The returned value
                    // reflects only the last device, and earlier results are overwritten.
                    result = new SSLSocketJNI().serviceGroupNegotiationRename(getDeviceIpAddress(deviceId), isBusy(), deviceId, targetName, oldName, groupLeaderDeviceId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), volume);

                    if (!result) {

                        PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - failed once, retry");

                        result = new SSLSocketJNI().serviceGroupNegotiationRename(getDeviceIpAddress(deviceId), isBusy(), deviceId, targetName, oldName, groupLeaderDeviceId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), volume);
                    }

                    PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - deviceId: " + deviceId + ", success: " + result);
                }

                // Only the first account equal to the argument is renamed. When there is no match,
                // or the match has no devices, the result is false.
                return result;
            }
        }

        return result;
    }

    boolean authorizeAlexaServiceProduct(DeviceGroup deviceGroup, String productName, String productToken, String territoryId) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        boolean result = false;

        // Always talks to the first device of the group. An empty group makes get(0) throw.
        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceIds().get(0));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            result = new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(ipAddress, productName, productToken, territoryId, isBusy, 20);
        }

        return result;
    }

    boolean authorizeAlexaServiceProductAt(DeviceGroup deviceGroup, int position, String productName, String productToken, String territoryId) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        // Only stereo pairs are addressed by position. A position at or past the group size
        // returns false, and a negative one makes get throw.
        if (deviceGroup.getGroupType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceIds().size() <= position) return false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceIds().get(position));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            return new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(ipAddress, productName, productToken, territoryId, isBusy, 20);
        }

        return false;
    }

    boolean requestAlexaSetLocale(DeviceGroup deviceGroup, String locale) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        boolean result = false;

        // Always uses the first device of the group, and the result is false when it has no known
        // address.
        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceIds().get(0));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            result = new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(ipAddress, locale, isBusy, 20);
        }

        return result;
    }

    boolean requestAlexaSetLocaleAt(DeviceGroup deviceGroup, int position, String locale) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        if (deviceGroup.getGroupType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceIds().size() <= position) return false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceIds().get(position));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            return new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(ipAddress, locale, isBusy, 20);
        }

        return false;
    }

    /**
     * position applies only to a stereo pair when it is a valid index. Otherwise the group counts
     * as registered as soon as any of its devices is. When validate is false, the compatibility
     * check is skipped. Without network information, the result is false.
     */
    boolean isDeviceRegistered(DeviceGroup deviceGroup, int position, boolean validate) throws DeviceGroup.GroupException {
        if (validate) checkCompatible(deviceGroup);

        boolean result = false;

        NetworkInformation information = getNetworkInformation();

        if (information == null) {

            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazon3PDARegistered() failed since there is no network information!");
        } else if (deviceGroup.getGroupType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceIds().size() <= position) {

            // registered as soon as any device of the group is registered
            for (String deviceId : deviceGroup.getDeviceIds()) {

                DeviceInfo deviceInfo = information.getDeviceInfo(deviceId);

                result = deviceInfo != null && deviceInfo.isAmazon3PDARegistered();

                if (result) break;
            }
        } else {

            DeviceInfo deviceInfo = information.getDeviceInfo(deviceGroup.getDeviceIds().get(position));

            result = deviceInfo != null && deviceInfo.isAmazon3PDARegistered();
        }

        return result;
    }

    void addListener(ZoneStateListener listener) {
        // The same listener is never added twice, so each one gets each event only once.
        if (!callbacks2.contains(listener)) {
            callbacks2.add(listener);
        }
    }

    void postDeviceEvent(String event, String deviceId, String tag, int i) {
        // Each non-null listener gets its own task, and the callback runs later on the handler's
        // thread rather than the caller's. handler must be set before any event is posted.
        for (ZoneStateListener listener : callbacks2) {
            if (listener != null) {

                DeferredCallbackTask callbackTask = new DeferredCallbackTask(this, listener,
                        event, deviceId, tag, i);

                handler.post(callbackTask);
            }
        }
    }

    void postStateEvent(String event, int state) {
        for (ZoneStateListener listener : callbacks2) {

            if (listener != null) {

                handler.post(new DeferredCallbackWithIdTask(this, listener, event, state));
            }
        }
    }

    void startNegotiationThread(int volume, String deviceId, String channel, String value, String oldValue, String type, String value2, String oldValue2, String groupId) {

        // Each call starts a new unmanaged thread. Nothing waits for it, and its result is not
        // returned.
        NegotiationTask task = new NegotiationTask(this, volume, deviceId, channel, value, oldValue, type, value2, oldValue2, groupId);

        Thread thread = new Thread(task);

        thread.start();
    }

    boolean remoteLinkDevice(DeviceGroup deviceGroup, DeviceGroup linkedGroup) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);
        checkCompatible(linkedGroup);

        boolean success = false;

        String deviceId = deviceGroup.getPrimaryDeviceId();

        String ipAddress = getDeviceIpAddress(deviceId);

        int volume;

        // When the SDK is not ready and the device is stale, a fixed 256 is sent instead of the
        // device's raw volume.
        if (!isReady() && isStale(deviceId)) {
            volume = 256;
        } else {
            volume = getDeviceVolumeRaw(deviceId);
        }

        boolean isBusy = isBusy();

        PlayFiLogger.logDebug("sdk", "remoteLinkDevice - deviceId: " + deviceId + ", ipAddress: " + ipAddress + ", volume: " + volume);

        if (ipAddress != null) {
            for (String linkDeviceId : linkedGroup.getDeviceIds()) {

                PlayFiLogger.logDebug("sdk", "remoteLinkDevice - linkDeviceId: " + linkDeviceId);

                // Each device of the linked group is sent the primary device's address and volume.
                // Only the outcome for the last device is returned, and it is false when there is
                // no address or the linked group is empty.
                success = new SSLSocketJNI().remoteLinkingNegotiation(true, ipAddress, linkDeviceId, volume, isBusy, 20);

                PlayFiLogger.logDebug("sdk", "remoteLinkDevice - linkDeviceId: " + linkDeviceId + ", success: " + success);
            }
        }

        return success;
    }

    int remoteMcuUpdateRequest(DeviceGroup deviceGroup, String type, String value) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        int result = 0;

        String deviceId = deviceGroup.getDeviceIds().get(0);

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            // The native call fills slot 0 with the device's result code.
            String[] resultCode = new String[1];

            boolean success = new SSLSocketJNI().updateMcuRequestNegotiation(ipAddress, deviceId, type, value, isBusy, 20, resultCode);

            String code = resultCode[0];

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteMcuUpdateRequest code: " + code + ", success: " + success);

            try {

                // Parsing runs even when the negotiation failed. A null or non-numeric code falls
                // back to 0, which is also returned when no address is known.
                result = Integer.parseInt(code);

            } catch (Exception ex) {

                PlayFiLogger.logWarning("sdk", "PlayFiSingleton - remoteMcuUpdateRequest - Failed to parseInt, error is " + ex);
            }
        }

        return result;
    }

    /**
     * Sends a sling playback negotiation to the given device.
     *
     * @return The success code reported by the device, or -1 if the request failed.
     */
    int remoteSlingPlayback(String mediaData, String backendType, String playbackSource, String description, String classKey1, String classKey2, String classKey3, int b1, int b2, int b3, int b4, String albumArtUrl, String accessToken, String artistName, String deviceId, String[] idx) {

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

            // Returns -1 unless the negotiation succeeds; otherwise it returns the code written
            // into slot 0. Only some of the text fields are XML-escaped.
            boolean success = new SSLSocketJNI().slingPlaybackNegotiation(ipAddress, isBusy, 20, mediaData, backendType, DeviceUtils.escapeXml(playbackSource), DeviceUtils.escapeXml(description), DeviceUtils.escapeXml(classKey1), DeviceUtils.escapeXml(classKey2), DeviceUtils.escapeXml(classKey3), b1, b2, b3, b4, albumArtUrl, DeviceUtils.escapeXml(accessToken), artistName, deviceId, idx, callbacks, idx2);

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteSlingPlayback success: " + success);

            if (success) {

                result = callbacks[0];

                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteSlingPlayback successCode: " + result + ", message: " + idx2[0]);
            }
        }

        return result;
    }

    int saveHardwarePreset(String deviceId, int b1, int b2, String mediaData, String backendType, String playbackSource, String description, String classKey1, String classKey2, String classKey3,
                           String albumArtUrl, String accessToken, String artistName,
                           int b3, int b4, int b5, int b6, String cpuHostname, String[] ss1, String[] ss2, int timeoutInSeconds) {

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

            // Only some of the text fields are XML-escaped before sending, and classKey2,
            // classKey3 and artistName go out as given.
            boolean success = new SSLSocketJNI().hardwarePresetSaveNegotiation(ipAddress, isBusy, 20, b1, b2, mediaData, DeviceUtils.escapeXml(backendType), DeviceUtils.escapeXml(playbackSource), DeviceUtils.escapeXml(description), DeviceUtils.escapeXml(classKey1), classKey2, classKey3, DeviceUtils.escapeXml(albumArtUrl), DeviceUtils.escapeXml(accessToken), artistName, b3, b4, b5, b6, cpuHostname, ss1, ss2, timeoutInSeconds, callbacks, idx2);

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - saveHardwarePreset success: " + success);

            if (success) {

                result = callbacks[0];

                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - saveHardwarePreset successCode: " + result + ", message: " + idx2[0]);
            }
        }

        return result;
    }

    int deleteHardwarePreset(String deviceId, int b1, int b2, int b3, int b4, int b5, int b6) {

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

            // Deletion reuses the save negotiation with 0 in the first numeric slot and empty text
            // and arrays. b1 fills the second slot, b2 to b5 fill the four numeric slots, and b6
            // is passed as timeoutInSeconds.
            boolean success = new SSLSocketJNI().hardwarePresetSaveNegotiation(ipAddress, isBusy, 20, 0, b1, "", "", "", "", "", "", "", "", "", "", b2, b3, b4, b5, "", new String[0], new String[0], b6, callbacks, idx2);

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - deleteHardwarePreset success: " + success);

            if (success) {

                result = callbacks[0];

                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - deleteHardwarePreset successCode: " + result + ", message: " + idx2[0]);
            }
        }

        return result;
    }

    /**
     * Only the two stereo sides have their own suffix. Every other mode maps to "s", and a null
     * mode throws in the switch.
     */
    String channelSuffix(ChannelMode mode) {

        String s = "s";

        switch (mode) {

            case STEREO_LEFT: {

                s = "l";
                break;
            }

            case STEREO_RIGHT: {

                s = "r";
                break;
            }

            default:
                break;
        }

        return s;
    }

    synchronized void setZoneState(ZoneController.ControllerState state, int zone) {

        // The state is stored before any listener runs, so getChannelState already returns the new
        // value inside startPlayback and the zone events.
        channelStates[zone] = state;

        // the redistribution, rear channel and remote control zones are not reported to the listener
        if (commandListener != null && zone != getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)
                && zone != getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)
                && zone != getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {

            commandListener.startPlayback(zone);
        }

        if (ZoneController.ControllerState.PAIRED_NOT_STREAMING_STATE == state) {

            notifyZoneEvent(ControllerEvent.STATE_PAIRED, null, zone);

        } else if (ZoneController.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE == state) {

            // For the unpaired state, the zone event is recorded before listeners are notified.
            setZoneEvent(zone, ControllerEvent.STATE_UNPAIRED);

            notifyZoneEvent(ControllerEvent.STATE_UNPAIRED, null, zone);
        }
    }

    /**
     * Only groups with one or two devices are examined. A larger or empty group reports
     * AVAILABLE_TO_PAIR_OR_LINK. For a pair, the first matching state in this order wins,
     * whichever device reports it: aux input, Bluetooth to another device, Bluetooth to the paired
     * device, linked, paired to another device. For example, LINKED_TO_OTHER_DEVICE plus
     * AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER gives the aux state. Any other combination stays
     * AVAILABLE_TO_PAIR_OR_LINK.
     */
    PairingState getDeviceStatus(DeviceGroup group, int idx1) {

        PairingState firstState;
        PairingState secondState;

        PairingState deviceStatus = PairingState.AVAILABLE_TO_PAIR_OR_LINK;

        List<String> ids = group.getDeviceIds();

        if (ids.size() == 1) {

            deviceStatus = getDeviceAvailability(ids.get(0), idx1);

        } else if (ids.size() == 2) {

            firstState = getDeviceAvailability(ids.get(0), idx1);
            secondState = getDeviceAvailability(ids.get(1), idx1);

            if (firstState == PairingState.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER ||
                    secondState == PairingState.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER) {

                deviceStatus = PairingState.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;

            } else if (firstState == PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE ||
                    secondState == PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE) {

                deviceStatus = PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;

            } else if (firstState == PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE ||
                    secondState == PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE) {

                deviceStatus = PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;

            } else if (firstState == PairingState.LINKED_TO_OTHER_DEVICE ||
                    secondState == PairingState.LINKED_TO_OTHER_DEVICE) {

                deviceStatus = PairingState.LINKED_TO_OTHER_DEVICE;

            } else if (firstState == PairingState.PAIRED_TO_OTHER_DEVICE ||
                    secondState == PairingState.PAIRED_TO_OTHER_DEVICE) {

                deviceStatus = PairingState.PAIRED_TO_OTHER_DEVICE;
            }
        }

        return deviceStatus;
    }

    boolean isAuxInputDevice(DeviceGroup group) {

        NetworkInformation info = getNetworkInformation();

        return isAuxInputForDevice(group, info);
    }

    private boolean isAuxInputForDevice(DeviceGroup group, NetworkInformation information) {

        boolean isAuxIn = false;

        List<String> ids = group.getDeviceIds();

        if (ids.size() > 0) {
            // true as soon as one device of the group has its aux input in use
            for (String deviceId : ids) {
                // A device's aux input counts only for a receiver group, or for a speaker group
                // when that device is itself a speaker. Without network information, every device
                // reads as false.
                if (isAuxInputForDeviceId(deviceId, information) &&
                        ((group.getDeviceType() == DeviceType2.SPEAKER && group.getDeviceType(deviceId) == DeviceType2.SPEAKER) ||
                        group.getDeviceType() == DeviceType2.RECEIVER)) {

                    isAuxIn = true;
                    break;
                }
            }
        }

        return isAuxIn;
    }

    private boolean isAuxInputForDeviceId(String deviceId, NetworkInformation information) {

        if (information == null) {

            PlayFiLogger.logError("sdk", "PlayFiSingleton - getIsInputAuxInForDevice() failed since there is no network information!");

            return false;
        } else {

             return information.isAuxInput(deviceId);
        }
    }

    synchronized void setNetworkInfo(NetworkInformation ni, boolean cloneWeak) {

        // The previous info is kept as pendingNetworkState and its seven values are read before
        // networkInfo is replaced, so this order matters. When cloneWeak is set, ni is merged from
        // the old object first; afterwards every non-null old value at index 0 to 6 overwrites
        // ni's own value at that index. autoConnect stays true only while the swap runs.
        pendingNetworkState = networkInfo;

        autoConnect = true;

        if (cloneWeak && networkInfo != null) {
            ni.mergeFrom(networkInfo);
        }

        String[] values = new String[7];

        if (networkInfo != null) {
            for (int ia = 0; ia < 7; ia++) {
                values[ia] = networkInfo.getValue(ia);
            }
        }

        networkInfo = ni;

        for (int ia = 0; ia < 7; ia++) {
            if (values[ia] != null) {
                networkInfo.setValue(values[ia], ia);
            }
        }

        autoConnect = false;
    }

    public synchronized void startBackgroundTask(int i1, int i2) {

        TrackDataAckTask task = new TrackDataAckTask(this, i2, i1);

        Thread thread = new Thread(task);

        thread.start();
    }

    /**
     * Does nothing when the zone has no channel. Each null string is sent as "" and every other
     * one is XML-escaped, so the device always receives all eleven text fields. i2 is sent as a
     * decimal string. i1 must be a valid index into channels.
     */
    private synchronized void updateMetadata(int i1, String getPlayerStatusForDeviceId, String getDeviceCurrentSourceForDeviceId, String getDeviceCurrentAlbumArtForDeviceId, String getDeviceCurrentArtistForDeviceId, String getDeviceCurrentTrackForDeviceId, String getDeviceCurrentTrackTypeForDeviceId, String getDeviceCurrentTrackTotalForDeviceId, String guid_a, String guid_b, String guid_c, int i2, String guid_d) {
        if (channels[i1] != null) {

            String playerStatusForDeviceId = ""; if (getPlayerStatusForDeviceId != null) { playerStatusForDeviceId = DeviceUtils.escapeXml(getPlayerStatusForDeviceId); } //0
            String currentSourceForDeviceId = ""; if (getDeviceCurrentSourceForDeviceId != null) { currentSourceForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentSourceForDeviceId); } //1
            String currentAlbumArtForDeviceId = ""; if (getDeviceCurrentAlbumArtForDeviceId != null) { currentAlbumArtForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentAlbumArtForDeviceId); } //2
            String currentArtistForDeviceId = ""; if (getDeviceCurrentArtistForDeviceId != null) { currentArtistForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentArtistForDeviceId); } //3
            String currentTrackForDeviceId = ""; if (getDeviceCurrentTrackForDeviceId != null) { currentTrackForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentTrackForDeviceId); } //4
            String currentTrackTypeForDeviceId = ""; if (getDeviceCurrentTrackTypeForDeviceId != null) { currentTrackTypeForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentTrackTypeForDeviceId); } //5
            String currentTrackTotalForDeviceId = ""; if (getDeviceCurrentTrackTotalForDeviceId != null) { currentTrackTotalForDeviceId = DeviceUtils.escapeXml(getDeviceCurrentTrackTotalForDeviceId); } //6
            String userName = ""; if (guid_a != null) { userName = DeviceUtils.escapeXml(guid_a); } //7
            String serviceToken = ""; if (guid_b != null) { serviceToken = DeviceUtils.escapeXml(guid_b); } //8
            String presetDescription = ""; if (guid_c != null) { presetDescription = DeviceUtils.escapeXml(guid_c); } //9
            String trackToken = ""; if (guid_d != null) { trackToken = DeviceUtils.escapeXml(guid_d); } //10

            channels[i1].sendCommand(DeviceCommand.METADATA_UPDATE_REQUEST, 0, null, playerStatusForDeviceId, currentSourceForDeviceId, currentAlbumArtForDeviceId, currentArtistForDeviceId, currentTrackForDeviceId, currentTrackTypeForDeviceId, currentTrackTotalForDeviceId, userName, serviceToken, presetDescription, Integer.toString(i2), trackToken);
        }
    }

    /**
     * Returns -1 for a null or empty argument list, for unknown keys and for every command that
     * has no result of its own. os[0] must be a non-null Integer, or the cast throws. Keys are
     * matched as literal codes.
     */
    int handleCommand(int zoneId, Object... os) {

        if (os != null) {

            int arrayLength = os.length;

            if (arrayLength < 1) return -1;

            int key = (Integer) os[0];

            switch (key) {

                case 3990765:
                    // The numbers returned here are the same ones accepted by the set-state key
                    // below. For example, PAIRED_NOT_STREAMING_STATE reads back as 3, and passing
                    // 3 to the setter restores it. Any change has to be made in both tables.
                    ZoneController.ControllerState state = getChannelState(zoneId);

                    switch (state) {

                        case ZONE_NOT_PAIRED:
                            return 6;

                        case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
                            return 0;

                        case PAIRED_CURRENTLY_STREAMING_STATE:
                            return 4;

                        case PAIRED_NOT_STREAMING_STATE:
                            return 3;

                        case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                            return 1;

                        case ATTEMPTING_TO_PAIR_STATE:
                            return 2;

                        case PAIRED_STREAMING_PAUSED_STATE:
                            return 5;

                        default:
                            break;
                    }
                    break;

                case 2500927:
                    if (arrayLength > 1) {
                        int state2 = (Integer) os[1];

                        // Numbers outside 0 to 6 are ignored, so the zone state stays as it was.
                        switch (state2) {

                            case 6: {
                                setZoneState(ZoneController.ControllerState.ZONE_NOT_PAIRED, zoneId);
                                break;
                            }

                            case 3: {
                                setZoneState(ZoneController.ControllerState.PAIRED_NOT_STREAMING_STATE, zoneId);
                                break;
                            }

                            case 5: {
                                setZoneState(ZoneController.ControllerState.PAIRED_STREAMING_PAUSED_STATE, zoneId);
                                break;
                            }

                            case 4: {
                                setZoneState(ZoneController.ControllerState.PAIRED_CURRENTLY_STREAMING_STATE, zoneId);
                                break;
                            }

                            case 2: {
                                setZoneState(ZoneController.ControllerState.ATTEMPTING_TO_PAIR_STATE, zoneId);
                                break;
                            }

                            case 1: {
                                setZoneState(ZoneController.ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, zoneId);
                                break;
                            }

                            case 0: {
                                setZoneState(ZoneController.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zoneId);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                    break;

                case 9842769: {
                    if (arrayLength > 1) {
                        startVolumeUpdate((Integer) os[1], zoneId);
                    }
                    break;
                }

                case 8762399: {
                    if (arrayLength > 1) {

                        // The order flips here. handleCommand passes (value, zone) as (i1, i2),
                        // and startBackgroundTask passes (i2, i1) to TrackDataAckTask. A call with
                        // os[1] = 7 for zone 2 therefore builds the task with (2, 7).
                        startBackgroundTask((Integer) os[1], zoneId);
                    }
                    break;
                }

                case 8459023:
                    // Needs at least six arguments, with os[5] a Boolean. Only os[4] is
                    // XML-escaped here.
                    startSocketThread(
                            zoneId,
                            (String)os[1],
                            (String)os[2],
                            (String)os[3],
                            DeviceUtils.escapeXml((String)os[4]),
                            (boolean)os[5]
                    );
                    break;

                case 8459022: {

                    // Needs at least thirteen arguments, and os[11] must be an Integer.
                    updateMetadata(
                            zoneId,
                            (String)os[1],
                            (String)os[2],
                            (String)os[3],
                            (String)os[4],
                            (String)os[5],
                            (String)os[6],
                            (String)os[7],
                            (String)os[8],
                            (String)os[9],
                            (String)os[10],
                            (int)os[11],
                            (String)os[12]
                    );
                    break;
                }

                case 8459021:
                    resetLinkState(zoneId);
                    break;

                case 3917397:
                    if (errorReporter != null) {
                        // A reporter gets the argument only when exactly one payload follows the
                        // key. Any other length is dropped.
                        if (arrayLength == 2) {

                            Throwable throwable = (Throwable) os[1];
                            errorReporter.onFailure(throwable);
                        }
                    }
                    break;

                case 3917398:
                    if (errorReporter != null) {
                        if (arrayLength == 2) {
                            String response = (String) os[1];

                            errorReporter.onResult(response);
                        }
                    }
                    break;

                case 3917391:
                    resetErrorState(zoneId);
                    break;

                case 3917392: {
                    if (arrayLength == 3) {
                        PlayFiLogger.logDebug((String) os[1], (String) os[2]);
                    } else if (arrayLength == 4) {
                        PlayFiLogger.logDebug((String) os[1], (String) os[2], (Throwable) os[3]);
                    }
                    break;
                }

                case 3917393: {
                    if (arrayLength == 3) {
                        PlayFiLogger.logInfo((String) os[1], (String) os[2]);
                    } else if (arrayLength == 4) {
                        PlayFiLogger.logInfo((String) os[1], (String) os[2], (Throwable) os[3]);
                    }
                    break;
                }

                case 3917394: {
                    if (arrayLength == 3) {
                        PlayFiLogger.logError((String) os[1], (String) os[2]);
                    } else if (arrayLength == 4) {
                        PlayFiLogger.logError((String) os[1], (String) os[2], (Throwable) os[3]);
                    }
                    break;
                }

                case 3917395: {
                    if (arrayLength == 3) {
                        PlayFiLogger.logWarning((String) os[1], (String) os[2]);
                    } else if (arrayLength == 4) {
                        PlayFiLogger.logWarning((String) os[1], (String) os[2], (Throwable) os[3]);
                    }
                    break;
                }

                case 3917396: {
                    if (arrayLength == 3) {
                        PlayFiLogger.logVerbose((String) os[1], (String) os[2]);
                    } else if (arrayLength == 4) {
                        PlayFiLogger.logVerbose((String) os[1], (String) os[2], (Throwable) os[3]);
                    }
                    break;
                }

                case 3782699:

                    clearZoneState(zoneId);
                    break;

                case 3917388:
                    refreshZone(zoneId);
                    break;

                case 3980000: {
                    final boolean ready = isZoneInitialized(zoneId);
                    return (ready ? 1 : 0);
                }

                case 3980001: {
                    final boolean ready = isReady2();
                    return (ready ? 1 : 0);
                }

                default:
                    PlayFiLogger.logError("sdk", "PlayFiSingleton - a command was received which was not understood... command received = " + key);
            }
        }

        return -1;
    }

    /**
     * Each entry pairs a record with its property map. It is an inner class, so every entry also
     * holds a reference to this singleton.
     */
    private class DeviceInfoEntry {
        private final DeviceDetails record;
        private final Map<String, String> properties;

        DeviceInfoEntry(DeviceDetails record, Map<String, String> properties) {
            this.record = record;
            this.properties = properties;
        }
    }

    private class ServiceInfoEntry {
        private final ServiceDetails record;
        private final Map<String, String> properties;

        ServiceInfoEntry(ServiceDetails record, Map<String, String> properties) {
            this.record = record;
            this.properties = properties;
        }
    }

    private class ZoneInfoEntry {
        private final ZoneDetails record;
        private final int position;
        private final Map<String, Integer> values;

        ZoneInfoEntry(ZoneDetails record, int position, Map<String, Integer> values) {
            this.record = record;
            this.position = position;
            this.values = values;
        }
    }
}
