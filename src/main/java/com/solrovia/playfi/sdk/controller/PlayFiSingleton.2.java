package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PlayFiSingleton {
    private static boolean defaultFlag = true;
    private int attemptingCount;
    final Object groupLock;
    private final List<String> deviceIds;
    private Context context;
    private final TreeMap<String, PlayFiSession> deviceStates;
    private String groupName;
    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;

    private final TreeMap<String, DeviceEntry> entriesById;
    private PlayFiDeviceController commandListener;
    private final List<String> pendingIds;
    private final SparseArray<HashMap<String, String>> deviceAttributes;
    private ControllerConstants.ControllerState[] channelStates;
    private String[] aliases;

    private int[] counts;
    private List<Map<String, Boolean>> auxInputs;
    private final List<ServiceGroupListener> eventCallbacks;
    private String inputChannel;

    private final HashMap<String, SparseIntArray> groupVolumes;
    private boolean[] reconnecting;
    private PlayFiSession externalSession;
    private String inputChannelName;
    private boolean alive;
    private final TreeMap<String, SpeakerSetupConfig> deviceMap;
    private DeviceGroupManager groupController;
    private ExceptionCallback errorReporter;
    private boolean active;
    CommandSSLSenderReceiverThread[] channels;
    boolean stale;
    private String[] channelNames;
    private int retryCount;
    private String currentDeviceId;
    private int[] presetIds;
    private final List<ZoneStateListener> callbacks2;
    String[] zoneNames;
    private long[] timestamps;
    private ControllerEvent[] pendingPairs;
    private int maxSpeakers;
    private int pairedCount;
    final SparseArray<Runnable> pendingTasks;
    private Handler handler;
    private boolean busy;
    private boolean adjustVolumeOnConnect;
    private boolean deviceSearchActive;
    private boolean flagS;
    private Object[] locks;
    int[] volumes;
    private NetworkInformation networkInfo;
    private final String applicationKey;
    private final Object redistributionLock;

    private final int maxZones;
    private NetworkInformation pendingNetworkState;
    private boolean[] muted;
    private PlaybackListener stateHolder;
    private boolean enabledFlag;
    private InetAddress address;
    private final Object presetLock;
    private boolean ipChanged;
    private InetAddress broadcastAddress;
    private int pendingActionCount;
    private ConnectivityCheckerThread[] connectivityThreads;
    private AnnouncementBroadcaster announcer;
    private ZoneId activeZone;
    private long lastTimestamp;
    private AnnouncementListenerThread announcerListener;
    private Boolean connectedDeviceTaken;
    private int connectionCount;
    private BluetoothAdapter bluetoothAdapter;
    private Boolean alexaSoundEnabled;
    private boolean autoConnect;
    private Boolean cachedResult;
    private int[] groupIds;
    int[] pendingGroupIds;
    private boolean dirty;
    private boolean groupNameApplied;

    private final List<PlayFiSessionListener> listeners;
    private com.google.android.apps.analytics.j analyticsTracker;
    private final List<ServiceAccount> devices;


    private class DeviceInfoEntry {
        private final DeviceHandler command;
        private final Map<String, String> headers;

        DeviceInfoEntry(DeviceHandler command, Map<String, String> headers) {
            this.command = command;
            this.headers = headers;
        }
    }

    private class DeviceEntry {
        private final DeviceListener config;
        private final Map<String, String> options;

        DeviceEntry(DeviceListener config, Map<String, String> options) {
            this.config = config;
            this.options = options;
        }
    }

    /**
     * These calls require a compatible group with at least one name. Only the first name's device
     * is contacted. An incompatible group throws before any network work.
     */
    boolean requestAlexaLogout(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            return sslSocketJNI.requestAlexa3PDAServiceLogoutNegotiation(address, isBusy, 20);
        }
        return false;
    }

    int getPresetId(int index) {
        return presetIds[index];
    }

    void refreshDevice(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new PlayTask(this, address, name));
            thread.start();
        }
    }

    /**
     * Callbacks are posted to the handler, so they run on its thread after this method has
     * released the listeners lock.
     */
    private void notifyDeviceChanged(String str) {
        synchronized (listeners) {
            for (PlayFiSessionListener listener : listeners) {
                Runnable task = new StringCallbackTask(this, listener, str);
                handler.post(task);
            }
        }
    }

    private boolean switchMultichannel(String name) {
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
        return sslSocketJNI.multichannelSwitch(address, isBusy);
    }

    boolean removePendingRequest(String name) {
        synchronized (deviceInfoByName) {
            return deviceInfoByName.remove(name) != null;
        }
    }

    boolean isUpdateInProgress(String name) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - updateInProgressForDevice() failed since there is no network information!");
            return false;
        }
        return deviceInfo.isVisible(name);
    }

    void setSending(boolean sending) {
        this.dirty = sending;
    }

    boolean updateIpAddress() {
        InetAddress previous = address;
        boolean changed = false;
        if (context == null) {
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - mContext was NULL");
            return false;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        int ip = info.getIpAddress();
        try {
            // getIpAddress() packs the address with the first octet in the lowest byte, so the
            // bytes are read from low to high. Example: 0x0100A8C0 gives 192.168.0.1.
            address = InetAddress.getByName(String.format(null, "%d.%d.%d.%d", new Object[]{
                            ip & 0xff,
                            ip >> 8 & 0xff,
                            ip >> 16 & 0xff,
                            ip >> 24 & 0xff}));
            if (address != null) {
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was just set to: " + address.getHostAddress());
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
                // The broadcast address is only recomputed if one was already set. This call never
                // creates the first one.
                if (getBroadcastAddress() != null) {
                    updateBroadcastAddress();
                }
            } else {
                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was null somehow!!");
            }
            // Set even when the lookup produced no address. It is left untouched only when the
            // lookup throws.
            active = true;
            PlayFiLogger.logVerbose("sdk", "setIpAddressOfThisDevice - previousIpAddress: " + previous + ", mAddressOfThisDevice: " + address);
            changed = (previous != null && address != null && !previous.equals(address));
        } catch (UnknownHostException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - UnknownHostException when trying to make InetAddress object", e);
        }
        PlayFiLogger.logVerbose("sdk", "setIpAddressOfThisDevice - ipAddressChanged: " + changed);
        return changed;
    }

    void sendToDevice(DeviceGroup device, boolean flag) throws DeviceGroup.GroupException {
        if (isLineInRedistributing(device, flag)) {
            String ip = getDeviceIpAddress(device.getGroupId());
            if (ip != null) {
                Thread thread = new Thread(new DeviceCommandTask(this, ip, device));
                thread.start();
            }
        }
    }

    /**
     * Input is cut to 20 characters before NameInputFilter sees it.
     */
    InputFilter[] createInputFilters2() {
        InputFilter filter1 = new InputFilter.LengthFilter(20);
        InputFilter filter2 = new NameInputFilter(this);
        return new InputFilter[]{filter1, filter2};
    }

    void refreshState(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new RemoteCloseTask(this, address, name));
            thread.start();
        }
    }

    void refreshSettings(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new PauseTask(this, address, name));
            thread.start();
        }
    }

    /**
     * Clearing groupNameApplied marks the new name as not yet applied.
     */
    void setHost(String host) {
        this.groupName = host;
        this.groupNameApplied = false;
    }

    public boolean isAlive() {
        return alive;
    }

    synchronized void sendCommand(String name, int channel) {
        Thread thread = new Thread(new UnlinkRequestTask(this, channel, name));
        thread.start();
    }

    /**
     * Each of these setters owns one bit: 1 for setVolumeLock, 2 for setLoudness, 4 for setDebug
     * and 8 for setAutoStandby. A new flag needs an unused power of two.
     */
    void setAutoStandby(boolean flag) {
        setFlagBit(8, flag);
    }

    void setChannelName(String name, int channel) {
        channelNames[channel] = name;
    }

    private ServiceAccount findMatcher(DeviceGroup device) {
        ServiceAccount matcher = null;
        synchronized (devices) {
            for (ServiceAccount account : devices) {
                if (account.containsDevice(device)) {
                    matcher = account;
                    break;
                }
            }
        }
        return matcher;
    }

    /**
     * Only levels from 0 to 100 count toward the average, using integer division. Example: 40, 60
     * and 300 give (40 + 60) / 2 = 50. If no level is in range the result is 255, the value the
     * volume code skips. An empty group gives 0.
     */
    int getAverageVolume(DeviceGroup device) {
        int avg = 0;
        int valid = 0;

        List<String> devices2 = device.getDeviceNames();
        int count = devices2.size();
        if (count > 0) {
            for (String name : devices2) {
                int level = getDeviceVolumeRaw(name);
                if (level >= 0 && level <= 100) {
                    valid++;
                    avg += level;
                }
            }
            if (valid > 0) {
                avg /= valid;
            } else {
                avg = 255;
            }
        }
        return avg;
    }

    /**
     * pendingActionCount follows the flag, the same way initialize derives it from the saved
     * preference. The value is persisted so the next initialize restores it.
     */
    void setQosEnabled(boolean flag) {
        busy = flag;
        if (flag) {
            pendingActionCount = 224;
        } else {
            pendingActionCount = 0;
        }

        if (commandListener != null) {
            // Applies the setting to indexes 0 to 3, matching the loop in initialize.
            for (int i = 0; i < 4; i++) {
                commandListener.setShuffle(flag, i);
            }
        }

        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("mbqosisenabledforcommands", flag);
            editor.apply();
        }
    }

    /**
     * The compatibility check is only made when unlink is true. Each device name gets its own
     * command thread.
     */
    synchronized void sendUnlink(DeviceGroup device, int channel, boolean unlink) throws DeviceGroup.GroupException {
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - sendUnlinkRequest() failed since there is no network information!");
        } else {
            if (unlink) {
                checkCompatible(device);
            }
            List<String> names = device.getDeviceNames();
            for (String name : names) {
                sendCommand(name, channel);
            }
        }
    }

    void setPendingAck(boolean acknowledged) {
        synchronized (redistributionLock) {
            connectedDeviceTaken = acknowledged;
        }
    }

    ExceptionCallback getNetworkListener() {
        return this.errorReporter;
    }

    void applySettings(DeviceGroup device, boolean flag) throws DeviceGroup.GroupException {
        startRedistributionThread(device, getZoneNumber(getDefaultZone()), flag);
    }

    synchronized boolean isChannelPresent(int channel) {
        return channels[channel] != null;
    }

    Boolean getCachedResult() {
        synchronized (presetLock) {
            return cachedResult;
        }
    }

    /**
     * The redistribution and rear-channel zones are never reset through the listener.
     */
    void notifyZoneChanged(int zone) {
        if (commandListener != null &&
                zone != getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) &&
                zone != getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)) {
            commandListener.resetGroup(zone);
        }
    }

    void setActiveZone(ZoneId zone) {
        activeZone = zone;
    }

    synchronized void resetAndSet(int zone, boolean flag) {
        clearZoneState(0);
        setFlagForZone(zone, flag);
    }

    void setVolumeLock(boolean flag) {
        setFlagBit(1, flag);
    }

    void setAlexaSoundEnabled(boolean flag) {
        synchronized (redistributionLock) {
            alexaSoundEnabled = flag;
        }
    }

    /**
     * A null reply is turned into an empty string, so callers never get null here.
     */
    String getAlexaLocale(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        String locale = "";
        boolean isBusy = isBusy();
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            locale = sslSocketJNI.requestAlexaServiceGetLocaleNegotiation(address, isBusy, 20);
        }
        // Both a missing address and a null native reply end up as "".
        if (locale == null) {
            locale = "";
        }
        return locale;
    }

    ControllerEvent getState(int channel) {
        synchronized (locks[channel]) {
            return pendingPairs[channel];
        }
    }

    String[] getPresetInfo(String name) {
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        String[] info = null;
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            info = sslSocketJNI.hardwarePresetGetInfoNegotiation(address, isBusy, 20);
        }
        return info;
    }

    boolean removePendingEntry(String str) {
        synchronized (entriesById) {
            return entriesById.remove(str) != null;
        }
    }

    /**
     * A new timestamp also clears the stale flag.
     */
    synchronized void markTimestamp(int channel) {
        timestamps[channel] = System.currentTimeMillis();
        stale = false;
    }

    void incrementCount() {
        retryCount++;
    }

    void setEventListener(PlayFiDeviceController listener) {
        commandListener = listener;
    }

    synchronized void setGlobalVolumeLevel2(int volume, int zone) {
        NetworkInformation info = getNetworkInfo();
        if (info == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - setGlobalVolumeLevel() failed since there is no network information!");
        } else {
            info.applyVolumeLevel(volume, zone);
            startZoneThread(zone);
        }
        // counts keeps the last real level and ignores 255. volumes records every value, including
        // 255. Both are written even when there is no network information.
        if (volume != 255) {
            counts[zone] = volume;
        }
        volumes[zone] = volume;
    }

    /**
     * Unlike getAverageVolume, every level is averaged without a range check, and the division
     * truncates. Example: 33 and 34 give 33. An empty group gives 0.
     */
    int getAverageLevel(DeviceGroup device) {
        int avg = 0;
        List<String> devices2 = device.getDeviceNames();
        int valid = devices2.size();
        if (valid > 0) {
            for (String name : devices2) {
                avg += getSpeakerLevel(name);
            }
            avg /= devices2.size();
        }
        return avg;
    }

    /**
     * Returns the shared list itself, not a copy. The lock only guards reading the field, so
     * callers see later changes and must not assume a snapshot.
     */
    List<String> getHostList() {
        synchronized (redistributionLock) {
            return pendingIds;
        }
    }

    boolean setAlexaSoundStart(DeviceGroup device, boolean enabled) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            return sslSocketJNI.requestAlexaServiceSetRequestSoundStartEnabledNegotiation(address, enabled, isBusy, 20);
        }

        return false;
    }

    String[] getAlexaMetadata(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        String[] metadata = null;
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            metadata = sslSocketJNI.requestAlexaServiceProductMetadataNegotiation(address, isBusy, 20);
        }
        return metadata;
    }

    ControllerConstants.ControllerState getChannelState(int channel) {
        return channelStates[channel];
    }

    /**
     * Multiplies the result count by 100 with no cap. Example: 3 connected groups give 300. A null
     * result gives 0.
     */
    float getConnectedPercent(int zone) {
        List<DeviceGroup> devices2 = getSearchResults(zone, SortOrder.CONNECTED_TO_ZONE, true);
        float percent = 0;
        if (devices2 != null) {
            percent = devices2.size() * 100;
        }
        return percent;
    }

    List<DeviceGroup2> getGroups() {
        return groupController.getGroups();
    }

    void setZoneListener(PlaybackListener listener) {
        stateHolder = listener;
    }

    void setLoudness(boolean flag) {
        setFlagBit(2, flag);
    }

    Context getContext() {
        return context;
    }

    public String getSessionToken() {
        return inputChannel;
    }

    /**
     * Stops at the first device with an update in progress.
     */
    boolean hasUpdatingDevice(DeviceGroup device) {
        List<String> names = device.getDeviceNames();
        if (names.size() > 0) {
            for (String name : names) {
                if (isUpdateInProgress(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a copy taken under the map lock, so callers may iterate it freely.
     */
    List<SpeakerSetupConfig> getDeviceList() {
        synchronized (deviceMap) {
            return new ArrayList<SpeakerSetupConfig>(deviceMap.values());
        }
    }

    /**
     * The first call, while no context is held, does the one-time setup: native libraries,
     * announcer, Bluetooth, listener and the saved QoS state. Later calls only refresh the
     * context. Everything after the if/else runs on every call.
     */
    void initialize(Context context, PlayFiDeviceController listener, boolean flagS, int maxSpeakers, int pairedCount, int attemptingCount) {
        if (this.context == null) {
            init(context);
            this.flagS = flagS;
            PackageManager packageManager = this.context.getPackageManager();
            boolean debuggable;
            try {
                // A package lookup failure counts as not debuggable.
                debuggable = (packageManager.getApplicationInfo(this.context.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                debuggable = false;
            }

            if (debuggable) {
                PlayFiLogger.setAllLoggingEnabled(true);
                PlayFiLogger.setFileLogging(true);
            }

            NativeLibLoader.loadNativeLibraries();

            initAnnouncer();
            initBluetooth();
            // The listener must be set before the setShuffle loop below, which only runs when a
            // listener exists.
            setEventListener(listener);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads back the value setQosEnabled stores, with a default of enabled. Keep the key
            // in step with setQosEnabled.
            busy = preferences.getBoolean("mbqosisenabledforcommands", true);
            if (busy) {
                pendingActionCount = 224;
            } else {
                pendingActionCount = 0;
            }
            adjustVolumeOnConnect = preferences.getBoolean("com.solrovia.playfi.adjust_volume_on_connection", true);

            if (commandListener != null) {
                for (int i = 0; i < 4; i++) {
                    commandListener.setShuffle(busy, i);
                }
            }
        } else {
            init(context);
        }
        if (context != null) {
            boolean showLogging = false;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                showLogging = (info.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                // swallow exception
            }
            // Runs after the first-call block and overrides its logging choice on every call. A
            // non-debuggable app ends up with logging off.
            PlayFiLogger.setAllLoggingEnabled(showLogging);
        }
        startWifiMonitor();
        this.maxSpeakers = maxSpeakers;
        this.pairedCount = pairedCount;
        this.attemptingCount = attemptingCount;

        loadVolumeNormalizationTable(context);
    }

    void setDebug(boolean flag) {
        setFlagBit(4, flag);
    }

    void setName(String name, int channel) {
        synchronized (groupLock) {
            zoneNames[channel] = name;
        }
    }

    void syncPreset(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new PresetSyncTask(this, address, name));
            thread.start();
        }
    }

    /**
     * Reads the field directly instead of through getNetworkInfo(), so nothing is logged. Returns
     * -1 when there is no network information.
     */
    float getSignalLevel(String name) {
        NetworkInformation info = networkInfo;
        if (info != null) {
            return info.getPreviousVolume(name);
        }
        return -1;
    }

    /**
     * The cached value is cleared under the same lock setAlexaSoundEnabled uses, before the worker
     * starts. The old value cannot be read after this point.
     */
    void refreshRedistribution(boolean flag) {
        int zone = getZoneNumber(ZoneId.REDISTRIBUTION_ZONE);
        synchronized (redistributionLock) {
            alexaSoundEnabled = null;
        }
        new Thread(new AudioRedistributionRunnable(this, zone, flag)).start();
    }

    void refreshZone(String str) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(str);
            if (session != null) {
                session.resetVolumeToPrevious();
            }
        }
    }

    /**
     * Checks all 7 zone slots, the same range getZoneForIndex maps, and treats -1 as an empty
     * slot. Pending ids are read under the pendingTasks lock. groupIds is read without a lock.
     */
    private boolean isRedistributionIndex(int i) {
        for (int zone = 0; zone < 7; zone++) {
            int groupId = groupIds[zone];
            int pendingGroupId;
            synchronized (pendingTasks) {
                pendingGroupId = pendingGroupIds[zone];
            }
            if ((groupId != -1 && i == groupId) || (pendingGroupId != -1 && i == pendingGroupId)) {
                return true;
            }
        }
        return false;
    }

    void clearIpAddress() {
        PlayFiLogger.logWarning("sdk", "PlayFiSingleton - clearIpAddressOfThisDevice()");
        try {
            address = InetAddress.getByName("0.0.0.0");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    ChannelKind getChannel(int channel) {
        CommandSSLSenderReceiverThread thread = channels[channel];
        if (thread != null) {
            return thread.getChannelKind();
        }
        return null;
    }

    String getDeviceIpAddress(String str) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getIPAddressOfDevice() failed since there is no network information!");
            return null;
        }
        return deviceInfo.getAddressForDevice(str);
    }

    private void checkCompatible(DeviceGroup device)
            throws DeviceGroup.GroupException {
        if (!device.isCompatible()) {
            String exception = "Device [" + device.getGroupId() + "] Version [" + device.getLowestRankedName() + "] isn't compatible." +
                    "Use PlayFiDevice.getCompatibility() to check compatibility before use.";
            throw new DeviceGroup.GroupException(exception);
        }
    }

    /**
     * RECONNECT_STARTED fires only when the state goes from false to true. Repeated true calls
     * stay quiet. The event is sent before the flag is stored.
     */
    void setReconnecting(boolean state, int channel) {
        if (state && !reconnecting[channel]) {
            notifyZoneEvent(ControllerEvent.RECONNECT_STARTED, null, channel);
        }
        reconnecting[channel] = state;
    }

    boolean setAlexaSoundEnd(DeviceGroup device, boolean enabled) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            return sslSocketJNI.requestAlexaServiceSetRequestSoundEndEnabledNegotiation(address, enabled, isBusy, 20);
        }

        return false;
    }

    /**
     * Returns 0 when there is no network information.
     */
    int getSignalStrengthOf(String address) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getSignalStrengthOfDevice() failed since there is no network information!");
            return 0;
        }
        return deviceInfo.getDeviceState(address);
    }

    void connectDevice(String remoteUdn, int channel) {
        Thread thread = new Thread(new RemoteVolumeNegotiationTask(this, remoteUdn, channel));
        thread.start();
    }

    boolean isDeviceConnected(String udn) {
        NetworkInformation info = networkInfo;
        if (info != null) {
            return info.isMuted(udn);
        }
        return false;
    }

    void setCachedResult(boolean result) {
        synchronized (presetLock) {
            cachedResult = result;
        }
    }

    InetAddress getBroadcastAddress2() {
        return this.broadcastAddress;
    }

    int getGroupCount() {
        return connectionCount;
    }

    String getUpdateStatus(String name) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getUpdateStatusForDevice() failed since there is no network information!");
            return "";
        }
        return deviceInfo.getDeviceModel(name);
    }

    /**
     * Any index outside 1 to 6, including negatives, falls back to ZONE_0.
     */
    public ZoneId getZoneForIndex(int i) {
        ZoneId zone = ZoneId.ZONE_0;
        switch (i) {
            case 1:
                zone = ZoneId.ZONE_1;
                break;
            case 2:
                zone = ZoneId.ZONE_2;
                break;
            case 3:
                zone = ZoneId.ZONE_3;
                break;
            case 4:
                zone = ZoneId.REDISTRIBUTION_ZONE;
                break;
            case 5:
                zone = ZoneId.REAR_CHANNEL_ZONE;
                break;
            case 6:
                zone = ZoneId.REMOTE_CONTROL_ZONE;
                break;
        }
        return zone;
    }

    private void notifyDeviceList(List<PlayFiSession> devices, String name) {
        synchronized (listeners) {
            for (PlayFiSessionListener listener : listeners) {
                Runnable task = new ListCallbackBTask(this, listener, devices, name);
                handler.post(task);
            }
        }
    }

    String getSessionKey() {
        synchronized (redistributionLock) {
            return inputChannelName;
        }
    }

    int getVolumeOf(String name) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(name);
            return (session != null) ? session.readGlobalVolume() : 0;
        }
    }

    String getDeviceLabel(String udn) {
        NetworkInformation information = getNetworkInfo();
        if (information != null) {
            DeviceInfo device = information.getDeviceById(udn);
            return (device != null) ? device.getClientPlatform() : null;
        }
        return null;
    }


    /**
     * Steps the volume up by 10 and caps it at 100. Example: 85 becomes 95, and 92 becomes 100. A
     * level of 255 is left as it is.
     */
    synchronized void updateActiveDevice(int zone, PlayFiSession session) {
        NetworkInformation information = getNetworkInfo();
        int volume;
        if (information != null) {
            if (session == null) {
                // With no session passed in, the current player state comes from commandListener,
                // so a listener must be set before calling this without a session.
                session = commandListener.getPlayerState();
            }
            String udn = null;
            boolean hasSession = session != null;
            if (hasSession) {
                udn = session.getUdn();
            }
            // If a session exists, its own device volume is raised. Otherwise the zone-wide level
            // is raised.
            if (hasSession) {
                volume = getDeviceState(udn);
            } else {
                volume = getVolumeLevel2(zone);
            }
            if (volume != 255) {
                if (volume < 90) {
                    volume += 10;
                    if (hasSession) {
                        setVolumeOf(udn, volume);
                    } else {
                        setGlobalVolumeLevel2(volume, zone);
                    }
                } else {
                    if (hasSession) {
                        setVolumeOf(udn, 100);
                    } else {
                        setGlobalVolumeLevel2(100, zone);
                    }
                }
            }
        }
    }

    void setMuted(boolean enabled, int zone) {
        muted[zone] = enabled;
    }

    /**
     * A null group gives null without any lookup.
     */
    String getDisplayName(DeviceGroup device) {
        String name = null;
        if (device != null) {
            name = device.getFirstDeviceName();
        }
        return (device != null) ? getDeviceVersionString2(name) : null;
    }

    int getVolumeLevel(int zone) {
        return volumes[zone];
    }

    /**
     * Returns false when the group lacks rear-channel support, when there is no network
     * information, or when the first device is not found.
     */
    @Deprecated
    boolean isRearChannelPaired(DeviceGroup device, boolean unlink) throws DeviceGroup.GroupException {
        if (unlink) {
            checkCompatible(device);
        }
        boolean paired = false;
        boolean rear = device.supportsFeature(ChannelKind.REAR_CHANNEL);
        if (rear) {
            NetworkInformation info = getNetworkInfo();
            if (info == null) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - isRearChannelDevicePaired() failed since there is no network information!");
            } else {
                List<String> devices = device.getDeviceNames();
                String name = devices.get(0);
                DeviceInfo device2 = info.getDeviceById(name);
                if (device2 != null) {
                    paired = device2.hasFeature9();
                }
            }
        }
        return paired;
    }

    boolean setNotificationSounds(DeviceGroup device, boolean enabled) throws DeviceGroup.GroupException {
        checkCompatible(device);
        List<String> names = device.getDeviceNames();
        String name = names.get(0);
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        if (address != null) {
            SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
            return sslSocketJNI.requestAlexaServiceSetNotificationSoundsEnabledNegotiation(address, enabled, isBusy, 20);
        }
        return false;
    }

    int getRequestCount() {
        return this.retryCount;
    }

    // 300000 ms = five minutes
    boolean isStale(String udn) {
        // A device with no known address reads as 0, so it is never stale.
        String address = getDeviceAddress(udn);
        return (address != null ? reconnectToPairedSpeaker(extractDigits(address)) : 0) >= 300000;
    }

    boolean isEnabledFlag() {
        return this.enabledFlag;
    }

    List<String> getExcludedHosts() {
        synchronized (redistributionLock) {
            return deviceIds;
        }
    }

    void setVolumeOf(String udn, int volume) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(udn);
            if (session != null) {
                session.setGlobalVolume(volume);
            }
        }
    }

    /**
     * Considers only groups that have a name whose label parses to a rank of 3 or more. A label
     * that is not a number counts as rank 0. The first qualifying name of each group is compared
     * against the current best group's average level. A tie keeps the earlier group. Returns null
     * if nothing qualifies.
     */
    private DeviceGroup getBestDevice(List<DeviceGroup> devices) {
        DeviceGroup best = null;
        for (DeviceGroup device : devices) {
            List<String> names = device.getDeviceNames();
            for (String name : names) {
                int rank = 0;
                try {
                    rank = Integer.parseInt(device.getLabelByName(name));
                } catch (NumberFormatException e) {
                    // Swallow exception
                }
                if (rank >= 3) {
                    if (best == null || getSignalStrengthOf(name) > getAverageLevel2(best)) {
                        best = device;
                    }
                    // Only the first qualifying name per group is checked.
                    break;
                }
            }
        }
        return best;
    }

    synchronized void clearSettings(int zone) {
        deviceAttributes.get(zone).clear();
    }

    synchronized void setAlias(String str, int zone) {
        aliases[zone] = str;
    }
}
