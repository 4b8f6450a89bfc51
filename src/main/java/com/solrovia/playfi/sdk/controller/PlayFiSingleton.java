package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.core.util.Pair;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PlayFiSingleton {

    /**
     * Lazy holder: the singleton is built on the first getInstance call, under the JVM's class
     * initialization lock.
     */
    private static class InstanceHolder {
        private static final PlayFiSingleton instance = new PlayFiSingleton();
    }

    private class InfoRequestEntry {
        private final InfoCallback callback;
        private final Map<String, String> params;

        InfoRequestEntry(InfoCallback callback, Map<String, String> params) {
            this.callback = callback;
            this.params = params;
        }
    }

    private class SettingsRequestEntry {
        private final SettingsCallback callback;
        private final Map<String, String> params;

        SettingsRequestEntry(SettingsCallback callback, Map<String, String> params) {
            this.callback = callback;
            this.params = params;
        }
    }

    private class CallbackEntry {
        private final ResultCallback device;
        private final int index;
        private final Map<String, Integer> counts;

        CallbackEntry(ResultCallback device, int index, Map<String, Integer> counts) {
            this.device = device;
            this.index = index;
            this.counts = counts;
        }
    }

    private static boolean firstLaunch = true;
    private DeviceStatusListener deviceStatusListener;
    private AnnouncementBroadcaster announcer;
    private AnnouncementListenerThread announcerListener;
    private WifiManager wifiManager;
    private InetAddress broadcastAddress;
    private int volumeStep;
    private MessageListener messageListener;
    private int activeZone;
    boolean stale;
    private long lastRequestTime;
    private boolean deviceSearchActive;
    private boolean autoPlay;
    private boolean streamingEnabled;
    private String groupName;
    private boolean ready;
    private boolean dbSourceReady;
    private Context context;
    private boolean standby;
    private String dbSource;
    private BluetoothAdapter bluetoothAdapter;
    private boolean searching;
    private com.google.android.apps.analytics.j analyticsTracker;
    private boolean alive;
    private NetworkInformation networkInfo;
    private NetworkInformation pendingNetworkInfo;
    private long lastTimestamp;
    private WifiConnectionMonitor wifiMonitor;
    private boolean ipChanged;
    private String currentDeviceId;
    private PlayFiDeviceController commandListener;
    private PlaybackListener playbackListener;
    private int retryCount;
    private boolean wasDisconnected;
    private Boolean redistributionResult;
    private boolean autoReconnect;
    private Boolean groupingResult;
    private boolean initialized;
    private boolean muted;
    private boolean paused;
    private Boolean cachedResult;
    private boolean networkChanged;
    private final String instanceId;
    private final String userAgent;
    private final HashMap<String, SparseIntArray> groupVolumes;
    private final HashMap<String, SparseIntArray> cachedVolumeLevels;
    private final List<EventListener> eventListeners;
    private final List<StateCallback> stateCallbacks;
    private final List<ServiceGroupListener> serviceGroupListeners;
    private final List<PlayFiSessionListener> sessionListeners;
    private final TreeMap<String, List<CallbackEntry>> pendingCallbacks;
    private final TreeMap<String, DeviceStatusListener> statusListeners;
    private final TreeMap<String, MediaClientListener> mediaClientListeners;
    private final List<DeviceListListener> deviceListListeners;
    private final TreeMap<String, SettingsRequestEntry> settingsRequests;
    private final TreeMap<String, InfoRequestEntry> infoRequests;
    final SparseArray<Runnable> pendingTasks;
    private final List<ZoneStateListener> zoneStateListeners;
    private final Object stateLock;
    private final int maxZones;
    private final Object redistributionLock;
    private final List<String> pendingIds;
    private final List<String> deviceIds;
    private final Object presetLock;
    final Object deviceLock;
    final Map<String, Boolean> deviceFlags;
    private final SparseArray<List<String>> deviceIdsByZone;
    private final SparseArray<HashMap<String, String>> deviceAttributes;
    private ZoneId defaultZone;
    final Object syncLock;
    private String userMode;
    private InetAddress address;
    CommandSSLSenderReceiverThread[] channels;
    private ReconnectionThread[] reconnectThreads;
    private ConnectivityCheckerThread[] connectivityThreads;
    private int[] presetIds;
    private int[] channelMap;
    int[] groupIds;
    private ControllerConstants.ControllerState[] zoneStates;
    private String[] aliases;
    private List<Pair<Boolean, String>> connectedDevices;
    private String[] pendingSpeakerIds;
    String[] names;
    private long[] timestamps;
    int[] volumes;
    private int[] previousVolumes;
    private boolean[] mutedZones;
    private boolean[] reconnecting;
    private boolean[] announcePending;
    private long[] startTimes;
    private boolean[] zoneMuted;
    private boolean[] zoneActive;
    private String[] channelNames;
    private ErrorType[] zoneErrors;
    private List<Map<String, Boolean>> zoneDeviceFlags;
    private Object[] zoneLocks;
    private ZoneProfile[] zoneProfiles;
    private String inputChannelName;
    private int connectionCount;
    private List<Object> pendingObjects;
    private boolean busy;
    private int pendingActionCount;
    private DeviceGroupManager groupController;
    private final List<ServiceAccount> serviceAccounts;
    private int maxSpeakers;
    private int pairedCount;
    private int attemptingCount;
    private boolean wifiMonitorRegistered;
    private Handler handler;

    /**
     * Read-and-clear under the instance lock, so only one caller sees a given IP change.
     */
    private synchronized boolean consumeRefreshFlag() {
        if (ipChanged) {
            ipChanged = false;
            return true;
        } else {
            return false;
        }
    }

    private synchronized long getLastTimestamp() {
        return lastTimestamp;
    }

    private boolean hasIntervalElapsed() {
        // True once more than 10 seconds have passed since markRequestTime. Before any request,
        // lastRequestTime is 0, so this is true.
        return System.currentTimeMillis() - lastRequestTime > 10000L;
    }

    private boolean hasFlag16() {
        return hasFlag(16);
    }

    private boolean hasFlag8() {
        return hasFlag(8);
    }

    final synchronized void markTimestamp() {
        lastTimestamp = System.currentTimeMillis();
    }

    private void refreshIpAddress() {
        if (this.context == null) {
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - mContext was NULL");
            return;
        }
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    // Every non-loopback address is taken while the active network is Wi-Fi with
                    // background data allowed, so the last one enumerated wins. That can be an
                    // IPv6 address. The broadcast address is recomputed on each match.
                    if (!inetAddress.isLoopbackAddress()) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && connectivityManager.getBackgroundDataSetting() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            address = inetAddress;
                            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - setIpAddressOfThisDeviceTheOldWay() (because the normal was resulted in it being null... setting the IP address of this device; it's: " + inetAddress.getHostAddress());
                            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
                            if (getWifiManager() != null) {
                                updateBroadcastAddress();
                            }
                        }
                    }
                }
            }
            // Set after the scan even when no address matched. It is not set when enumeration
            // throws.
            networkChanged = true;
        } catch (SocketException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Socket exception when trying to enumerate the network interfaces to determine the IP address", e);
        }
    }

    private synchronized boolean startAnnouncer() {
        // Returns true only when a new thread was started. Priority 3 is below
        // Thread.NORM_PRIORITY (5), so announcements yield to the command threads, which run at 7.
        if (this.announcer == null) {
            this.announcer = new AnnouncementBroadcaster();
            Thread thread = new Thread(this.announcer, "AnnounceBroadcaster");
            thread.setPriority(3);
            thread.start();
            return true;
        }

        return false;
    }

    private synchronized boolean startListener() {
        if (this.announcerListener == null) {
            this.announcerListener = new AnnouncementListenerThread();
            Thread thread = new Thread(this.announcerListener, "AnnounceListener");
            thread.setPriority(3);
            thread.start();
            return true;
        }

        return false;
    }

    private synchronized void stopAnnouncer() {
        if (this.announcer != null) {
            // Returns without joining the thread. The field is cleared so the next start builds a
            // new broadcaster.
            this.announcer.terminate();
            PlayFiLogger.logWarning("temp", "1waiting for AnnouncementBroadcasterThread to finish terminating...");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - 1waiting for AnnouncementBroadcasterThread to finish terminating...");
            this.announcer = null;
        }
    }

    private synchronized void stopListener() {
        // The active zone is reset to -1 even when no listener is running.
        this.setActiveZone(-1);
        if (this.announcerListener != null) {
            this.announcerListener.terminate();
            PlayFiLogger.logWarning("temp", "waiting for AnnouncementListenerThread to finish terminating...");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for AnnouncementListenerThread to finish terminating...");
            this.announcerListener = null;
        }
    }

    private void markRequestTime() {
        this.lastRequestTime = System.currentTimeMillis();
    }

    final List<DeviceGroup> getZoneDevices(int zone) {
        return this.listZoneDevices(zone, true);
    }

    private synchronized void startVolumeRestore(int zone) {
        new Thread(new VolumeRestoreTask(this, zone)).start();
    }

    private synchronized void startCommandThread(int zone) {
        // Redistribution, rear channel and remote control zones run without the device controller
        PlayFiDeviceController controller = zone == this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) ? null : (zone == this.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE) ? null : (zone == this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE) ? null : this.commandListener));
        this.channels[zone] = new CommandSSLSenderReceiverThread(controller, zone);
        Thread thread = new Thread(this.channels[zone]);
        thread.setPriority(7);
        thread.start();
        // With auto reconnect on, ordinary zones get a ReconnectionThread. The redistribution and
        // rear channel zones fall through to the else branch and get a ConnectivityCheckerThread
        // either way. The remote control zone gets neither thread.
        if (this.autoReconnect && zone != this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) && zone != this.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE) && zone != this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {
            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ReconnectionThread. Zone: " + zone);
            this.startReconnectionThread(zone);
        }
        else if (zone != this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {
            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
            this.startConnectivityChecker(zone);
        }
    }

    static PlayFiSingleton getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Zones are numbered 0 to 6. Passing -1 counts every zone. Any other value leaves that zone
     * out.
     */
    int countPairedZones(int excludedZone) {
        int count = 0;
        for (int zone = 0; zone < 7; zone++) {
            if ((excludedZone == -1 || excludedZone != zone) && this.isPairedZone(zone)) {
                count++;
            }
        }
        return count;
    }

    boolean isWifiConnected() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        // Type 1 is ConnectivityManager.TYPE_WIFI. The radio must also be enabled for this to
        // return true.
        boolean connected = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1).isConnected();
        return this.isWifiEnabled() && connected;
    }

    int countAttemptingZones(int excludedZone) {
        int count = 0;
        for (int zone = 0; zone < 7; zone++) {
            if ((excludedZone == -1 || excludedZone != zone) && this.isAttemptingPair(zone)) {
                count++;
            }
        }
        return count;
    }

    boolean isWifiEnabled() {
        // 3 is WifiManager.WIFI_STATE_ENABLED. The enabling, disabling and unknown states all
        // count as not enabled.
        return 3 == this.getWifiManager().getWifiState();
    }

    int getMaxSpeakers() {
        return this.maxSpeakers;
    }

    boolean isPaused() {
        return this.paused;
    }

    boolean isBusy() {
        return this.busy;
    }

    boolean isSyncPending() {
        return this.stale;
    }

    /**
     * Read-and-clear: returns true once per set flag. Unlike consumeRefreshFlag this is not
     * synchronized.
     */
    boolean consumeAnnouncePending(int zone) {
        boolean[] pending = this.announcePending;
        if (pending[zone]) {
            pending[zone] = false;
            return true;
        }

        return false;
    }

    void resetZoneError(int zone) {
        this.zoneErrors[zone] = ErrorType.NO_ERROR;
    }

    Boolean getRedistributionResult() {
        synchronized (this.redistributionLock) {
            return this.redistributionResult;
        }
    }

    Boolean getGroupingResult() {
        synchronized (this.redistributionLock) {
            return this.groupingResult;
        }
    }

    void startZoneTask(int zone) {
        new Thread(new ZoneUpdateTask(this, zone)).start();
    }

    boolean isStreamingEnabled() {
        return this.streamingEnabled;
    }

    InputFilter[] createInputFilters() {
        // Limits text input to 20 characters.
        return new InputFilter[]{new InputFilter.LengthFilter(20)};
    }

    int getPairedCount() {
        return this.pairedCount;
    }

    PlaybackListener getPlaybackListener() {
        return this.playbackListener;
    }

    void setActiveZone(int zone) {
        this.activeZone = zone;
    }

    void restoreAverageVolume(int zone) {
        NetworkInformation info = this.getNetworkInfo();
        // The cached volume is restored in both branches. Network volumes are reset and the
        // restore thread started only for a paired zone.
        if (info != null && this.isPairedZone(zone)) {
            this.volumes[zone] = this.previousVolumes[zone];
            info.resetAllVolumes(zone);
            this.startVolumeRestore(zone);
        }
        else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - setAverageVolumeLevelToItsPreviousLevel() failed since there is no network information!");
            this.volumes[zone] = this.previousVolumes[zone];
        }
    }

    void markMuted(int zone) {
        this.mutedZones[zone] = true;
    }

    boolean isReady() {
        return this.ready;
    }

    boolean hasFlag4() {
        return this.hasFlag(4);
    }

    boolean hasFlag1() {
        return this.hasFlag(1);
    }

    void startConnectivityChecker(int zone) {
        // Stops any existing checker first, so each zone has at most one.
        this.stopConnectivityChecker(zone);
        PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
        this.connectivityThreads[zone] = new ConnectivityCheckerThread(zone);
        this.connectivityThreads[zone].start();
    }

    boolean hasFlag2() {
        return this.hasFlag(2);
    }

    boolean hasFlag64() {
        return this.hasFlag(64);
    }

    boolean hasFlag32() {
        return this.hasFlag(32);
    }

    boolean isAttemptingPair(int zone) {
        return ControllerConstants.ControllerState.ATTEMPTING_TO_PAIR_STATE == this.zoneStates[zone];
    }

    boolean isPairedZone(int zone) {
        ControllerConstants.ControllerState pairedState = ControllerConstants.ControllerState.PAIRED_NOT_STREAMING_STATE;
        ControllerConstants.ControllerState[] states = this.zoneStates;
        return pairedState == states[zone] || ControllerConstants.ControllerState.PAIRED_CURRENTLY_STREAMING_STATE == states[zone]
                || ControllerConstants.ControllerState.PAIRED_STREAMING_PAUSED_STATE == states[zone];
    }

    boolean isInStandby() {
        return this.standby;
    }

    /**
     * Read-and-clear without synchronization. Two callers can both see true.
     */
    boolean consumeNetworkChanged() {
        if (this.networkChanged) {
            this.networkChanged = false;
            return true;
        }

        return false;
    }

    int countAllPairedZones() {
        return this.countPairedZones(-1);
    }

    int countAllAttemptingZones() {
        return this.countAttemptingZones(-1);
    }

    void clearPaused() {
        this.paused = false;
    }

    boolean isSearching() {
        return this.searching;
    }

    // Derives the subnet broadcast address from the DHCP address and netmask
    synchronized void updateBroadcastAddress() {
        if (getWifiManager() == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - in getBroadcastAddress() -> mWifiManager was null! You should never see this error!");
            return;
        }
        DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
        int networkAddress = (dhcpInfo.ipAddress & dhcpInfo.netmask) | (~dhcpInfo.netmask);
        byte[] addressBytes = new byte[4];
        // Takes bytes from the low end first, so 0xFF01A8C0 becomes 192.168.1.255. The & 0xFF
        // drops the sign bits that the arithmetic shift copies in when the top octet is 255.
        for (int i = 0; i < 4; i++) {
            addressBytes[i] = (byte) ((networkAddress >> (8 * i)) & 0xFF);
        }
        try {
            broadcastAddress = InetAddress.getByAddress(addressBytes);
        } catch (IOException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Couldn't get the broadcast address!! Error = " + e);
        }
    }

    void notifyNoInternet() {
        this.setZoneError(PlayFiController.getInstance().zoneToIndex(this.defaultZone), ErrorType.NO_INTERNET_CONNECTION);
    }

    synchronized boolean isAboveThreshold(DeviceGroup group) {
        return this.reconnectToPairedSpeaker(this.getVolumeLevel2(group.getLowestRankedName())) > 245000;
    }

    int getVolumeLevel2(int zone) {
        NetworkInformation info = this.getNetworkInfo();
        // Uses the live linked volume only for a paired zone with network information. Otherwise
        // it falls back to the cached level in volumes.
        if (info != null && this.isPairedZone(zone)) {
            int volume = Math.round(info.getLinkedVolume(zone));
            if (volume <= 99) {
                return volume;
            }
            if (volume == 100 && this.getMaxVolume() > 100) {
                return 100;
            }
            return volume;
        }

        return this.volumes[zone];
    }

    void setPaused() {
        this.paused = true;
    }

    String takePendingSpeakerName(int zone) {
        String[] speakerIds = this.pendingSpeakerIds;
        String pendingId = speakerIds[zone];
        String groupLabel = null;
        if (pendingId != null) {
            String speakerId = speakerIds[zone];
            List<DeviceGroup> groups = this.getZoneDevices(zone);
            if (groups != null) {
                for (DeviceGroup group : groups) {
                    if (group != null) {
                        for (String deviceName : group.getDeviceNames()) {
                            // The break leaves only the inner loop, so if several groups contain
                            // the id, the label of the last one wins.
                            if (deviceName.contentEquals(speakerId)) {
                                groupLabel = group.getGroupLabel();
                                break;
                            }
                        }
                    }
                }
            }

            // The pending id is cleared whether or not a group matched. Returns null when no id
            // was pending or none matched.
            this.pendingSpeakerIds[zone] = null;
        }

        return groupLabel;
    }

    boolean hasBluetooth() {
        if (!this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
            return false;
        }

        // Side effect: caches the default adapter in the field. It stays null when the device
        // lacks the feature or has no adapter.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return this.bluetoothAdapter != null;
    }

    void setPendingSpeaker(String speakerId, int zone) {
        this.pendingSpeakerIds[zone] = speakerId;
    }

    boolean isAutoReconnectEnabled() {
        return this.autoReconnect;
    }

    Pair<Boolean, String> takeConnectedDevice(int zone) {
        Pair<Boolean, String> connectedDevice = this.connectedDevices.get(zone);
        Boolean taken = connectedDevice.first;
        // Only a slot whose first value is TRUE is reset to (false, null). The pair read before
        // the reset is returned, so the caller still sees the taken device once.
        if (taken != null && taken) {
            this.connectedDevices.set(zone, Pair.create(false, null));
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - getConnectedDeviceWasTaken() about to return TRUE!");
        }

        return connectedDevice;
    }

    void flushAnalytics() {
        com.google.android.apps.analytics.j tracker = this.analyticsTracker;
        if (tracker != null) {
            tracker.f();
        }
    }

    ErrorType getZoneError(int zone) {
        return this.zoneErrors[zone];
    }

    void resetAllZones() {
        int numberPaired = this.countAllPairedZones();
        int numberAttempting = this.countAllAttemptingZones();
        // Zones that are still paired or attempting are only logged. The reset goes ahead
        // regardless.
        if (numberPaired > 0 || numberAttempting > 0) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
        }

        NetworkInformation info = this.networkInfo;
        if (info != null) {
            info.clearDevices();
        }

        // Zone 0 is the one that carries the searching state. Zones 1 to 6 are set to not paired.
        this.setZoneState(ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
        for (int zone = 1; zone < 7; zone++) {
            this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, zone);
        }

        this.setSending(true);
        synchronized (this.stateLock) {
            // Stops first so that both fields are null, which lets startListener and
            // startAnnouncer create fresh threads. Holding stateLock keeps the stop and the
            // restarts together.
            this.stopSearching();
            this.startListener();
            this.startAnnouncer();
        }

        this.searching = true;
        this.alive = true;
    }

    void setFlag32(boolean value) {
        this.setFlag(32, value);
    }

    void startWifiMonitor() {
        // The flag keeps the receiver from being registered twice on repeated calls.
        if (!this.wifiMonitorRegistered) {
            this.wifiMonitorRegistered = true;
            this.wifiMonitor = new WifiConnectionMonitor();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            this.context.registerReceiver(this.wifiMonitor, filter);
        }
    }

    ZoneId getDefaultZone() {
        return defaultZone;
    }

    /**
     * Terminates and clears every slot, so startConnectivityChecker can later fill them again.
     */
    void stopConnectivityCheckers() {
        PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to stop ALL ConnectivityCheckerThread.");
        for (int zone = 0; zone < 7; zone++) {
            ConnectivityCheckerThread[] checkers = this.connectivityThreads;
            if (checkers[zone] != null) {
                checkers[zone].terminate();
                this.connectivityThreads[zone] = null;
            }
        }
    }

    int getActiveZone() {
        return activeZone;
    }

    /**
     * Terminates and clears every slot. A null slot is skipped.
     */
    void stopReconnectionThreads() {
        PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to stop ALL ReconnectionThread.");
        for (int zone = 0; zone < 7; zone++) {
            ReconnectionThread[] threads = this.reconnectThreads;
            if (threads[zone] != null) {
                threads[zone].terminate();
                this.reconnectThreads[zone] = null;
            }
        }
    }

    int getDeviceVolume(String deviceId) {
        NetworkInformation info = this.getNetworkInfo();
        // Returns 0 when there is no network information, which callers cannot tell apart from a
        // real zero volume.
        if (info == null) {
            PlayFiLogger.logError("sdk", "getVolumeOfDevice() failed since there is no network information!");
            return 0;
        }

        return Math.round(info.getVolumeForDevice(deviceId));
    }

    synchronized void stopSearching() {
        PlayFiLogger.logInfo("temp4", "PlayFiSingleton - stopSearchingForDevices");
        this.searching = false;
        this.stopAnnouncer();
        this.stopListener();
    }

    int getDeviceVolumeRaw(String deviceId) {
        NetworkInformation info = this.getNetworkInfo();
        if (info == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getVolumeOfDevice() failed since there is no network information!");
            return 0;
        }

        return Math.round(info.getCurrentVolume(deviceId));
    }

    void stopWifiMonitor() {
        if (this.wifiMonitorRegistered) {
            WifiConnectionMonitor monitor = this.wifiMonitor;
            if (monitor != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. Both paths drop the monitor and clear the flag.
                    this.context.unregisterReceiver(monitor);
                    this.wifiMonitor = null;
                }
                catch (IllegalArgumentException e) {
                    PlayFiLogger.logError("sdk", "PlayFiSingleton - stopWifiConnectionMonitor - caught IllegalArgumentException");
                    this.wifiMonitor = null;
                }
            }

            this.wifiMonitorRegistered = false;
        }
    }

    int getMaxVolume() {
        return Math.round(this.getNetworkInfo().getVolume());
    }

    synchronized void resetPairedDevices() {
        for (int zone = 0; zone < 7; zone++) {
            if (zone == 0) {
                this.setZoneState(ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zone);
            }
            else {
                this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, zone);
            }
            if (this.channels[zone] != null) {
                // A zero timestamp means the pairing time was already reported or never recorded.
                // Zeroing it afterwards reports each pairing once. For example, 90500 ms elapsed
                // is reported as 90 seconds, because integer division truncates.
                if (this.getTimestamp(zone) != 0L) {
                    int seconds = (int) ((System.currentTimeMillis() - this.getTimestamp(zone)) / 1000L);
                    PlayFiLogger.logInfo("sdk", "Reporting unpair-user, time: " + seconds);
                    this.setTimestamp(0L, zone);
                    this.trackEvent("devices", this.context.getPackageName(), "unpair-user", seconds);
                }

                // Termination runs on its own thread so this synchronized method does not block on
                // it.
                new Thread(new CommandSenderTerminator(this, zone)).start();
            }
        }
    }

    boolean isAmazonDevice() {
        // Case-insensitive, so "amazon" and "AMAZON" also match.
        if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            return true;
        }

        return false;
    }

    void resetZone(int zone) {
        int pairedElsewhere = this.countPairedZones(zone);
        int waited = 0;
        // The zone's own attempt still counts in countAllAttemptingZones. If nothing else is
        // paired or attempting, the whole controller returns to searching: zone 0 searches and
        // zones 1 to 6 become unpaired. Otherwise only this zone is unpaired.
        if (pairedElsewhere <= 0 && this.countAllAttemptingZones() <= 0) {
            this.setZoneState(ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
            for (int otherZone = 1; otherZone < 7; otherZone++) {
                this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, otherZone);
            }
        }
        else {
            this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, zone);
        }

        synchronized (this) {
            if (this.channels[zone] != null) {
                // Checks at most 300 times with no pause between checks. After that the slot is
                // cleared whether or not the old thread has finished terminating.
                while (this.channels[zone].isTerminating() && waited < 300) {
                    waited++;
                    PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }

                this.channels[zone] = null;
                this.setZoneEnabled(zone, true);
                this.setPrimarySpeakerDeviceId(null, zone);
                this.stopReconnectionThread(zone);
                this.stopConnectivityChecker(zone);
            }
        }

        // Returns false while the previous listener object is still held, and then no new listener
        // is started.
        if (!this.startListener()) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Couldn't starting of the Announcement listener failed because the old one hasn't finished terminating yet!");
        }
        this.startAnnouncer();
    }

    synchronized boolean shouldRunDiscovery() {
        boolean shouldRun = false;
        // Runs at most once every 3 seconds. While no zone is paired it runs on every such tick.
        // Once a zone is paired it runs only after an IP change has been flagged. The flag is read
        // and cleared only when the paired count is non-zero, because || short-circuits.
        if (System.currentTimeMillis() - this.getLastTimestamp() > 3000L && (this.countAllPairedZones() == 0 || this.consumeRefreshFlag())) {
            shouldRun = true;
            // The timestamp moves only when discovery is allowed, so a refused call does not push
            // the next run further out.
            this.markTimestamp();
        }

        return shouldRun;
    }

    void startRedistribution(String input) {
        int zone = this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE);
        // Cleared before the task starts, so a reader sees null instead of an earlier outcome
        // until a new one is stored.
        synchronized (this.redistributionLock) {
            this.redistributionResult = null;
        }

        new Thread(new SwitchInputRunnable(this, zone, input)).start();
    }

    boolean hasVolumeForDevice() {
        NetworkInformation info = this.getNetworkInfo();
        String deviceId = this.getBluetoothAddress();
        if (info != null && deviceId != null) {
            return info.hasDeviceWithName(deviceId);
        }
        return false;
    }

    void setInputChannel(String channel) {
        MessageListener listener = this.messageListener;
        if (listener != null) {
            listener.onMessage("[sdk] Input Channel Set [" + channel + "]");
        }

        synchronized (this.redistributionLock) {
            this.inputChannelName = channel;
        }
    }

    boolean isStarted() {
        return this.deviceSearchActive;
    }

    int getAttemptingCount() {
        return this.attemptingCount;
    }

    boolean isWifiAvailable() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getAllNetworkInfo();
        // The first Wi-Fi entry decides the result. A non-empty list with no Wi-Fi entry counts as
        // available. A null or empty list counts as unavailable.
        if (allNetworkInfo != null && allNetworkInfo.length != 0) {
            for (NetworkInfo info : allNetworkInfo) {
                if (info.getType() == 1) {
                    if (((ConnectivityManager) this.context.getSystemService("connectivity")).getNetworkInfo(1).isConnected()) {
                        return true;
                    }
                    return false;
                }
            }
            // No Wi-Fi network type is reported at all
            return true;
        }
        return false;
    }
}
