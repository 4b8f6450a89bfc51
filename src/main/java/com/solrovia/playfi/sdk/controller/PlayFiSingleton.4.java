package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class PlayFiSingleton {

    private static boolean enabled = true;

    private int retryCount;

    private ResponseCallback errorReporter;

    private boolean active;

    private boolean dbSourceReady;

    private Context context;

    private String dbSource;

    private BluetoothAdapter bluetoothAdapter;

    private com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;

    private NetworkInformation networkInfo;

    private NetworkInformation pendingNetworkState;

    private String bluetoothAddress;

    private PlayFiDeviceController commandListener;

    private int maxSpeakers;

    private boolean adjustVolumeOnConnect;

    private Boolean cachedSupport;

    private boolean paused;

    private Boolean cachedState;

    private boolean autoReconnect;

    private boolean claimed;

    private final String applicationKey;

    private final HashMap<String, SparseIntArray> groupVolumes;

    private final HashMap<String, SparseIntArray> cachedVolumeLevels;

    private final List<EventListener> deviceListeners;

    private final List<StateCallback> groupListeners;

    private final List<ServiceTypeCallback> eventCallbacks;

    private final List<PlayFiSessionListener> listeners;

    private final TreeMap<String, List<CallbackEntry>> callbacks;

    private final TreeMap<String, PlayFiSession> deviceStates;

    private final TreeMap<String, SpeakerSetupConfig> deviceMap;

    private final List<DeviceListListener> listeners2;

    private final TreeMap<String, DeviceEntry> entriesById;

    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;

    /**
     * Guards pendingIds and deviceIds.
     */
    private final Object redistributionLock;

    private final List<String> pendingIds;

    private final List<String> deviceIds;

    final Object deviceLock;

    private final SparseArray<HashMap<String, String>> deviceAttributes;

    private InetAddress address;

    CommandSSLSenderReceiverThread[] channels;

    private int[] channelMap;

    private ControllerConstants.ControllerState[] channelStates;

    /**
     * Volume stored on a per-zone basis, indexed by zone.
     */
    int[] volumes;

    /**
     * Like volumes, timestamps, sources, locks and pendingPairs are indexed by zone index, so
     * every zoneIndex passed in must be within their length.
     */
    private long[] timestamps;

    private String[] channelNames;

    private ErrorType[] sources;

    private List<Map<String, Boolean>> auxInputs;

    /**
     * locks[zoneIndex] guards pendingPairs[zoneIndex].
     */
    private Object[] locks;

    private ControllerEvent[] pendingPairs;

    private int connectionCount;

    private DeviceGroupManager groupController;

    private final List<ServiceAccount> devices;

    private int pendingUnpairCount;

    private Handler handler;

    /**
     * Internal entry for tracking a single device in the discovery tracker.
     */
    private class DeviceEntry {
        private final SpeakerConfigListener listener;

        private final Map<String, String> keyValues;

        DeviceEntry(SpeakerConfigListener listener, final Map<String, String> m) {
            this.listener = listener;
            this.keyValues = m;
        }
    }

    /**
     * Returns the stored session's volume, or 0 when there is no session for the id.
     */
    int getDeviceState(String deviceId) {
        synchronized (deviceStates) {
            PlayFiSession t = deviceStates.get(deviceId);
            return t != null ? t.getVolume() : 0;
        }
    }

    /**
     * @return only the digits of the given string, or null if it is null.
     */
    String extractDigits(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Returns information about the network device. The information is specific to the input or output source and is dependent on the source type. If there is an error, this method will
     * return an empty string.
     *
     * @param group the device that will be getting the network device information.
     *
     * @return the information as a string. If there is an error, this method will return an empty string.
     *
     * @throws DeviceGroup.GroupException if the group fails the compatibility check.
     */
    String getDeviceInfo(final DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Only the first device of the group is queried; an empty device list makes get(0) throw.
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        if (id != null) {
            String err = new SSLSocketJNI().headFiInputSourceRequestNegotiation(id, isBusy(), 20);
            // A "NULL" reply from the native call is turned into an empty string, as is an unknown
            // IP address.
            if (!err.equals("NULL")) {
                return err;
            }
        }

        return "";
    }

    synchronized void updateActiveDevice(int zoneIndex, boolean adjustVolume) {
        NetworkInformation t = getNetworkInfo();
        String activeDeviceName = getBluetoothAddress();
        if (t != null && activeDeviceName != null) {
            t.getDeviceIdByName(activeDeviceName);
        }
    }

    /**
     * Empties listeners and device caches but keeps the auxInputs list, clearing each map inside
     * it so the per-zone slots survive. Zone arrays such as volumes, and the channels, are not
     * touched.
     */
    void reset() {
        devices.clear();
        stopWifiMonitor();
        deviceListeners.clear();
        groupListeners.clear();
        eventCallbacks.clear();
        errorReporter = null;
        // Each of these collections is cleared under its own monitor, the same one other methods
        // hold while iterating it.
        synchronized (deviceStates) {
            deviceStates.clear();
        }
        synchronized (callbacks) {
            callbacks.clear();
        }
        synchronized (listeners) {
            listeners.clear();
        }
        synchronized (deviceMap) {
            deviceMap.clear();
        }
        synchronized (listeners2) {
            listeners2.clear();
        }
        synchronized (entriesById) {
            entriesById.clear();
        }
        synchronized (deviceInfoByName) {
            deviceInfoByName.clear();
        }
        synchronized (auxInputs) {
            for (Map<String, Boolean> m : auxInputs) {
                m.clear();
            }
        }
    }

    /**
     * Passing false for checkGroup skips checkCompatible. The result is true as soon as any device
     * in the group has feature 15. Missing network info is logged and reported as false, the same
     * as a group without the feature.
     */
    boolean isAmazon3PDARegistered2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            for (String deviceId : group.getDeviceNames()) {
                DeviceInfo info = t.getDeviceById(deviceId);
                if (info != null && info.hasFeature15()) {
                    return true;
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazon3PDARegistered() failed since there is no network information!");
        }

        return false;
    }

    /**
     * @return true on success.
     */
    boolean logoutAlexa3PDA(DeviceGroup group, int speaker) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Only stereo-paired groups are handled. speaker picks the device within the pair and must
        // be non-negative and below the device count; otherwise false is returned without sending
        // any request.
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == group.getType() && group.getDeviceNames().size() > speaker) {
            String id = getDeviceIpAddress(group.getDeviceNames().get(speaker));
            boolean fs = isBusy();
            if (id != null) {
                SSLSocketJNI jni = new SSLSocketJNI();
                return jni.requestAlexa3PDAServiceLogoutNegotiation(id, fs, 20);
            }
        }
        return false;
    }

    /**
     * @return true on success.
     */
    boolean logoutAlexa(DeviceGroup group, int speaker) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Same stereo-pair and speaker-index rule as logoutAlexa3PDA.
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == group.getType() && group.getDeviceNames().size() > speaker) {
            String id = getDeviceIpAddress(group.getDeviceNames().get(speaker));
            boolean fs = isBusy();
            if (id != null) {
                SSLSocketJNI jni = new SSLSocketJNI();
                return jni.requestAlexaServiceLogoutNegotiation(id, fs, 20);
            }
        }
        return false;
    }

    /**
     * @return true on success.
     */
    boolean logoutAlexaService(DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Unlike the per-speaker logout, this targets the first device of any group type.
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            return jni.requestAlexaServiceLogoutNegotiation(id, fs, 20);
        }
        return false;
    }

    void removeDeviceListener(EventListener listener) {
        deviceListeners.remove(listener);
    }

    void removeGroupListener(StateCallback listener) {
        groupListeners.remove(listener);
    }

    /**
     * For each changed speaker that has a registered entry, compares every stored key with the
     * speaker's current value, ignoring case.
     */
    private void notifyChangedDevices(List<SpeakerSetupConfig> changedDevices, String currentDateTimeString) {
        for (SpeakerSetupConfig ubdSpeaker : changedDevices) {
            String deviceId = ubdSpeaker.getSpeakerSetupId();
            DeviceEntry entry = entriesById.get(deviceId);
            if (entry != null) {
                Map<String, String> keyValues = entry.keyValues;
                for (Map.Entry<String, String> t : keyValues.entrySet()) {
                    String k = t.getKey();
                    String value = ubdSpeaker.findDeviceI(k);
                    // A null current value fails equalsIgnoreCase, so it counts as a difference.
                    if (!t.getValue().equalsIgnoreCase(value)) {
                        // The break limits this to one post per speaker, however many keys differ.
                        postSpeakerConfig(ubdSpeaker, entry.listener, currentDateTimeString);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every call marks the source as not ready, even when the same value is set again.
     */
    void setDbSource(String src) {
        this.dbSource = src;
        this.dbSourceReady = false;
    }

    /**
     * The field changes even without a context, but it is persisted only when a context exists,
     * and apply writes it asynchronously.
     */
    void setAdjustVolumeOnConnection(boolean state) {
        this.adjustVolumeOnConnect = state;
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            final String key = "com.solrovia.playfi.adjust_volume_on_connection";
            editor.putBoolean(key, state);
            editor.apply();
        }
    }

    /**
     * Returns current playback state of the device
     *
     * @param group the device that will be getting the playback state.
     *
     * @return the state as an enumeration of {@link SourceType}
     */
    @Deprecated
    public SourceType getPlaybackState(final DeviceGroup group) {
        // There is no compatibility check here. Only the first device is read, and IDLE is
        // returned when network info or the device is missing.
        SourceType result = SourceType.IDLE;
        String deviceId = group.getDeviceNames().get(0);
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            DeviceInfo info = t.getDeviceById(deviceId);
            if (info != null) {
                result = info.getPlaybackState();
            }
        }
        return result;
    }

    /**
     * @return true on success.
     */
    boolean updateCancelRequest(final DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            // Both the IP address and the device id are sent.
            return jni.updateCancelRequestNegotiation(id, deviceId, fs, 20);
        }
        return false;
    }

    /**
     * This method returns true if the call was successful. However, if any errors occur, this method returns false.
     *
     * @param group the group to skip Alexa Setup on.
     *
     * @return true on success. False on failure.
     */
    boolean skipAlexaServiceSetup(final DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            return jni.requestAlexaServiceSetupSkipNegotiation(id, fs, 20);
        }
        return false;
    }

    /**
     * Any device in the group with feature 34 suffices, and missing network info gives false.
     */
    boolean isAvsNotificationSoundsEnabled2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            for (String deviceId : group.getDeviceNames()) {
                DeviceInfo info = t.getDeviceById(deviceId);
                if (info != null && info.hasFeature34()) {
                    return true;
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }

        return false;
    }

    /**
     * @return true on success.
     */
    boolean setAlexaNotificationSoundsEnabled(DeviceGroup group, int speaker, boolean enable) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Same stereo-pair and speaker-index rule as the Alexa logout methods.
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == group.getType() && group.getDeviceNames().size() > speaker) {
            String id = getDeviceIpAddress(group.getDeviceNames().get(speaker));
            boolean fs = isBusy();
            if (id != null) {
                SSLSocketJNI jni = new SSLSocketJNI();
                return jni.requestAlexaServiceSetNotificationSoundsEnabledNegotiation(id, enable, fs, 20);
            }
        }
        return false;
    }

    boolean isAlexaNotificationSoundsEnabled(DeviceGroup group, int speaker, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            // For a stereo pair with a valid speaker index, only that device is checked.
            // Otherwise, including an out-of-range index, any device in the group with feature 34
            // makes the result true.
            if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && group.getDeviceNames().size() > speaker) {
                DeviceInfo info = t.getDeviceById(group.getDeviceNames().get(speaker));
                if (info != null && info.hasFeature34()) {
                    return true;
                }
            } else {
                for (String deviceId : group.getDeviceNames()) {
                    DeviceInfo info = t.getDeviceById(deviceId);
                    if (info != null && info.hasFeature34()) {
                        return true;
                    }
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }

        return false;
    }

    /**
     * The steps run in this order: the zone shows attempting-to-pair, searching stops, and the
     * zone's command thread is started before the pairing task begins. The method returns right
     * away while pairing continues on its own thread.
     */
    void reconnectToPairedSpeaker(int zoneIndex) {
        // Set the state to attempting to pair
        setZoneState(ControllerConstants.ControllerState.ATTEMPTING_TO_PAIR_STATE, zoneIndex);

        // Make sure we're not still monitoring for devices
        PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - ReconnectionThread - attemptToPairToPreviouslyPairedSpeakerStreaming - stopSearchingForDevices()");
        stopSearching();

        // Ensure zone has a thread
        startCommandThread(zoneIndex);

        Thread thread = new Thread(new ZonePairingTask(PlayFiSingleton.this, zoneIndex));
        thread.start();
    }

    /**
     * Get the external input of a device.
     *
     * @return the external input as a string, "off" if there is no network information.
     */
    String getExternalInput(String deviceId) {
        NetworkInformation t = getNetworkInfo();
        if (t == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - externalInputForDevice() failed since there is no network information!");
            return "off";
        } else {
            return t.getPowerState(deviceId);
        }
    }

    /**
     * Any device in the group with feature 35 suffices, and missing network info gives false.
     */
    boolean isAvsRequestSoundStartEnabled2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            for (String deviceId : group.getDeviceNames()) {
                DeviceInfo info = t.getDeviceById(deviceId);
                if (info != null && info.hasFeature35()) {
                    return true;
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsRequestSoundStartEnabled() failed since there is no network information!");
        }

        return false;
    }

    /**
     * Listeners run later on the handler's thread. The listeners2 lock is held only while posting,
     * not while listeners run, and handler must be set before this is called.
     */
    private void notifyPlaybackListeners(final List<SpeakerSetupConfig> changed) {
        synchronized (listeners2) {
            for (final DeviceListListener listener : listeners2) {
                handler.post(new ListCallTaskB(PlayFiSingleton.this, listener, changed));
            }
        }
    }

    boolean isAlexaRequestSoundStartEnabled(DeviceGroup group, int speaker, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            // Same device selection as isAlexaNotificationSoundsEnabled, using feature 35.
            if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES && group.getDeviceNames().size() > speaker) {
                DeviceInfo info = t.getDeviceById(group.getDeviceNames().get(speaker));
                if (info != null && info.hasFeature35()) {
                    return true;
                }
            } else {
                for (String deviceId : group.getDeviceNames()) {
                    DeviceInfo info = t.getDeviceById(deviceId);
                    if (info != null && info.hasFeature35()) {
                        return true;
                    }
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsRequestSoundStartEnabled() failed since there is no network information!");
        }

        return false;
    }

    void notifyVolumeChanged(int zoneIndex, int volume) {
        if (commandListener != null && volume != getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) && volume != getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)) {
            commandListener.setVolumeLevel(zoneIndex, volume);
        }
    }

    /**
     * The third argument indexes volumes, so it must be a valid zone index. Without network info
     * only the zone's cached volume is written. With network info the device is updated first, and
     * the zone volume is then re-read through getVolumeLevel2.
     */
    void setLocalVolumeOfDevice2(String deviceId, int delta, int volume) {
        NetworkInformation t = getNetworkInfo();
        if (t == null) {
            volumes[volume] = delta;
            PlayFiLogger.logError("sdk", "PlayFiSingleton - setLocalVolumeOfDevice() failed since there is no network information!");
        } else {
            t.setVolumeAndLevel(deviceId, delta, delta);
            volumes[volume] = getVolumeLevel2(volume);
        }
    }

    /**
     * @return true on success.
     */
    boolean setPlaybackDspDelay(DeviceGroup group, int dspDelayMS) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        boolean fs = isBusy();

        PlayFiLogger.logDebug("sdk", "playbackAdditionalDSPDelay - deviceId: " + deviceId + ", ipAddress: " + id + ", dspDelayMS: " + dspDelayMS);

        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();

            // The first playback value is always 0 here.
            int dspValue = 0;
            // The argument is multiplied by ten before sending; for example, 15 becomes 150.
            int dspDelayUS = dspDelayMS * 10;

            return jni.playbackCommandNegotiation(id, dspValue, dspDelayUS, fs, 20);
        }
        return false;
    }

    /**
     * Returns the cached level only when hasFlag8() is set, the speaker is not reserved, the
     * device id is non-null and a cached entry exists. In every other case the speaker argument
     * itself is returned unchanged.
     */
    int getLocalVolume(String deviceId, int speaker) {
        if (hasFlag8()) {
            if (speaker != 255 && speaker != 241 && speaker != 242 && speaker != 243 // Skip reserved speaker IDs
                    && deviceId != null) {
                SparseIntArray sparseArray = cachedVolumeLevels.get(deviceId);
                if (sparseArray != null) {
                    // -1 marks a missing entry, so a stored level of -1 is also treated as absent.
                    int vol = sparseArray.get(speaker, -1);
                    if (vol != -1) {
                        return vol;
                    }
                }
            }
        }
        return speaker;
    }

    /**
     * @return the Alexa locale, or an empty string on failure.
     */
    String getAlexaLocale(DeviceGroup group, int speaker) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String result = "";
        // Non-stereo groups, an out-of-range speaker, an unknown IP address and a null reply all
        // yield "".
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == group.getType() && group.getDeviceNames().size() > speaker) {
            String id = getDeviceIpAddress(group.getDeviceNames().get(speaker));
            boolean fs = isBusy();
            if (id != null) {
                SSLSocketJNI jni = new SSLSocketJNI();
                String alexaLocale = jni.requestAlexaServiceGetLocaleNegotiation(id, fs, 20);
                if (alexaLocale != null) {
                    result = alexaLocale;
                }
            }
        }

        return result;
    }

    /**
     * synchronized covers only creating and starting the thread, so the update runs afterwards
     * without this lock. Note that the task takes the zone index before the volume.
     */
    synchronized void startVolumeUpdate(int volume, int zoneIndex) {
        Thread thread = new Thread(new TrackSeekRunnable(PlayFiSingleton.this, zoneIndex, volume));
        thread.start();
    }

    /**
     * dispatch is called after every event instead of letting events queue.
     */
    public void trackEvent(String category, String action, String label, int value) {
        if (analyticsTracker != null) {
            analyticsTracker.trackEvent(category, action, label, value);
            analyticsTracker.dispatch();
        }
    }

    /**
     * Same lookup as getLocalVolume, but it reads groupVolumes instead of cachedVolumeLevels.
     */
    int getRemoteVolume(String deviceId, int speaker) {
        if (hasFlag8()) {
            if (speaker != 255 && speaker != 241 && speaker != 242 && speaker != 243 // Skip reserved speaker IDs
                    && deviceId != null) {
                SparseIntArray sparseArray = groupVolumes.get(deviceId);
                if (sparseArray != null) {
                    int vol = sparseArray.get(speaker, -1);
                    if (vol != -1) {
                        return vol;
                    }
                }
            }
        }
        return speaker;
    }

    /**
     * Any device in the group with feature 36 suffices, and missing network info gives false.
     */
    boolean isAvsSoundsEnabled(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }
        //Check the feature
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            for (String deviceId : group.getDeviceNames()) {
                DeviceInfo info = t.getDeviceById(deviceId);
                if (info != null && info.hasFeature36()) {
                    return true;
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }

        return false;
    }

    /**
     * The lock covers only starting the thread; playback starts asynchronously after the method
     * returns.
     */
    synchronized void startPlayback(String deviceId, String soundName, String uri, int flags) {
        Thread thread = new Thread(new StartPlaybackTask(PlayFiSingleton.this, flags, deviceId, soundName, uri));
        thread.start();
    }

    /**
     * Missing network info gives false, which cannot be told apart from an unlinked device.
     */
    boolean isDeviceLinkedToPrimary(String uuid, int zoneIndex) {
        NetworkInformation t = getNetworkInfo();
        if (t == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getIsDeviceLinkedToPrimary() failed since there is no network information!");
            return false;
        }
        return t.isLinkedToPrimary(uuid, zoneIndex);
    }

    String getDeviceAddress(String deviceId) {
        NetworkInformation t = getNetworkInfo();
        if (t != null) {
            DeviceInfo info = t.getDeviceById(deviceId);
            if (info != null) {
                return info.getIpAddress();
            }
        }
        return null;
    }

    /**
     * Delegates directly to the device group manager.
     *
     * @param uuid The device ID of the primary device.
     * @param name The first secondary found for the linked pair.
     *
     * @return the device group manager's result.
     */
    boolean matchesDevice(String uuid, String name) {
        return this.groupController.renameGroup(uuid, name);
    }

    boolean removePairingListener(PlayFiSessionListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Devices are checked in list order and the first value other than "off" wins. An empty group,
     * or one where every device reports "off", gives "off".
     */
    String getExternalInputForAll(final DeviceGroup group) {
        // Set the initial value to off. This will be returned if the group has no speakers.
        String result = "off";
        List<String> ids = group.getDeviceNames();
        if (ids.size() > 0) {
            for (String id : ids) {
                // Grab the first value that is not off
                result = getExternalInput(id);
                if (!result.contentEquals("off")) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Values 2 through 99 are returned as given; for example, 50 gives "50". Anything else,
     * including 0, 1 and 100, is replaced by the device's secondary volume as a float string such
     * as "37.0". The result is null when there is no network info or the device is unknown.
     */
    String getVolumeString(String deviceId, int delta) {
        if (delta > 1 && delta <= 99) {
            return Integer.toString(delta);
        } else {
            NetworkInformation t = getNetworkInfo();
            if (t != null) {
                DeviceInfo info = t.getDeviceById(deviceId);
                if (info != null) {
                    float volume = info.getSecondaryVolume();
                    return Float.toString(volume);
                }
            }
        }
        return null;
    }


    /**
     * As with notifyPlaybackListeners, the lock covers only posting, and the callbacks run later
     * on the handler's thread.
     */
    private void notifyPairingListeners(final List<PlayFiSession> presetDevices, final String newIpAddress) {
        synchronized (listeners) {
            for (final PlayFiSessionListener listener : listeners) {
                handler.post(new ListCallbackCTask(PlayFiSingleton.this, listener, presetDevices, newIpAddress));
            }
        }
    }

    /**
     * Equal values count as below the limit.
     */
    boolean isVolumeBelowLimit(int zoneIndex) {
        return getTotalVolume(zoneIndex) <= getConnectedPercent(zoneIndex);
    }

    private boolean isReceiver(DeviceGroup group, NetworkInformation t) {
        // A receiver group that also has auxiliary inputs for this network
        return group.getSpeakerRole() == DeviceType2.RECEIVER && isAuxInputForDevice(group, t);
    }

    /**
     * Expects the lists in the order diffDeviceMaps produces them: removed, changed, new,
     * unchanged. Listeners are told in that same order.
     */
    void notifyDeviceChanges(final String newIpAddress, final List<PlayFiSession> removedDevices, final List<PlayFiSession> pairingDevices, final List<PlayFiSession> presetDevices, final List<PlayFiSession> unchangedDevices) {
        boolean notificationComplete = false;
        if (removedDevices != null && removedDevices.size() > 0) {
            notifyListeners(removedDevices, newIpAddress);
            notificationComplete = true;
        }

        if (pairingDevices != null && pairingDevices.size() > 0) {
            notifyDeviceList(pairingDevices, newIpAddress);
            notificationComplete = true;
        }

        // New devices alone do not mark the notification as complete, so a diff that only adds
        // devices also triggers notifyDeviceChanged.
        if (presetDevices != null && presetDevices.size() > 0) {
            notifyPairingListeners(presetDevices, newIpAddress);
        }

        if (unchangedDevices != null && unchangedDevices.size() > 0) {
            notifyPresetListeners(unchangedDevices, newIpAddress);
            // notifyPresetChanges runs while holding the callbacks lock, the same lock reset takes
            // before clearing callbacks.
            synchronized (callbacks) {
                notifyPresetChanges(unchangedDevices, newIpAddress);
                notificationComplete = true;
            }
        }

        // Fall back to a general change notification when nothing else was sent
        if (!notificationComplete) {
            notifyDeviceChanged(newIpAddress);
        }
    }

    /**
     * Returns null, not an empty list, when there is no network info or no devices.
     */
    List<DeviceGroup> getSearchResults(int capabilities, SortOrder order, boolean primaryFirst) {
        if (this.networkInfo != null && this.networkInfo.getDeviceCount() > 0) {
            return this.networkInfo.getPlayFiDevices(getBluetoothAddress(), capabilities, order, primaryFirst);
        }
        return null;
    }

    void setTimestamp(long timestamp, int zoneIndex) {
        timestamps[zoneIndex] = timestamp;
    }

    /**
     * Pairs the devices of a group in the given zone.
     *
     * @param group       the group of devices to pair.
     * @param zoneIndex   the zone to route the pair command to.
     * @param useNtpToRecalcSlave   If true, use Ntp to recalc playback position.
     * @param channelKind The channel kind to use for the pairing.
     * @param doCheckCompatible whether to check the group before pairing.
     * @param ignoreLinking whether to skip the availability check of the primary device.
     * @see ChannelKind
     * @see DeviceGroup.GroupException
     */
    synchronized void pairSpeaker(DeviceGroup group, int zoneIndex, boolean useNtpToRecalcSlave, ChannelKind channelKind, boolean doCheckCompatible, boolean ignoreLinking) throws DeviceGroup.GroupException {
        // A null group, or a group without a first device name, returns silently with no state
        // change and no exception.
        if (group != null) {
            if (doCheckCompatible) {
                checkCompatible(group);
            }
            String primaryDeviceId = group.getFirstDeviceName();
            if (primaryDeviceId != null) {
                // The zone enters the attempting-to-pair state before any listener, lock or
                // command thread is touched.
                setZoneState(ControllerConstants.ControllerState.ATTEMPTING_TO_PAIR_STATE, zoneIndex);
                // Track our secondary device.
                if (group.getType() != DeviceGroup.GroupType.SINGLE_DEVICE && group.getDeviceNames().size() > 1) {
                    String secondaryDeviceId = group.getDeviceNames().get(1);
                    // Only non-single groups with at least two names get a listener, and it
                    // follows the second device.
                    this.addPairingStateListener(new PairingStateListener(this, zoneIndex, secondaryDeviceId));
                }
                setSending(true);
                // Check for redistribution
                if (zoneIndex == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) && channelKind == ChannelKind.LINE_IN) {
                    // pendingIds and deviceIds are cleared together under redistributionLock,
                    // which guards both lists.
                    synchronized (redistributionLock) {
                        pendingIds.clear();
                        deviceIds.clear();
                    }
                    List<String> deviceNames = group.getDeviceNames();
                    DeviceInfo info = getNetworkInfo().getDeviceById(deviceNames.get(0));
                    int volume = 25;
                    boolean foundSixCh = false;
                    if (info != null) {
                        // Math.round turns the float volume into an int. For example, 254.6
                        // becomes 255, which the next check replaces with 25 unless the device has
                        // feature 3.
                        volume = Math.round(info.getVolume());
                        foundSixCh = info.hasFeature3();
                    }
                    // Fall back to the default volume when the stored one is 255
                    if (!foundSixCh && volume == 255) {
                        volume = 25;
                    }
                    volumes[zoneIndex] = volume;
                }
                // Clear out any retrying calls
                synchronized (locks[zoneIndex]) {
                    // Each zone has its own lock object, so clearing one zone's pending pair never
                    // waits on another zone.
                    pendingPairs[zoneIndex] = null;
                }
                // ignoreLinking skips the availability lookup and always takes the with-primary
                // path. Both paths send the zone volume after any reseed above.
                if (ignoreLinking || getDeviceAvailability(primaryDeviceId, zoneIndex) == PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                    sendPairWithPrimary(primaryDeviceId, volumes[zoneIndex], useNtpToRecalcSlave, channelKind, zoneIndex);
                } else {
                    sendPairWithoutPrimary(primaryDeviceId, volumes[zoneIndex], useNtpToRecalcSlave, channelKind, zoneIndex);
                }
            }
        }
    }

    /**
     * Sorts sessions from two snapshots into four outputs: removed (key only in the old map),
     * changed (key in both, equals() false), new (key only in the new map) and unchanged. For
     * example, old {A, B, C} and new {B', C, D}, where B' does not equal B, give removed [A],
     * changed [B], new [D] and unchanged [C].
     */
    private void diffDeviceMaps(TreeMap<String, PlayFiSession> lastDeviceMap, TreeMap<String, PlayFiSession> newDeviceMap, AtomicReference<List<PlayFiSession>> removedDevices, AtomicReference<List<PlayFiSession>> pairingDevices, AtomicReference<List<PlayFiSession>> presetDevices, AtomicReference<List<PlayFiSession>> unchangedDevices) {
        // Each output list stays null rather than empty when nothing falls into it, so callers
        // must test for null before size().
        List<PlayFiSession> newDevices = null;

        for (Map.Entry<String, PlayFiSession> t : newDeviceMap.entrySet()) {
            if (!lastDeviceMap.containsKey(t.getKey())) {
                if (newDevices == null) {
                    newDevices = new ArrayList<>();
                }
                newDevices.add(t.getValue());
            }
        }

        List<PlayFiSession> missingDevices = null;
        List<PlayFiSession> changedDevices = null;
        List<PlayFiSession> sameDevices = null;
        // Walking a TreeMap keeps every output list in key order.
        for (Iterator<Map.Entry<String, PlayFiSession>> iterator = lastDeviceMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, PlayFiSession> t = iterator.next();
            String key = t.getKey();
            PlayFiSession info1 = t.getValue();
            PlayFiSession info2 = newDeviceMap.get(key);
            if (info2 != null) {
                if (!info1.equals(info2)) {
                    if (changedDevices == null) {
                        changedDevices = new ArrayList<>();
                    }
                    // Changed entries carry the session from the old snapshot, not its
                    // replacement, whereas new devices carry the session from the new map.
                    changedDevices.add(info1);
                    continue;
                }
                if (sameDevices == null) {
                    sameDevices = new ArrayList<>();
                }
                sameDevices.add(info1);
            } else {
                if (missingDevices == null) {
                    missingDevices = new ArrayList<>();
                }
                missingDevices.add(info1);
            }
        }
        removedDevices.set(missingDevices);
        pairingDevices.set(changedDevices);
        presetDevices.set(newDevices);
        unchangedDevices.set(sameDevices);
    }

    /**
     * Stops searching, makes sure the zone has a command thread and sends the pair command on a new thread.
     */
    private synchronized void sendPairWithPrimary(final String deviceId, final int volume, final boolean useNtpToRecalcSlave, final ChannelKind channelKind, final int zoneIndex) {
        PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - sendPairWithThePrimarySpeakerCommand Id [" + deviceId + "] - stopSearchingForDevices()");
        stopSearching();
        // Ensure that a command thread is running
        startCommandThread(zoneIndex);
        Thread thread = new Thread(new DeviceCommandTask(PlayFiSingleton.this, zoneIndex, deviceId, volume, useNtpToRecalcSlave, channelKind));
        thread.start();
    }

    /**
     * Wraps the single secondary in a one-element list for sendGroupCommand.
     */
    void addToGroup(final DeviceGroup primary, final DeviceGroup secondary, final String callbackUuid) throws DeviceGroup.GroupException {
        List<DeviceGroup> secondaries = new ArrayList<>();
        secondaries.add(secondary);
        sendGroupCommand(primary, secondaries, callbackUuid);
    }

    void openSpeaker(DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Nothing happens when the first device has no IP address; otherwise the work runs on a
        // new thread after this returns.
        String id = getDeviceIpAddress(group.getFirstDeviceName());
        if (id != null) {
            Thread thread = new Thread(new SocketDisconnectTask(PlayFiSingleton.this, id));
            thread.start();
        }
    }

    void connectSpeaker(DeviceGroup group, String callbackUuid) throws DeviceGroup.GroupException {
        checkCompatible(group);
        // Uses the first device. Nothing happens without an IP address, and otherwise the change
        // runs on a new thread.
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        if (id != null) {
            Thread thread = new Thread(new SourceChangeTask(PlayFiSingleton.this, deviceId, id, callbackUuid));
            thread.start();
        }
    }

    void setSource(int zoneIndex, ErrorType errorType) {
        sources[zoneIndex] = errorType;
    }

    /**
     * Each flag sets or clears its own bit independently: 128 for the first argument and 256 for
     * the second.
     */
    void setExtraFlags(boolean enabledFlagS, boolean flag8) {
        setFlagBit(128, enabledFlagS);
        setFlagBit(256, flag8);
    }

    /**
     * Replaces any previous reporter; null clears it, as reset does.
     */
    public void setStatusListener(ResponseCallback handler) {
        errorReporter = handler;
    }

}
