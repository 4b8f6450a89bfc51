/*
 * Holds the controller's shared state for seven zones and drives speaker discovery, pairing,
 * per-zone supervision, volume, session and service group bookkeeping. Per-zone arrays indexed 0
 * to 6 keep each zone's state, volume, command thread, port and last event. Most per-device calls
 * resolve a speaker id to an IP address through the network snapshot installed by setNetworkInfo,
 * then either call SSLSocketJNI directly or start a task on a new thread. Discovery runs an
 * announcement broadcaster and listener thread that pairing stops and zone resets restart.
 * updateSessions and updateStandaloneSpeakers diff each round against stored maps, and
 * handler-posted tasks report the differences to listeners; the instance monitor and several named
 * locks split the shared state.
 */
package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.core.util.Pair;
import com.solrovia.playfi.sdk.controller.ControllerConstants.ControllerState;
import com.solrovia.playfi.sdk.controller.DeviceGroup.GroupException;
import com.solrovia.playfi.sdk.controller.DeviceGroup.GroupType;
import com.solrovia.playfi.sdk.controller.DeviceGroup.VolumeControlType;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class PlayFiSingleton extends MultiChannelController {

    /**
     * The holder class is initialized only on the first getInstance call, so the single instance
     * is built lazily, and the JVM's class initialization makes that construction thread-safe
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final PlayFiSingleton instance = new PlayFiSingleton();
    }

    private static boolean firstLaunch = true;
    private AnnouncementBroadcaster announcer;
    private AnnouncementListenerThread announcerListener;
    private int volumeStep;
    private MessageListener messageListener;
    /**
     * Zone index stored by setActiveZone; it starts at -1, and stopListener puts it back to -1
     * each time the announcement listener is stopped.
     */
    private int activeZone;
    /**
     * Cleared by markTimestamp(int) whenever a zone is marked alive; isSyncPending reports it.
     */
    boolean stale;
    /**
     * Wall-clock time of the last service group add, remove, edit or rename; updateServiceGroups
     * declines to rebuild until more than 10 seconds have passed since it.
     */
    private long lastRequestTime;
    private boolean deviceSearchActive;
    private boolean autoPlay;
    private boolean streamingEnabled;
    private String groupName;
    private boolean ready;
    private boolean dbSourceReady;
    private boolean standby;
    private String dbSource;
    private BluetoothAdapter bluetoothAdapter;
    private boolean searching;
    /**
     * trackEvent and flushAnalytics do nothing while this is null.
     */
    private com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
    /**
     * Set by resetAllZones after the discovery threads are restarted and cleared by
     * releaseDiscovery; isAlive reports it.
     */
    private boolean alive;
    /**
     * The current network snapshot, replaced only through setNetworkInfo; most per-device queries
     * log an error and return a default such as 0, null, "" or false while it is null.
     */
    private NetworkInformation networkInfo;
    /**
     * The snapshot that the last setNetworkInfo call replaced, returned by getCachedNetworkInfo.
     */
    private NetworkInformation pendingNetworkInfo;
    /**
     * Time of the last discovery go-ahead; shouldRunDiscovery lets at most one through every 3
     * seconds.
     */
    private long lastTimestamp;
    private WifiConnectionMonitor wifiMonitor;
    /**
     * Refresh request set by requestRefresh and read-and-cleared by consumeRefreshFlag, both under
     * the instance monitor.
     */
    private boolean ipChanged;
    private String currentDeviceId;
    /**
     * Receives zone state, volume and group callbacks; the volume step methods also ask it for the
     * current player session when none is passed in.
     */
    private PlayFiDeviceController commandListener;
    private PlaybackListener playbackListener;
    /**
     * Plain counter driven by incrementCount, resetCounter and getRequestCount, without any lock.
     */
    private int retryCount;
    private boolean wasDisconnected;
    /**
     * Set to null by startRedistribution before its task starts, so a reader under
     * redistributionLock sees null until a new result is stored.
     */
    private Boolean redistributionResult;
    /**
     * When true, startCommandThread gives ordinary zones a ReconnectionThread rather than a
     * ConnectivityCheckerThread, and checkKeepAliveLost may unpair a silent zone; startZone can
     * only turn it on.
     */
    private boolean autoReconnect;
    private Boolean groupingResult;
    private boolean initialized;
    /**
     * Per-zone mute flag written by setMuted and read by isMuted.
     */
    private boolean[] muted;
    private boolean paused;
    /**
     * Guarded by presetLock; refreshCachedState clears it to null before starting its task.
     */
    private Boolean cachedResult;
    /**
     * Set by refreshIpAddress after each completed interface scan and read-and-cleared by
     * consumeNetworkChanged.
     */
    private boolean networkChanged;
    private final String instanceId;
    private final String userAgent;
    /**
     * Per model name, the forward volume normalization table from the CSV asset: key is a level
     * from 0 to 100, value the normalized level in that model's row.
     */
    private final HashMap<String, SparseIntArray> groupVolumes;
    /**
     * Per model name, the inverse of groupVolumes built in loadVolumeNormalizationTable: key is a
     * normalized level from 0 to 100, value the level that yields it.
     */
    private final HashMap<String, SparseIntArray> cachedVolumeLevels;
    /**
     * Copy-on-write lists let the notify methods iterate over a snapshot while other threads add
     * or remove listeners.
     */
    private final List<EventListener> eventListeners;
    private final List<StateCallback> stateCallbacks;
    private final List<ServiceTypeCallback> serviceGroupListeners;
    private final List<DeviceListListener> deviceListListeners;
    /**
     * Runnables posted to the handler, keyed by slot so clearSlot can cancel them; the map object
     * also serves as the lock around pendingGroupIds.
     */
    final SparseArray<Runnable> pendingTasks;
    private final List<ZoneStateListener> zoneStateListeners;
    private final Object stateLock;
    /**
     * Number of zones, 7; every per-zone array is this long, while many loops below count to the
     * literal 7, so the two must stay equal.
     */
    private final int maxZones;
    /**
     * Guards redistributionResult, groupingResult, inputChannelName, pendingIds, deviceIds,
     * alexaSoundEnabled and connectedDeviceTaken.
     */
    private final Object redistributionLock;
    /**
     * Device ids added by addRedistributionDevice for the redistribution zone only; pairSpeaker
     * clears it before a line-in pairing there, and getHostList hands out this live list.
     */
    private final List<String> pendingIds;
    /**
     * Device ids added by addRedistributionId for the redistribution zone only; pairSpeaker clears
     * it together with pendingIds, and getExcludedHosts hands out this live list.
     */
    private final List<String> deviceIds;
    /**
     * Guards cachedResult.
     */
    private final Object presetLock;
    /**
     * Guards deviceFlags; removeCachedValue removes entries under it.
     */
    final Object deviceLock;
    final Map<String, Boolean> deviceFlags;
    /**
     * Per zone, device ids added and removed by updateGroupList under groupLock; the constructor
     * creates one list per zone, so lookups for zones 0 to 6 never return null.
     */
    private final SparseArray<List<String>> deviceIdsByZone;
    /**
     * Per zone, device id mapped to "link" or "unlink", written by updateLinkState and emptied by
     * clearSettings.
     */
    private final SparseArray<HashMap<String, String>> deviceAttributes;
    final Object syncLock;
    private String userMode;
    private InetAddress address;
    /**
     * Command thread per zone, null when the zone has none; isChannelPresent, getChannel,
     * pauseZone, updateMetadata and checkKeepAliveLost check for null before use.
     */
    CommandSSLSenderReceiverThread[] channels;
    private ReconnectionThread[] reconnectThreads;
    private ConnectivityCheckerThread[] connectivityThreads;
    /**
     * Written by setSlot with the zone index itself and read back by getPresetId.
     */
    private int[] presetIds;
    /**
     * Per zone, the port stored by setSlot and returned by getZonePort; -1 until setSlot receives
     * a value other than -1.
     */
    private int[] channelMap;
    /**
     * Per zone, the port that setSlot displaced; -1 until then. isRedistributionIndex matches
     * against it as well as pendingGroupIds.
     */
    int[] groupIds;
    /**
     * Per-zone controller state; apart from the constructor it is written only through
     * setZoneState, so the device controller and the event listeners follow every change.
     */
    private ControllerConstants.ControllerState[] zoneStates;
    private String[] aliases;
    private List<Pair<Boolean, String>> connectedDevices;
    private String[] pendingSpeakerIds;
    /**
     * Per zone, the id that isZoneInitialized, isZoneAvailable and getZoneDevice treat as the
     * zone's speaker; setName writes it under groupLock.
     */
    String[] names;
    /**
     * Per zone, the time of the last markTimestamp(int); checkKeepAliveLost measures its age, and
     * the unpair reports use it for elapsed seconds and set it to 0 afterwards, so each unpair is
     * reported once.
     */
    private long[] timestamps;
    /**
     * Per-zone volume as last set or read; 255 means not set and is skipped by the volume step
     * methods, setGlobalVolumeLevel2's counts and applyPairingValues.
     */
    int[] volumes;
    /**
     * The value restoreAverageVolume copies back into volumes; it starts at 255.
     */
    private int[] previousVolumes;
    /**
     * Mark set by markMuted and read-and-cleared by hasPowerTransition.
     */
    private boolean[] mutedZones;
    /**
     * Per-zone reconnecting flag; setReconnecting raises RECONNECT_STARTED only when it goes from
     * false to true.
     */
    private boolean[] reconnecting;
    /**
     * Set by markZoneLost and read-and-cleared by consumeAnnouncePending.
     */
    private boolean[] announcePending;
    private long[] startTimes;
    private boolean[] zoneMuted;
    /**
     * Per-zone enabled flag from setZoneEnabled; checkKeepAliveLost flags reconnection only for a
     * zone that is still enabled.
     */
    private boolean[] zoneActive;
    private String[] channelNames;
    /**
     * Per-zone error, NO_ERROR until setZoneError, setSource or notifyNoInternet stores another;
     * resetZoneError and onPairingGranted put NO_ERROR back.
     */
    private ErrorType[] zoneErrors;
    /**
     * One lock object per zone, guarding that zone's entry of pendingPairs.
     */
    private Object[] zoneLocks;
    /**
     * Input channel name stored by setInputChannel and returned by getSessionKey, both under
     * redistributionLock.
     */
    private String inputChannelName;
    private int connectionCount;
    private List<Object> pendingObjects;
    /**
     * QoS setting loaded from and saved to shared preferences; isBusy returns it, and nearly every
     * socket negotiation receives it as an argument.
     */
    private boolean busy;
    /**
     * 224 while busy is true and 0 otherwise, kept in step by initialize and setQosEnabled;
     * getTrafficClass returns it.
     */
    private int pendingActionCount;
    /**
     * Service accounts rebuilt by updateServiceGroups and changed in place by the add, remove,
     * edit and rename service group methods.
     */
    private final List<ServiceAccount> serviceAccounts;
    private int maxSpeakers;
    private int pairedCount;
    private int attemptingCount;
    /**
     * Keeps startWifiMonitor from registering the receiver twice; stopWifiMonitor clears it.
     */
    private boolean wifiMonitorRegistered;
    private static boolean defaultFlag = true;
    /**
     * Guards names and deviceIdsByZone.
     */
    final Object groupLock;
    /**
     * Sessions by key from the last updateSessions round, replaced wholesale there; every access
     * takes the map's own lock.
     */
    private final TreeMap<String, PlayFiSession> deviceStates;
    /**
     * Pending watchers by device name: a handler plus the header values it waits for, checked by
     * notifyZoneSettingChanges on each unchanged speaker.
     */
    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;
    /**
     * Pending watchers by device id: a DeviceListener plus option values, checked by
     * notifyChangedDevices through findGroupId.
     */
    private final TreeMap<String, DeviceEntry> entriesById;
    /**
     * Per zone, the last volume other than 255 given to setGlobalVolumeLevel2; starts at 255.
     */
    private int[] counts;
    private String inputChannel;
    /**
     * The session updateSessions built last from groups no other session claimed; it keeps its old
     * value when a round leaves no unclaimed group.
     */
    private PlayFiSession externalSession;
    /**
     * Standalone speakers by group id from the last updateStandaloneSpeakers, replaced wholesale
     * under the map's lock.
     */
    private final TreeMap<String, SpeakerSetupConfig> deviceMap;
    /**
     * Receives announce inconsistency reports from updateSessions and the failures and results
     * passed through handleCommand.
     */
    private ResponseCallback errorReporter;
    /**
     * Set by updateIpAddress once the address lookup finished without an UnknownHostException;
     * isSessionActive reports it.
     */
    private boolean active;
    /**
     * Per zone, the most recent event stored by setZoneEvent, cleared by clearZoneState and
     * pairSpeaker, and read by getState, each under that zone's lock.
     */
    private ControllerEvent[] pendingPairs;
    /**
     * Whether volumes are adjusted on connection, loaded from and saved to shared preferences;
     * isReady and getPairingOption both return it.
     */
    private boolean adjustVolumeOnConnect;
    private boolean enabledFlag;
    private Boolean connectedDeviceTaken;
    private Boolean alexaSoundEnabled;
    /**
     * True only while setNetworkInfo swaps snapshots; setPrimarySpeakerDeviceId waits for it to
     * become false.
     */
    private boolean autoConnect;
    /**
     * Per zone, a second port value matched by isRedistributionIndex, which reads it under
     * pendingTasks; -1 until set.
     */
    int[] pendingGroupIds;
    /**
     * Written by setSending; resetAllZones and pairSpeaker set it to true.
     */
    private boolean dirty;
    private boolean groupNameApplied;
    private static boolean isTestingStreamPlayListAvailable = true;
    private boolean redistributionActive;
    private boolean paused2;
    private static boolean enabled = true;
    private String bluetoothAddress;
    private Boolean cachedSupport;
    private Boolean cachedState;
    private boolean claimed;
    private int pendingUnpairCount;
	
	private boolean analyticsFlag;
	
	private boolean reconnect;
	
	/**
	 * Whether the wifi connection was lost.
	 */
	private boolean wifiLost;
	
	/**
	 * Per zone, whether the speaker was lost while streaming.
	 */
	private boolean[] speakerLost;
    // Inconsistencies are reported to the error reporter only until the first report has been sent
    private static boolean reportAnnounceErrors = true;
    /**
     * Per zone, the flag setPairingHasFailed stores.
     */
    private boolean[] flags;
    /**
     * Per zone, the primary speaker's address as given to setAddressOfPrimarySpeaker.
     */
    private String[] addresses;
    private static final String TAG = "sdk";
    private static boolean firstInit = true;
    private boolean wifiConnected;
    private boolean released;
    private boolean connected;
    private boolean[] pendingFlags;

    /**
     * Zones are numbered 0 to 6. Zone 0 starts out searching and the others unpaired; every
     * volume starts at 255, the value that means "not set".
     */
    private PlayFiSingleton() {
        // Seven zones: getZoneNumber maps 0 to 3 to the ordinary zones and 4, 5 and 6 to the
        // redistribution, rear channel and remote control zones.
        maxZones = 7;
        // Random id made once per process, returned by getDeviceSerial.
        instanceId = java.util.UUID.randomUUID().toString();
        // "manufacturer model" text from the platform's Build fields, returned by getSerialNumber.
        userAgent = Build.MANUFACTURER + " " + Build.MODEL;
        groupVolumes = new HashMap<>();
        cachedVolumeLevels = new HashMap<>();
        eventListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        stateCallbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
        serviceGroupListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        sessionListeners = new ArrayList<>();
        pendingCallbacks = new TreeMap<>();
        deviceListListeners = new ArrayList<>();
        pendingTasks = new SparseArray<>();
        zoneStateListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        stateLock = new Object();
        redistributionLock = new Object();
        presetLock = new Object();
        deviceLock = new Object();
        syncLock = new Object();
        groupLock = new Object();
        pendingIds = new ArrayList<>();
        deviceIds = new ArrayList<>();
        deviceFlags = new HashMap<>();
        deviceIdsByZone = new SparseArray<>();
        deviceAttributes = new SparseArray<>();
        serviceAccounts = new ArrayList<>();
        deviceStates = new TreeMap<>();
        deviceInfoByName = new TreeMap<>();
        entriesById = new TreeMap<>();
        deviceMap = new TreeMap<>();
        groupController = new DeviceGroupManager();
        defaultZone = ZoneId.ZONE_0;
        activeZone = -1;
        channels = new CommandSSLSenderReceiverThread[maxZones];
        reconnectThreads = new ReconnectionThread[maxZones];
        connectivityThreads = new ConnectivityCheckerThread[maxZones];
        presetIds = new int[maxZones];
        channelMap = new int[maxZones];
        groupIds = new int[maxZones];
        pendingGroupIds = new int[maxZones];
        zoneStates = new ControllerConstants.ControllerState[maxZones];
        aliases = new String[maxZones];
        connectedDevices = new ArrayList<>();
        pendingSpeakerIds = new String[maxZones];
        names = new String[maxZones];
        timestamps = new long[maxZones];
        startTimes = new long[maxZones];
        volumes = new int[maxZones];
        previousVolumes = new int[maxZones];
        counts = new int[maxZones];
        muted = new boolean[maxZones];
        mutedZones = new boolean[maxZones];
        zoneMuted = new boolean[maxZones];
        zoneActive = new boolean[maxZones];
        reconnecting = new boolean[maxZones];
        announcePending = new boolean[maxZones];
        speakerLost = new boolean[maxZones];
        flags = new boolean[maxZones];
        pendingFlags = new boolean[maxZones];
        addresses = new String[maxZones];
        channelNames = new String[maxZones];
        zoneErrors = new ErrorType[maxZones];
        pendingPairs = new ControllerEvent[maxZones];
        zoneLocks = new Object[maxZones];
        zoneDeviceFlags = new ArrayList<>();
        for (int zone = 0; zone < maxZones; zone++) {
            // -1 marks no port and no previous port yet; setSlot and isRedistributionIndex rely on
            // that value.
            channelMap[zone] = -1;
            groupIds[zone] = -1;
            pendingGroupIds[zone] = -1;
            zoneStates[zone] = zone == 0 ? ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE : ControllerConstants.ControllerState.ZONE_NOT_PAIRED;
            // One pair per zone, so takeConnectedDevice can read and replace index zone directly.
            connectedDevices.add(Pair.create(false, (String) null));
            volumes[zone] = 255;
            previousVolumes[zone] = 255;
            // counts shares the 255 not-set marker with volumes until setGlobalVolumeLevel2 stores
            // a real value.
            counts[zone] = 255;
            zoneErrors[zone] = ErrorType.NO_ERROR;
            // Per-zone monitor; pendingPairs entries are read and written only while holding it.
            zoneLocks[zone] = new Object();
            zoneDeviceFlags.add(new HashMap<String, Boolean>());
            // Creating the per-zone collections here lets later code call get(zone) on them
            // without null checks.
            deviceIdsByZone.put(zone, new ArrayList<String>());
            deviceAttributes.put(zone, new HashMap<String, String>());
        }
    }

    /**
     * Read-and-clear under the monitor: each requestRefresh yields one true, so two callers cannot
     * both act on the same request.
     */
    private synchronized boolean consumeRefreshFlag() {
        if (ipChanged) {
            ipChanged = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized like markTimestamp, so shouldRunDiscovery reads a value written by another
     * thread.
     */
    private synchronized long getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * True when more than 10 000 ms have passed since markRequestTime; lastRequestTime starts at
     * 0, so it stays true until the first service group request.
     */
    private boolean hasIntervalElapsed() {
        return System.currentTimeMillis() - lastRequestTime > 10000L;
    }

    /**
     * Bit 16, set by setAutoPowerOn; notifyZoneEvent passes VOLUME_REQUEST_SENT events on only
     * while it is set.
     */
    private boolean hasFlag16() {
        return hasFlag(16);
    }

    /**
     * Bit 8, set by setAutoStandby; getLocalVolume and getRemoteVolume consult the normalization
     * tables only while it is set.
     */
    private boolean hasFlag8() {
        return hasFlag(8);
    }

    final synchronized void markTimestamp() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Second address lookup used by getLocalAddress when WifiInfo gave none: it walks every
     * network interface instead.
     */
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
                    // Each non-loopback address is taken only while the active network is Wi-Fi
                    // with background data allowed; later accepted addresses overwrite earlier
                    // ones, so the last one found wins.
                    if (!inetAddress.isLoopbackAddress()) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && connectivityManager.getBackgroundDataSetting() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            address = inetAddress;
                            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - setIpAddressOfThisDeviceTheOldWay() (because the normal was resulted in it being null... setting the IP address of this device; it's: " + inetAddress.getHostAddress());
                            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
                            // Each accepted address also recomputes the broadcast address from
                            // DHCP data, as long as a Wi-Fi manager exists.
                            if (getWifiManager() != null) {
                                updateBroadcastAddress();
                            }
                        }
                    }
                }
            }
            // Set even when no address was accepted; a SocketException skips it, so
            // consumeNetworkChanged stays false after a failed scan.
            networkChanged = true;
        } catch (SocketException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Socket exception when trying to enumerate the network interfaces to determine the IP address", e);
        }
    }

    /**
     * Returns false and starts nothing while a broadcaster is still referenced, which is why the
     * stop methods null the field before any restart; priority 3 is below Thread.NORM_PRIORITY,
     * which is 5.
     */
    private synchronized boolean startAnnouncer() {
        if (this.announcer == null) {
            this.announcer = new AnnouncementBroadcaster();
            Thread thread = new Thread(this.announcer, "AnnounceBroadcaster");
            thread.setPriority(3);
            thread.start();
            return true;
        }

        return false;
    }

    /**
     * Same pattern for the listener: a new thread starts only after stopListener has dropped the
     * old reference.
     */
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

    /**
     * Requests termination and drops the reference at once; the thread is not joined, so it may
     * still be finishing when startAnnouncer creates its successor.
     */
    private synchronized void stopAnnouncer() {
        if (this.announcer != null) {
            this.announcer.terminate11();
            PlayFiLogger.logWarning("temp", "1waiting for AnnouncementBroadcasterThread to finish terminating...");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - 1waiting for AnnouncementBroadcasterThread to finish terminating...");
            this.announcer = null;
        }
    }

    /**
     * Resets the active zone to -1 before stopping the listener; like stopAnnouncer it drops the
     * reference without joining.
     */
    private synchronized void stopListener() {
        this.setActiveZone(-1);
        if (this.announcerListener != null) {
            this.announcerListener.terminate12();
            PlayFiLogger.logWarning("temp", "waiting for AnnouncementListenerThread to finish terminating...");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for AnnouncementListenerThread to finish terminating...");
            this.announcerListener = null;
        }
    }

    private void markRequestTime() {
        this.lastRequestTime = System.currentTimeMillis();
    }

    /**
     * getSearchResults with the zone as its capability argument, default order and primaries
     * first; null when no devices are known.
     */
    final List<DeviceGroup> getZoneDevices(int zone) {
        return this.getSearchResults(zone, SortOrder.DEFAULT, true);
    }

    /**
     * VolumeChangeTask2 runs on its own thread, so the synchronized caller does not wait for the
     * network send.
     */
    private synchronized void startVolumeRestore(int zone) {
        new Thread(new VolumeChangeTask2(this, zone)).start();
    }

    /**
     * Creates and starts the zone's command thread at priority 7, above normal, and then its
     * supervision thread.
     */
    private synchronized void startCommandThread(int zone) {
        // Redistribution, rear channel and remote control zones run without the device controller
        PlayFiDeviceController controller = zone == this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) ? null : (zone == this.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE) ? null : (zone == this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE) ? null : this.commandListener));
        this.channels[zone] = new CommandSSLSenderReceiverThread(controller, zone);
        Thread thread = new Thread(this.channels[zone]);
        thread.setPriority(7);
        thread.start();
        // Zones 0 to 3 get a ReconnectionThread when auto reconnect is on; otherwise zones 0 to 5
        // get a ConnectivityCheckerThread, so zones 4 and 5 always get a checker and the remote
        // control zone 6 gets neither.
        if (this.autoReconnect && zone != this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) && zone != this.getZoneNumber(ZoneId.REAR_CHANNEL_ZONE) && zone != this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {
            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ReconnectionThread. Zone: " + zone);
            this.startReconnectionThread(zone);
        }
        else if (zone != this.getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {
            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
            this.startConnectivityChecker(zone);
        }
    }

    /**
     * Returns the same object on every call; see InstanceHolder.
     */
    static PlayFiSingleton getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Counts paired zones other than excludedZone; -1 excludes none. With zones 0 and 2 paired,
     * countPairedZones(2) gives 1 and countPairedZones(-1) gives 2.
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

    /**
     * Network type 1 is ConnectivityManager.TYPE_WIFI; the result also needs the Wi-Fi radio
     * enabled, and is false before a context exists.
     */
    boolean isWifiConnected() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        boolean connected = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1).isConnected();
        return this.isWifiEnabled() && connected;
    }

    /**
     * Same count as countPairedZones, for zones in ATTEMPTING_TO_PAIR_STATE.
     */
    int countAttemptingZones(int excludedZone) {
        int count = 0;
        for (int zone = 0; zone < 7; zone++) {
            if ((excludedZone == -1 || excludedZone != zone) && this.isAttemptingPair(zone)) {
                count++;
            }
        }
        return count;
    }

    /**
     * State 3 is WifiManager.WIFI_STATE_ENABLED; the Wi-Fi manager must already be set.
     */
    boolean isWifiEnabled() {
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
     * Read-and-clear of the mark markZoneLost sets: the first caller after a loss gets true, later
     * callers false.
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

    void setZoneError(int zone, ErrorType error) {
        this.zoneErrors[zone] = error;
    }

    /**
     * Read under redistributionLock; null after startRedistribution until a new result is stored.
     */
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

    /**
     * ResumeAudioTask runs on a thread of its own; the caller does not wait for it.
     */
    void startZoneTask(int zone) {
        new Thread(new ResumeAudioTask(this, zone)).start();
    }

    boolean isStreamingEnabled() {
        return this.streamingEnabled;
    }

    /**
     * A single filter that caps input at 20 characters; createInputFilters2 adds the name
     * character filter on top.
     */
    InputFilter[] createInputFilters() {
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

    /**
     * volumes gets previousVolumes back in both branches; only with network information and a
     * paired zone are the device volumes also reset and VolumeChangeTask2 started to send them.
     */
    void restoreAverageVolume(int zone) {
        NetworkInformation info = this.getNetworkInfo();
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

    /**
     * Returns the adjust-volume-on-connection setting; remoteLinkDevice uses its negation together
     * with isStale to pick the volume it sends.
     */
    boolean isReady() {
        return this.adjustVolumeOnConnect;
    }

    /**
     * Bit 4, set by setDebug; isRedistributionEnabled reports it.
     */
    boolean hasFlag4() {
        return this.hasFlag(4);
    }

    /**
     * Bit 1, set by setVolumeLock; while it is set, updateSessions recognises wifi senders and
     * lets wifi receivers act as primaries.
     */
    boolean hasFlag1() {
        return this.hasFlag(1);
    }

    /**
     * Stops any checker already stored for the zone before creating a new one, so at most one runs
     * per zone.
     */
    void startConnectivityChecker(int zone) {
        this.stopConnectivityChecker(zone);
        PlayFiLogger.logDebug("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
        this.connectivityThreads[zone] = new ConnectivityCheckerThread(zone);
        this.connectivityThreads[zone].start();
    }

    /**
     * Bit 2, set by setLoudness; updateStandaloneSpeakers returns at once while it is clear, and
     * isRearChannelEnabled reports it.
     */
    boolean hasFlag2() {
        return this.hasFlag(2);
    }

    /**
     * Bit 64, set by setSleepModeEnabled.
     */
    boolean hasFlag64() {
        return this.hasFlag(64);
    }

    /**
     * Bit 32, set by setFlag32; handleEmptyNetwork recomputes sessions only while it is set.
     */
    boolean hasFlag32() {
        return this.hasFlag(32);
    }

    boolean isAttemptingPair(int zone) {
        return ControllerConstants.ControllerState.ATTEMPTING_TO_PAIR_STATE == this.zoneStates[zone];
    }

    /**
     * Paired means any of the three paired states: not streaming, currently streaming or paused.
     */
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
     * Read-and-clear of the flag refreshIpAddress sets after a scan.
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
            PlayFiLogger.logError("sdk", "PlayFiSingleton - in getBroadcastAddress2() -> mWifiManager was null! You should never see this error!");
            return;
        }
        DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
        // DhcpInfo ints keep the first address byte in the low bits. Netmask bytes 255, 255, 255,
        // 0 give the int 0x00FFFFFF and ~netmask 0xFF000000, so the result keeps the first three
        // address bytes and sets the last to 255.
        int networkAddress = (dhcpInfo.ipAddress & dhcpInfo.netmask) | (~dhcpInfo.netmask);
        byte[] addressBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i takes bits 8i to 8i+7, low byte first, which puts the bytes back in network
            // order for getByAddress.
            addressBytes[i] = (byte) ((networkAddress >> (8 * i)) & 0xFF);
        }
        try {
            broadcastAddress = InetAddress.getByAddress(addressBytes);
        } catch (IOException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Couldn't get the broadcast address!! Error = " + e);
        }
    }

    /**
     * The zone index comes from PlayFiController's mapping of the default zone; only the error is
     * recorded, no listener is notified.
     */
    void notifyNoInternet() {
        this.setZoneError(PlayFiController.getInstance().getZoneIndex(this.defaultZone), ErrorType.NO_INTERNET_CONNECTION);
    }

    /**
     * Compares the digits of the group's lowest ranked name as one number: "2.45.001" becomes
     * 245001, which is above 245000. No digits, or more digits than an int holds, give -1 from
     * convertStringToInt, so the result is false.
     */
    synchronized boolean isAboveThreshold(DeviceGroup group) {
        return this.convertStringToInt(this.extractDigits(group.getLowestRankedName())) > 245000;
    }

    /**
     * Rounded linked volume when network information exists and the zone is paired, and each
     * branch below returns that same value; otherwise the stored zone volume, which may be 255.
     */
    int getVolumeLevel2(int zone) {
        NetworkInformation info = this.getNetworkInfo();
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

    /**
     * Label of a group containing the zone's pending speaker id. The break leaves only the inner
     * loop, so a later matching group overwrites the label. The pending id is cleared whether or
     * not a match was found, so a second call returns null.
     */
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
                            if (deviceName.contentEquals(speakerId)) {
                                groupLabel = group.getGroupLabel();
                                break;
                            }
                        }
                    }
                }
            }

            this.pendingSpeakerIds[zone] = null;
        }

        return groupLabel;
    }

    /**
     * Caches the default adapter that getBluetoothAddress and isBluetoothCheckDisabled read; false
     * without the bluetooth system feature or without an adapter.
     */
    boolean hasBluetooth() {
        if (!this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
            return false;
        }

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return this.bluetoothAdapter != null;
    }

    void setPendingSpeaker(String speakerId, int zone) {
        this.pendingSpeakerIds[zone] = speakerId;
    }

    boolean isAutoReconnectEnabled() {
        return this.autoReconnect;
    }

    /**
     * Returns the stored pair unchanged; when its flag is true the slot is reset to (false, null),
     * so only the first caller after the flag was set sees true.
     */
    Pair<Boolean, String> takeConnectedDevice(int zone) {
        Pair<Boolean, String> connectedDevice = this.connectedDevices.get(zone);
        Boolean taken = connectedDevice.first;
        if (taken != null && taken) {
            this.connectedDevices.set(zone, Pair.create(false, null));
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - getConnectedDeviceWasTaken() about to return TRUE!");
        }

        return connectedDevice;
    }

    /**
     * Ends the tracker session when a tracker exists.
     */
    void flushAnalytics() {
        com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = this.analyticsTracker;
        if (tracker != null) {
            tracker.stopSession();
        }
    }

    ErrorType getZoneError(int zone) {
        return this.zoneErrors[zone];
    }

    /**
     * Returns every zone to its initial state and restarts discovery; zones still paired or
     * attempting are only logged at all four levels, not unpaired here.
     */
    void resetAllZones() {
        int numberPaired = this.countAllPairedZones();
        int numberAttempting = this.countAllAttemptingZones();
        if (numberPaired > 0 || numberAttempting > 0) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logWarning("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logInfo("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
            PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting + ", should have been unpaired first!!!");
        }

        // Known devices are cleared before the states change, so restarted discovery starts from
        // an empty list.
        NetworkInformation info = this.networkInfo;
        if (info != null) {
            info.clearDevices();
        }

        // Zone 0 searches and zones 1 to 6 become not paired, matching the constructor's initial
        // states; each setZoneState call also notifies the controller and listeners.
        this.setZoneState(ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
        for (int zone = 1; zone < 7; zone++) {
            this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, zone);
        }

        this.setSending(true);
        synchronized (this) {
            // Stops first so that both fields are null, which lets startListener and
            // startAnnouncer create fresh threads. Holding the singleton's lock (which those
            // three methods take, as TerminateSenderRunnable does before it gets here) keeps the
            // stop and the restarts together.
            this.stopSearching();
            this.startListener();
            this.startAnnouncer();
        }

        // Flags are set only after both discovery threads have been started.
        this.searching = true;
        this.alive = true;
    }

    void setFlag32(boolean value) {
        this.setFlagBit(32, value);
    }

    /**
     * Registers a receiver for connectivity changes and supplicant state changes; it needs the
     * context set by initialize, and the flag stops a second call from registering another
     * receiver.
     */
    void startWifiMonitor() {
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
     * Terminates and forgets every zone's checker; the null slot lets startConnectivityChecker
     * create a fresh one later.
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
     * Terminates and forgets every zone's reconnection thread, like stopConnectivityCheckers.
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

    /**
     * NetworkInformation.getVolumeForDevice rounded to an int; 0 when there is no network
     * information.
     */
    int getDeviceVolume(String deviceId) {
        NetworkInformation info = this.getNetworkInfo();
        if (info == null) {
            PlayFiLogger.logError("sdk", "getVolumeOfDevice() failed since there is no network information!");
            return 0;
        }

        return Math.round(info.getVolumeForDevice(deviceId));
    }

    /**
     * Clears searching first and then stops broadcaster and listener; resetAllZones relies on both
     * references being null afterwards.
     */
    synchronized void stopSearching() {
        PlayFiLogger.logInfo("temp4", "PlayFiSingleton - stopSearchingForDevices");
        this.searching = false;
        this.stopAnnouncer();
        this.stopListener();
    }

    /**
     * Like getDeviceVolume but reads getCurrentVolume; 0 without network information.
     */
    int getDeviceVolumeRaw(String deviceId) {
        NetworkInformation info = this.getNetworkInfo();
        if (info == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getVolumeOfDevice() failed since there is no network information!");
            return 0;
        }

        return Math.round(info.getCurrentVolume(deviceId));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * both paths drop the monitor, and the registered flag always ends false.
     */
    void stopWifiMonitor() {
        if (this.wifiMonitorRegistered) {
            WifiConnectionMonitor monitor = this.wifiMonitor;
            if (monitor != null) {
                try {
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

    /**
     * NetworkInformation.getVolume rounded to an int; network information must already be set.
     */
    int getMaxVolume() {
        return Math.round(this.getNetworkInfo().getVolume());
    }

    /**
     * Unpairs zones 0 to 6 in turn, all under the instance monitor.
     */
    synchronized void resetPairedDevices() {
        for (int zone = 0; zone < 7; zone++) {
            unpairZone(zone);
        }
    }

    /**
     * Unpairs one zone: zone 0 goes back to searching, the others to not paired, and the zone's
     * control channel is terminated.
     */
    synchronized void unpairZone(int zone) {
        if (zone == 0) {
            this.setZoneState(ControllerConstants.ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zone);
        }
        else {
            this.setZoneState(ControllerConstants.ControllerState.ZONE_NOT_PAIRED, zone);
        }
        // Only zones with a command thread report analytics and get a terminator; the state change
        // above happens for every zone.
        if (this.channels[zone] != null) {
            // A timestamp of 0 means the zone was never marked or its unpair was already reported.
            if (this.getTimestamp(zone) != 0L) {
                // Elapsed whole seconds: a mark 90 500 ms earlier gives 90.
                int seconds = (int) ((System.currentTimeMillis() - this.getTimestamp(zone)) / 1000L);
                PlayFiLogger.logInfo("sdk", "Reporting unpair-user, time: " + seconds);
                this.setTimestamp(0L, zone);
                this.trackEvent("devices", this.context.getPackageName(), "unpair-user", seconds);
            }

            // CommandSenderTerminator ends the zone's command thread on its own thread, so this
            // synchronized method returns without waiting.
            new Thread(new CommandSenderTerminator(this, zone)).start();
        }
    }

    /**
     * True when Build.MANUFACTURER equals the literal, ignoring case.
     */
    boolean isAmazonDevice() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            return true;
        }

        return false;
    }

    /**
     * Resets one zone; when no other zone is paired and none is attempting, every zone state is
     * reset instead.
     */
    void resetZone(int zone) {
        int pairedElsewhere = this.countPairedZones(zone);
        int waited = 0;
        // countAllAttemptingZones includes this zone itself, so a zone that is attempting keeps
        // the reset local.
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
                // Up to 300 back-to-back checks of isRunning with no pause, each logging a
                // warning; the channel is dropped afterwards whether or not it stopped.
                while (this.channels[zone].isRunning() && waited < 300) {
                    waited++;
                    PlayFiLogger.logWarning("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }

                // Clearing the channel, re-enabling the zone, clearing its primary speaker and
                // stopping its supervision threads all happen only when a channel existed.
                this.channels[zone] = null;
                this.setZoneEnabled(zone, true);
                this.setPrimarySpeakerDeviceId(null, zone);
                this.stopReconnectionThread(zone);
                this.stopConnectivityChecker(zone);
            }
        }

        // startListener returns false while a listener is still referenced; the announcer start
        // below is attempted regardless.
        if (!this.startListener()) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - Couldn't starting of the Announcement listener failed because the old one hasn't finished terminating yet!");
        }
        this.startAnnouncer();
    }

    /**
     * Allows discovery at most once every 3 seconds, and then only with no paired zone or after a
     * requested refresh; a true result restarts the 3-second window.
     */
    synchronized boolean shouldRunDiscovery() {
        boolean shouldRun = false;
        // Evaluation order matters: consumeRefreshFlag runs only once the window has passed and
        // some zone is paired, so a refresh request is kept until then rather than cleared early.
        if (System.currentTimeMillis() - this.getLastTimestamp() > 3000L && (this.countAllPairedZones() == 0 || this.consumeRefreshFlag())) {
            shouldRun = true;
            this.markTimestamp();
        }

        return shouldRun;
    }

    /**
     * Clears the previous result under the lock before SwitchInputRunnable starts, so
     * getRedistributionResult cannot return a value left by an earlier switch.
     */
    void startRedistribution(String input) {
        int zone = this.getZoneNumber(ZoneId.REDISTRIBUTION_ZONE);
        synchronized (this.redistributionLock) {
            this.redistributionResult = null;
        }

        new Thread(new SwitchInputRunnable(this, zone, input)).start();
    }

    /**
     * True when network information lists a device named after this phone's bluetooth address;
     * false without either.
     */
    boolean hasVolumeForDevice() {
        NetworkInformation info = this.getNetworkInfo();
        String deviceId = this.getBluetoothAddress();
        if (info != null && deviceId != null) {
            return info.hasDeviceWithName(deviceId);
        }
        return false;
    }

    /**
     * The message observer hears of the new channel before it is stored.
     */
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

    /**
     * Type 1 is TYPE_WIFI; the first Wi-Fi entry decides, reading its connected state afresh. A
     * null or empty list gives false.
     */
    boolean isWifiAvailable() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getAllNetworkInfo();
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


    /**
     * A handler plus the header values to watch for one device; notifyZoneSettingChanges posts the
     * handler when any watched value differs.
     */
    private class DeviceInfoEntry {
        private final DeviceHandler command;
        private final Map<String, String> headers;

        DeviceInfoEntry(DeviceHandler command, Map<String, String> headers) {
            this.command = command;
            this.headers = headers;
        }
    }

    /**
     * A listener plus the option values to watch; notifyChangedDevices compares them through
     * findGroupId.
     */
    private class DeviceEntry {
        private final DeviceListener config;
        private final Map<String, String> options;

        DeviceEntry(DeviceListener config, Map<String, String> options) {
            this.config = config;
            this.options = options;
        }
    }

    /**
     * The negotiation goes to the group's first device, with 20 as the last argument as in the
     * other negotiations; false when that device has no known address.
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

    /**
     * presetIds holds what setSlot stored there, the zone index itself.
     */
    int getPresetId(int index) {
        return presetIds[index];
    }

    /**
     * PlayTask runs on a new thread against the first named device; nothing happens when its
     * address is unknown.
     */
    void refreshDevice(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new PlayTask(this, address, name));
            thread.start();
        }
    }

    /**
     * Posts one StringCallbackTask per session listener onto the handler, holding the listener
     * list's lock while iterating.
     */
    private void notifyDeviceChanged(String str) {
        synchronized (sessionListeners) {
            for (PlayFiSessionListener listener : sessionListeners) {
                Runnable task = new StringCallbackTask(this, listener, str);
                handler.post(task);
            }
        }
    }

    /**
     * Sends the multichannel switch negotiation to the device's address and returns its result as
     * is.
     */
    private boolean switchMultichannel(String name) {
        String address = getDeviceIpAddress(name);
        boolean isBusy = isBusy();
        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();
        return sslSocketJNI.multichannelSwitch(address, isBusy);
    }

    /**
     * True when a pending command was registered under that name and has now been removed.
     */
    boolean removePendingRequest(String name) {
        synchronized (deviceInfoByName) {
            return deviceInfoByName.remove(name) != null;
        }
    }

    /**
     * Returns NetworkInformation.isVisible for the device; false without network information.
     */
    boolean isUpdateInProgress(String name) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - updateInProgressForDevice() failed since there is no network information!");
            return false;
        }
        return deviceInfo.isVisible(name);
    }

    /**
     * Stores the flag in dirty.
     */
    void setSending(boolean sending) {
        this.dirty = sending;
    }

    /**
     * Reads the address from WifiInfo, stores it, and tells whether it differs from a previous
     * non-null value.
     */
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
            address = InetAddress.getByName(String.format(null, "%d.%d.%d.%d", new Object[]{
                            ip & 0xff,
                            ip >> 8 & 0xff,
                            ip >> 16 & 0xff,
                            ip >> 24 & 0xff}));
            if (address != null) {
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was just set to: " + address.getHostAddress());
                PlayFiLogger.logInfo("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
                // Recomputes the broadcast address only when one already exists; initAnnouncer
                // computes the first one.
                if (getBroadcastAddress2() != null) {
                    updateBroadcastAddress();
                }
            } else {
                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was null somehow!!");
            }
            // Set even when the address came out null, as long as no UnknownHostException
            // occurred.
            active = true;
            PlayFiLogger.logVerbose("sdk", "setIpAddressOfThisDevice - previousIpAddress: " + previous + ", mAddressOfThisDevice: " + address);
            // True only when both the old and new addresses exist and differ, so the first
            // successful lookup reports no change.
            changed = (previous != null && address != null && !previous.equals(address));
        } catch (UnknownHostException e) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - UnknownHostException when trying to make InetAddress object", e);
        }
        PlayFiLogger.logVerbose("sdk", "setIpAddressOfThisDevice - ipAddressChanged: " + changed);
        return changed;
    }

    /**
     * Stops redistribution only when the group reports line-in redistribution in progress; the
     * address is looked up by the group id.
     */
    void sendToDevice(DeviceGroup device, boolean flag) throws DeviceGroup.GroupException {
        if (isLineInRedistributing(device, flag)) {
            String ip = getDeviceIpAddress(device.getGroupId());
            if (ip != null) {
                Thread thread = new Thread(new StopRedistributionTask(this, ip, device));
                thread.start();
            }
        }
    }

    /**
     * Length limit first, then NameInputFilter for the characters.
     */
    InputFilter[] createInputFilters2() {
        InputFilter filter1 = new InputFilter.LengthFilter(20);
        InputFilter filter2 = new NameInputFilter(this);
        return new InputFilter[]{filter1, filter2};
    }

    /**
     * Remote close of the device's session, for a device that supports it.
     */
    void resetDevice(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        // The compatibility check runs first, so an incompatible group throws before any thread
        // starts.
        refreshState(device);
    }

    /**
     * RemoteCloseTask on a new thread for the first named device; this path does not check the
     * group, unlike resetDevice.
     */
    void refreshState(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new RemoteCloseTask(this, address, name));
            thread.start();
        }
    }

    /**
     * PauseTask on a new thread for the first named device, skipped when its address is unknown.
     */
    void refreshSettings(DeviceGroup device) {
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new PauseTask(this, address, name));
            thread.start();
        }
    }

    /**
     * A new host name starts out as not yet applied.
     */
    void setHost(String host) {
        this.groupName = host;
        this.groupNameApplied = false;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * One UnlinkRequestTask thread per call.
     */
    synchronized void sendCommand(String name, int channel) {
        Thread thread = new Thread(new UnlinkRequestTask(this, channel, name));
        thread.start();
    }

    void setAutoStandby(boolean flag) {
        setFlagBit(8, flag);
    }

    void setChannelName(String name, int channel) {
        channelNames[channel] = name;
    }

    /**
     * First service account that contains the group, or null; the list is scanned under its own
     * lock.
     */
    private ServiceAccount findMatcher(DeviceGroup device) {
        ServiceAccount matcher = null;
        synchronized (serviceAccounts) {
            for (ServiceAccount account : serviceAccounts) {
                if (account.containsDevice(device)) {
                    matcher = account;
                    break;
                }
            }
        }
        return matcher;
    }

    /**
     * Average of the raw device volumes that lie in 0 to 100; others are skipped. Volumes 40, 60
     * and 120 give (40 + 60) / 2 = 50; no valid volume gives 255 and an empty group 0.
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
     * Stores the QoS flag, sets the matching value for getTrafficClass, pushes it to the device
     * controller and persists it.
     */
    void setQosEnabled(boolean flag) {
        busy = flag;
        if (flag) {
            pendingActionCount = 224;
        } else {
            pendingActionCount = 0;
        }

        if (commandListener != null) {
            // Indexes 0 to 3, the ordinary zones.
            for (int i = 0; i < 4; i++) {
                commandListener.setShuffle(flag, i);
            }
        }

        if (context != null) {
            // Persisted under the key initialize reads; SharedPreferences.apply writes to disk
            // asynchronously.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("mbqosisenabledforcommands", flag);
            editor.apply();
        }
    }

    /**
     * One UnlinkRequestTask per device of the group; unlink also turns on the compatibility check.
     * Nothing is sent without network information.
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

    ResponseCallback getNetworkListener() {
        return this.errorReporter;
    }

    /**
     * Starts DeviceAudioCueRunnable for the default zone's number.
     */
    void applySettings(DeviceGroup device, boolean flag) throws DeviceGroup.GroupException {
        startRedistributionThread(device, getZoneNumber(getDefaultZone()), flag);
    }

    /**
     * Whether the zone currently has a command thread.
     */
    synchronized boolean isChannelPresent(int channel) {
        return channels[channel] != null;
    }

    Boolean getCachedResult() {
        synchronized (presetLock) {
            return cachedResult;
        }
    }

    /**
     * Resets the group in the device controller for every zone except 4 and 5; zone 6 is passed
     * on.
     */
    void notifyZoneChanged(int zone) {
        if (commandListener != null &&
                zone != getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) &&
                zone != getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)) {
            commandListener.resetGroup(zone);
        }
    }

    void setDefaultZone(ZoneId zone) {
        defaultZone = zone;
    }

    /**
     * Clears the zone's last event, then marks it not paired and ends its command thread through
     * setFlagForZone.
     */
    synchronized void resetAndSet(int zone, boolean flag) {
        clearZoneState(zone);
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
     * Asks the first device; an unknown address or a null reply both give "".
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
        if (locale == null) {
            locale = "";
        }
        return locale;
    }

    /**
     * Last event of the zone, read under that zone's lock.
     */
    ControllerEvent getState(int channel) {
        synchronized (zoneLocks[channel]) {
            return pendingPairs[channel];
        }
    }

    /**
     * Hardware preset info from the device, or null when its address is unknown.
     */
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
     * Marks the zone alive now and clears stale.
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

    /**
     * The zone's volume becomes the given value even without network information; only with it are
     * the device volumes applied and sent by VolumeChangeTask2.
     */
    synchronized void setGlobalVolumeLevel2(int volume, int zone) {
        NetworkInformation info = getNetworkInfo();
        if (info == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - setGlobalVolumeLevel() failed since there is no network information!");
        } else {
            info.applyGroupVolume(volume, zone);
            startVolumeRestore(zone);
        }
        // counts keeps the last real value, since 255 means not set.
        if (volume != 255) {
            counts[zone] = volume;
        }
        volumes[zone] = volume;
    }

    /**
     * Plain average of getDeviceVolume with integer division: 33 and 34 give 33; an empty group
     * gives 0.
     */
    int getAverageLevel(DeviceGroup device) {
        int avg = 0;
        List<String> devices2 = device.getDeviceNames();
        int valid = devices2.size();
        if (valid > 0) {
            for (String name : devices2) {
                avg += getDeviceVolume(name);
            }
            avg /= devices2.size();
        }
        return avg;
    }

    /**
     * Returns the live list; the lock covers only reading the reference, so callers see later
     * additions made by addRedistributionDevice.
     */
    List<String> getHostList() {
        synchronized (redistributionLock) {
            return pendingIds;
        }
    }

    /**
     * Sends the sound start setting to the group's first device; false when its address is
     * unknown.
     */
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

    /**
     * Product metadata from the group's first device, or null when its address is unknown.
     */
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
        return zoneStates[channel];
    }

    /**
     * 100 per group connected to the zone, so three groups give 300; 0 when the search gives null.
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

    boolean canAddGroup() {
        return groupController.canAddGroup();
    }

    /**
     * The device's MCU version as its integers, null when the device or the network information
     * is unknown.
     */
    int[] getMcuVersionInts(String udn) {
        NetworkInformation info = getNetworkInfo();
        return info != null ? info.getMcuVersionInts(udn) : null;
    }

    /**
     * The device's capability bits as the speaker announced them, "" when the device is unknown.
     */
    String getCapabilityText(String udn) {
        NetworkInformation info = getNetworkInfo();
        DeviceInfo device = info != null ? info.getDeviceById(udn) : null;
        String text = device != null ? device.getCapabilityBitsText() : null;
        return text != null ? text : "";
    }

    boolean isMuted(int zone) {
        return muted[zone];
    }

    void setZoneListener(PlaybackListener listener) {
        playbackListener = listener;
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
     * True as soon as one device reports isUpdateInProgress; false for an empty group.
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
     * A copy taken under the lock, so callers can iterate without holding it.
     */
    List<SpeakerSetupConfig> getDeviceList() {
        synchronized (deviceMap) {
            return new ArrayList<SpeakerSetupConfig>(deviceMap.values());
        }
    }

    /**
     * The first call sets everything up; later calls only refresh the context. Both then set
     * logging, register the Wi-Fi monitor if needed, store the three counts and reload the volume
     * tables.
     */
    void initialize(Context context, PlayFiDeviceController listener, boolean flagS, int maxSpeakers, int pairedCount, int attemptingCount) {
        // context is null only before the first call, so this block runs once.
        if (this.context == null) {
            init(context);
            this.autoReconnect = flagS;
            PackageManager packageManager = this.context.getPackageManager();
            boolean debuggable;
            try {
                // The package's debuggable bit decides whether logging goes to all levels and to a
                // file.
                debuggable = (packageManager.getApplicationInfo(this.context.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                debuggable = false;
            }

            if (debuggable) {
                PlayFiLogger.setAllLoggingEnabled(true);
                PlayFiLogger.setFileLogging(true);
            }

            // Native libraries are loaded before any SSLSocketJNI call can happen.
            NativeLibLoader.loadNativeLibraries();

            // Fills in the phone's address and the broadcast address before discovery starts; the
            // bluetooth adapter and the controller are stored next.
            initAnnouncer();
            hasBluetooth();
            setEventListener(listener);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // QoS defaults to on when never saved, so pendingActionCount starts at 224.
            busy = preferences.getBoolean("mbqosisenabledforcommands", true);
            if (busy) {
                pendingActionCount = 224;
            } else {
                pendingActionCount = 0;
            }
            adjustVolumeOnConnect = preferences.getBoolean("com.solrovia.playfi.adjust_volume_on_connection", true);

            // The stored QoS setting is pushed to zones 0 to 3 of the controller.
            if (commandListener != null) {
                for (int i = 0; i < 4; i++) {
                    commandListener.setShuffle(busy, i);
                }
            }
        } else {
            // Later calls keep the existing state and only refresh the application context and, if
            // missing, the handler.
            init(context);
        }
        // Runs on every call, so logging ends enabled only for a debuggable package, overriding
        // what the first block set.
        if (context != null) {
            boolean showLogging = false;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                showLogging = (info.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                // swallow exception
            }
            PlayFiLogger.setAllLoggingEnabled(showLogging);
        }
        // Registers only once thanks to wifiMonitorRegistered.
        startWifiMonitor();
        this.maxSpeakers = maxSpeakers;
        this.pairedCount = pairedCount;
        this.attemptingCount = attemptingCount;

        // Re-reads the CSV asset each call, replacing each model's two tables.
        loadVolumeNormalizationTable(context);
    }

    void setDebug(boolean flag) {
        setFlagBit(4, flag);
    }

    void setName(String name, int channel) {
        synchronized (groupLock) {
            names[channel] = name;
        }
    }

    /**
     * Checks the group, then runs NextTrackTask on a new thread for the first named device.
     */
    void syncPreset(DeviceGroup device) throws DeviceGroup.GroupException {
        checkCompatible(device);
        String name = device.getFirstNamedDeviceName();
        String address = getDeviceIpAddress(name);
        if (address != null) {
            Thread thread = new Thread(new NextTrackTask(this, address, name));
            thread.start();
        }
    }

    /**
     * Previous volume from network information, or -1 without it.
     */
    float getSignalLevel(String name) {
        NetworkInformation info = networkInfo;
        if (info != null) {
            return info.getPreviousVolume(name);
        }
        return -1;
    }

    /**
     * Clears alexaSoundEnabled under its lock before AudioRedistributionRunnable starts on the
     * redistribution zone.
     */
    void refreshRedistribution(boolean flag) {
        int zone = getZoneNumber(ZoneId.REDISTRIBUTION_ZONE);
        synchronized (redistributionLock) {
            alexaSoundEnabled = null;
        }
        new Thread(new AudioRedistributionRunnable(this, zone, flag)).start();
    }

    /**
     * Resets the session's volume to its previous value; an unknown key does nothing.
     */
    void refreshZone(String str) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(str);
            if (session != null) {
                session.resetVolumeToPrevious();
            }
        }
    }

    /**
     * True when i equals any zone's groupIds or pendingGroupIds entry, with -1 entries ignored; if
     * zone 3 holds 7, isRedistributionIndex(7) is true.
     */
    boolean isRedistributionIndex(int i) {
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

    /**
     * Speaker mode of the zone's command thread, or null when the zone has none.
     */
    ChannelKind getChannel(int channel) {
        CommandSSLSenderReceiverThread thread = channels[channel];
        if (thread != null) {
            return thread.getSpeakerMode();
        }
        return null;
    }

    /**
     * Most device commands start here; null means no network information or an unknown device, and
     * callers then skip the command.
     */
    String getDeviceIpAddress(String str) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getIPAddressOfDevice() failed since there is no network information!");
            return null;
        }
        return deviceInfo.getAddressForDevice(str);
    }

    /**
     * Throws GroupException naming the group id and lowest ranked name when the group reports
     * itself incompatible.
     */
    void checkCompatible(DeviceGroup device)
            throws DeviceGroup.GroupException {
        if (!device.isCompatible()) {
            String exception = "Device [" + device.getGroupId() + "] Version [" + device.getLowestRankedName() + "] isn't compatible." +
                    "Use PlayFiDevice.getCompatibility() to check compatibility before use.";
            throw new DeviceGroup.GroupException(exception);
        }
    }

    /**
     * Raises RECONNECT_STARTED only on a change from false to true, so repeated true calls notify
     * once.
     */
    void setReconnecting(boolean state, int channel) {
        if (state && !reconnecting[channel]) {
            notifyZoneEvent(ControllerEvent.RECONNECT_STARTED, null, channel);
        }
        reconnecting[channel] = state;
    }

    /**
     * Sends the sound end setting to the group's first device; false when its address is unknown.
     */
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
     * Returns NetworkInformation.getDeviceState for the id; 0 without network information.
     */
    int getSignalStrengthOf(String address) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getSignalStrengthOfDevice() failed since there is no network information!");
            return 0;
        }
        return deviceInfo.getDeviceState(address);
    }

    /**
     * RemoteVolumeNegotiationTask runs on a new thread; the caller does not wait.
     */
    void connectDevice(String remoteUdn, int channel) {
        Thread thread = new Thread(new RemoteVolumeNegotiationTask(this, remoteUdn, channel));
        thread.start();
    }

    /**
     * Returns NetworkInformation.isMuted for the udn; false without network information.
     */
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

    /**
     * Returns the count stored by setGroupCount.
     */
    int getGroupCount() {
        return connectionCount;
    }

    /**
     * Returns the device model from network information, or "" without it.
     */
    String getUpdateStatus(String name) {
        NetworkInformation deviceInfo = getNetworkInfo();
        if (deviceInfo == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getUpdateStatusForDevice() failed since there is no network information!");
            return "";
        }
        return deviceInfo.getDeviceModel(name);
    }

    /**
     * Inverse of getZoneNumber: 1 to 6 map to their zones and anything else, such as 0 or 9, gives
     * ZONE_0.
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

    private void notifyDeviceList(List<PlayFiSession> serviceAccounts, String name) {
        synchronized (sessionListeners) {
            for (PlayFiSessionListener listener : sessionListeners) {
                Runnable task = new SessionsChangedTask(this, listener, serviceAccounts, name);
                handler.post(task);
            }
        }
    }

    String getSessionKey() {
        synchronized (redistributionLock) {
            return inputChannelName;
        }
    }

    /**
     * The session's global volume, or 0 for an unknown name.
     */
    int getVolumeOf(String name) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(name);
            return (session != null) ? session.readGlobalVolume() : 0;
        }
    }

    /**
     * Client platform of the device, or null when it or the network information is unknown.
     */
    String getDeviceLabel(String udn) {
        NetworkInformation information = getNetworkInfo();
        if (information != null) {
            DeviceInfo device = information.getDeviceById(udn);
            return (device != null) ? device.getClientPlatform() : null;
        }
        return null;
    }


    /**
     * Raises the session device's volume, or the zone volume when there is no session, by 10 up to
     * 100; a volume of 255 is left alone.
     */
    synchronized void updateActiveDevice(int zone, PlayFiSession session) {
        NetworkInformation information = getNetworkInfo();
        int volume;
        if (information != null) {
            if (session == null) {
                // Without a session passed in, the device controller's player state is used.
                session = commandListener.getPlayerState();
            }
            String udn = null;
            boolean hasSession = session != null;
            if (hasSession) {
                udn = session.getUdn();
            }
            if (hasSession) {
                volume = getDeviceState(udn);
            } else {
                volume = getVolumeLevel2(zone);
            }
            if (volume != 255) {
                // 85 becomes 95; 90 or more goes straight to 100, so 93 gives 100.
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
     * Version string of the group's first device, or null for a null group.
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

    @Deprecated
    boolean isRearChannelPaired(DeviceGroup device, boolean unlink) throws DeviceGroup.GroupException {
        if (unlink) {
            checkCompatible(device);
        }
        boolean paired = false;
        // Only groups supporting REAR_CHANNEL are checked, and only their first device.
        boolean rear = device.supportsFeature(ChannelKind.REAR_CHANNEL);
        if (rear) {
            NetworkInformation info = getNetworkInfo();
            if (info == null) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - isRearChannelDevicePaired() failed since there is no network information!");
            } else {
                List<String> serviceAccounts = device.getDeviceNames();
                String name = serviceAccounts.get(0);
                DeviceInfo device2 = info.getDeviceById(name);
                if (device2 != null) {
                    paired = device2.hasFeature9();
                }
            }
        }
        return paired;
    }

    /**
     * Sends the notification sounds setting to the group's first device; false when its address is
     * unknown.
     */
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
        // The digits of the device's IP address string, taken as one number, are compared to
        // 300000. Dots are dropped, so four one-digit parts give at most 9999, below the limit; an
        // unknown device counts as 0.
        String address = getDeviceAddress(udn);
        return (address != null ? convertStringToInt(extractDigits(address)) : 0) >= 300000;
    }

    boolean isEnabledFlag() {
        return this.enabledFlag;
    }

    List<String> getExcludedHosts() {
        synchronized (redistributionLock) {
            return deviceIds;
        }
    }

    /**
     * An unknown udn does nothing.
     */
    void setVolumeOf(String udn, int volume) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(udn);
            if (session != null) {
                session.setGlobalVolume(volume);
            }
        }
    }

    /**
     * Picks a group by signal: in each group only the first device with a numeric label of 3 or
     * more counts, and its signal is compared with the average signal of the best group so far.
     */
    DeviceGroup getBestDevice(List<DeviceGroup> serviceAccounts) {
        DeviceGroup best = null;
        for (DeviceGroup device : serviceAccounts) {
            List<String> names = device.getDeviceNames();
            for (String name : names) {
                int rank = 0;
                try {
                    // A label that is not a number counts as 0 and so never qualifies.
                    rank = Integer.parseInt(device.getLabelByName(name));
                } catch (NumberFormatException e) {
                    // Swallow exception
                }
                if (rank >= 3) {
                    if (best == null || getSignalStrengthOf(name) > getAverageLevel2(best)) {
                        best = device;
                    }
                    // Only the first qualifying device of each group is compared; the rest of the
                    // group is skipped.
                    break;
                }
            }
        }
        return best;
    }

    /**
     * Empties the zone's link attributes; handleCommand also reaches this.
     */
    synchronized void clearSettings(int zone) {
        deviceAttributes.get(zone).clear();
    }

    synchronized void setAlias(String str, int zone) {
        aliases[zone] = str;
    }

    String[] getDeviceInfo2(DeviceGroup devGrp) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);
        String[] deviceInfo = null;
        // Stereo pair: ask each speaker until one reports complete info
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            // For a stereo pair the first reply with entries 1 to 3 all non-empty wins; when none
            // does, the last reply tried is returned, which may be null or incomplete.
            for (String udn : devGrp.getDeviceNames()) {
                String deviceAddress = getDeviceIpAddress(udn);
                boolean serverAvailable = isBusy();
                if (deviceAddress != null) {
                    SSLSocketJNI ssl = new SSLSocketJNI();
                    deviceInfo = ssl.requestAlexa3PDAServiceGetInfoNegotiation(deviceAddress, serverAvailable, 20);
                }
                // The reply must have at least four entries for this check.
                if (deviceInfo != null && !deviceInfo[1].isEmpty() && !deviceInfo[2].isEmpty() && !deviceInfo[3].isEmpty()) {
                    return deviceInfo;
                }
            }
        }
        // Any other group: ask the first speaker
        else {
            String deviceAddress = getDeviceIpAddress(devGrp.getDeviceNames().get(0));
            boolean serverAvailable = isBusy();
            if (deviceAddress != null) {
                SSLSocketJNI ssl = new SSLSocketJNI();
                deviceInfo = ssl.requestAlexa3PDAServiceGetInfoNegotiation(deviceAddress, serverAvailable, 20);
            }
            return deviceInfo;
        }
        return deviceInfo;
    }

    /**
     * Switches one zone between Left + Right or Right + Left
     *
     * @param stereoPair The paired DeviceGroup to switch
     * @return whether the DeviceGroup has been switched or not
     * @throws DeviceGroup.GroupException Throws if an invalid DeviceGroup has been passed
     */
    boolean switchStereoPairPreset(DeviceGroup stereoPair, boolean needsVerification) throws DeviceGroup.GroupException {
        boolean success = false;
        boolean firstSwitch = false;
        boolean secondSwitch = false;

        // Ensure the stereoPair instance is a group of devices
        if (needsVerification) {
            checkCompatible(stereoPair);
        }

        // A single device has no second speaker to switch with.
        if (stereoPair.getType() == DeviceGroup.GroupType.SINGLE_DEVICE) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - switchStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): " + stereoPair.getType());
            return false;
        }

        // Get the two speakers in the stereo pair
        String firstDeviceId = null;
        String secondDeviceId = null;
        List<String> udns = stereoPair.getDeviceNames();

        if (udns.size() > 0) {
            firstDeviceId = udns.get(0);
        }

        if (udns.size() > 1) {
            secondDeviceId = udns.get(1);
        }

        // Switch the first speaker

        if (firstDeviceId != null) {
            // Each speaker gets one retry; the pair counts as switched when either speaker
            // succeeded.
            firstSwitch = switchMultichannel(firstDeviceId);
            if (!firstSwitch) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - switchStereoPairPreset - firstDeviceId: " + firstDeviceId + " failed to switch! Retrying");
                firstSwitch = switchMultichannel(firstDeviceId);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - switchStereoPairPreset - firstDeviceId: " + firstDeviceId + ", Retry Success? " + firstSwitch);
            }
        }

        // Switch the second speaker
        if (secondDeviceId != null) {
            secondSwitch = this.switchMultichannel(secondDeviceId);
            if (!secondSwitch) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - switchStereoPairPreset - secondDeviceId: " + secondDeviceId + " failed to switch! Retrying");
                secondSwitch = this.switchMultichannel(secondDeviceId);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - switchStereoPairPreset - secondDeviceId: " + secondDeviceId + ", Retry Success? " + secondSwitch);
            }
        }

        success = firstSwitch || secondSwitch;
        if (success) {
            boolean found = false;
            String originalId = stereoPair.getGroupId();

            // The switched pair is expected to show up with its speakers in reverse order
            String newId = "$" + secondDeviceId + "$" + firstDeviceId;

            // Wait for device switching
            for (int i = 0; i < 10; i++) {
                // Polls once a second, up to 10 times, for a two-device group with the reversed
                // id: a pair "$A$B" is expected back as "$B$A".
                List<DeviceGroup> groups = getSearchResults(0, SortOrder.ALPHABETICAL, true);
                if (groups != null) {
                    for (DeviceGroup group : groups) {
                        String id = group.getGroupId();
                        if (id.contentEquals(newId) && (group.getDeviceNames().size() == 2)) {
                            PlayFiLogger.logDebug("sdk", "switchStereoPairPreset - Found " + group.getGroupLabel() + ", ID: " + group.getGroupId());
                            found = true;
                            break;
                        }
                    }
                }

                if (found) {
                    break;
                }

                try {
                    PlayFiLogger.logDebug("sdk", "switchStereoPairPreset - Checking for switching device, i: " + i + ". Original: " + originalId + ", New: " + newId);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    PlayFiLogger.logError("sdk", "InterruptedException when waiting for stereo pair");
                }
            }

            // Returns false when the reversed pair never appeared, even though a switch command
            // succeeded.
            if (!found) {
                return false;
            }

            // Extra buffer time
            try {
                PlayFiLogger.logDebug("sdk", "switchStereoPairPreset - Extra buffer time 1500 ms");
                // When the pair appears late the method blocks for up to about 10.5 seconds: nine
                // one-second polls plus this pause.
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                PlayFiLogger.logError("sdk", "InterruptedException when waiting for stereo pair");
            }
        }

        return success;
    }

    // Notifies the device list listeners on the handler
    private void dispatchUpdates(List<SpeakerSetupConfig> groups) {
        // One ListCallTaskC per device list listener onto the handler, iterating under the list's
        // lock.
        synchronized (deviceListListeners) {
            Iterator<DeviceListListener> iterator = deviceListListeners.iterator();
            while (iterator.hasNext()) {
                DeviceListListener l = iterator.next();
                handler.post(new ListCallTaskC(this, l, groups));
            }
        }
    }

    /**
     * Only the redistribution zone, zone 4, records ids here.
     */
    void addRedistributionId(int zone, String udn) {
        if (zone == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)) {
            synchronized (redistributionLock) {
                deviceIds.add(udn);
            }
        }
    }

    /**
     * Gives "CAP: c MCU: m" plus " BT: b" unless the bluetooth version is "00000" or "0.000"; null
     * without network information.
     */
    String getDeviceVersionString2(String udn) {
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation == null){
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getDeviceVersionString() failed since there is no network information!");
            return null;
        }

        String bleVersion = networkInformation.getBluetoothVersion(udn);
        if(bleVersion!=null&&(bleVersion.equalsIgnoreCase("00000")||bleVersion.equalsIgnoreCase("0.000"))){
            return "CAP: " + networkInformation.getCapricaVersion(udn) + " MCU: " + networkInformation.getMcuVersion(udn);
        }else{
            return "CAP: " + networkInformation.getCapricaVersion(udn) + " MCU: " + networkInformation.getMcuVersion(udn) + " BT: " + networkInformation.getBluetoothVersion(udn);
        }

    }

    /**
     * Picked up by shouldRunDiscovery through consumeRefreshFlag.
     */
    synchronized void requestRefresh() {
        ipChanged = true;
    }


    /**
     * Removes the preset from both speakers, one retry each, then waits for the pair's id to leave
     * the search results.
     */
    boolean removeStereoPairPreset(DeviceGroup stereoPair, boolean needsVerification) throws DeviceGroup.GroupException {
        boolean success = false;
        boolean firstSuccess = false;
        boolean secondSuccess = false;

        // Ensure the stereoPair instance is a group of devices
        if (needsVerification) {
            checkCompatible(stereoPair);
        }

        if (stereoPair.getType() == DeviceGroup.GroupType.SINGLE_DEVICE) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): " + stereoPair.getType());
            return false;
        }

        // Get the pair's name, ID and devices
        String newStereoPairId = stereoPair.getGroupId();
        String newStereoPairName = stereoPair.getGroupLabel();
        String firstDeviceId = null;
        String secondDeviceId = null;
        ChannelMode firstSpeakerRole = null;
        ChannelMode secondSpeakerRole = null;
        List<String> udns = stereoPair.getDeviceNames();

        if (udns.size() > 0) {
            firstDeviceId = udns.get(0);
        }
        if (firstDeviceId != null) {
            firstSpeakerRole = stereoPair.getDeviceModeByName(firstDeviceId);
        }

        if (udns.size() > 1) {
            secondDeviceId = udns.get(1);
        }
        if (secondDeviceId != null) {
            secondSpeakerRole = stereoPair.getDeviceModeByName(secondDeviceId);
        }

        // Remove the first speaker in the stereo pair

        if (firstDeviceId != null) {
            // The preset's label plus id, for example "Living$A$B", tells the speaker which preset
            // to remove; the speaker's role becomes the channel suffix.
            firstSuccess = multichannelRemoveDevice(firstDeviceId, newStereoPairName + newStereoPairId, firstSpeakerRole);
            if (!firstSuccess) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + firstDeviceId + " failed to remove! Retrying");
                firstSuccess = multichannelRemoveDevice(firstDeviceId, newStereoPairName + newStereoPairId, firstSpeakerRole);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + firstDeviceId + ", Retry Success? " + firstSuccess);
            }
        }

        // Remove the second speaker in the stereo pair
        if (secondDeviceId != null) {
            secondSuccess = multichannelRemoveDevice(secondDeviceId, newStereoPairName + newStereoPairId, secondSpeakerRole);
            if (!secondSuccess) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + secondDeviceId + " failed to remove! Retrying");
                secondSuccess = multichannelRemoveDevice(secondDeviceId, newStereoPairName + newStereoPairId, secondSpeakerRole);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + secondDeviceId + ", Retry Success? " + secondSuccess);
            }
        }

        // Either speaker succeeding counts as success.
        success = firstSuccess || secondSuccess;

        // Wait until the pair no longer shows up
        if (success) {
            // Up to 10 checks a second apart; it leaves as soon as the id is gone and returns
            // success even if the id never goes.
            for (int i = 0; i < 10; i++) {
                boolean found = false;
                List<DeviceGroup> groups = getSearchResults(0, SortOrder.ALPHABETICAL, true);
                if (groups != null) {
                    for (DeviceGroup group : groups) {
                        String id = group.getGroupId();
                        if (id.contentEquals(newStereoPairId)) {
                            PlayFiLogger.logDebug("sdk", "removeStereoPairPreset - Found " + newStereoPairName + ", ID: " + newStereoPairId);
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    break;
                }

                try {
                    PlayFiLogger.logDebug("sdk", "removeStereoPairPreset - Checking for " + newStereoPairName + ", ID: " + newStereoPairId + ", i: " + i);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    PlayFiLogger.logError("sdk", "InterruptedException when waiting for stereo pair");
                }
            }
        }

        return success;
    }

    @Deprecated
    boolean isRedistributionDevicePaired2(DeviceGroup devGrp, boolean needsVerification) throws DeviceGroup.GroupException {
        if (needsVerification) {
            checkCompatible(devGrp);
        }

        boolean isPaired = false;
        String checkedDeviceUdn;
        DeviceInfo checkedDeviceInfo;
        // Only groups supporting LINE_IN are checked, and only their first device.
        if (devGrp.supportsFeature(ChannelKind.LINE_IN)) {
            NetworkInformation localNetworkInformation = getNetworkInfo();
            if (localNetworkInformation == null){
                PlayFiLogger.logError("sdk", "PlayFiSingleton - isRedistributionDevicePaired() failed since there is no network information!");
                return false;
            }
            checkedDeviceUdn = devGrp.getDeviceNames().get(0);
            checkedDeviceInfo = localNetworkInformation.getDeviceById(checkedDeviceUdn);
            if (checkedDeviceInfo != null) {
                isPaired = checkedDeviceInfo.hasFeature1();
            }
        }
        return isPaired;
    }

    /**
     * Start the redistribution thread
     *
     * @throws DeviceGroup.GroupException Throws when the passed in DeviceGroup fails verification.
     */
    synchronized void startRedistributionThread(DeviceGroup redistDevice, int i, boolean needsVerification) throws DeviceGroup.GroupException {
        // Ensure an instance of redistDevice is a group of devices
        if (needsVerification) {
            // The check throws before the thread starts, so an incompatible group never reaches
            // DeviceAudioCueRunnable.
            checkCompatible(redistDevice);
        }

        new Thread(new DeviceAudioCueRunnable(this, i, redistDevice)).start();
    }

    InetAddress getLocalAddress() {
        if (address == null || address.getHostAddress().equals("0.0.0.0")) {
            updateIpAddress();
            if (address == null || address.getHostAddress().equals("0.0.0.0")) {
                refreshIpAddress();
            }
        }
        return address;
    }

    /**
     * Check if Tv Multiroom is in progress.
     *
     * @param groupDev Devices belonging to same group.
     * @param b        need DeviceGroup verification
     * @return True if Tv multiroom is in progress.
     * @throws DeviceGroup.GroupException Throws when the passed in DeviceGroup fails verification.
     */
    boolean isTvMultiroomInProgress(DeviceGroup groupDev, boolean b) throws DeviceGroup.GroupException {
        if (b) {
            checkCompatible(groupDev);
        }

        boolean isDeviceTvSyncInProgress = false;
        String checkedDeviceUdn;
        DeviceInfo checkedDeviceInfo;
        // Only TV_MULTIROOM groups are checked, and only their first device.
        if (groupDev.supportsFeature(ChannelKind.TV_MULTIROOM)) {
            NetworkInformation localNetworkInformation = getNetworkInfo();
            if (localNetworkInformation == null){
                PlayFiLogger.logError("sdk", "PlayFiSingleton - isRedistributionInProgress() failed since there is no network information!");
                return false;
            }
            checkedDeviceUdn = groupDev.getDeviceNames().get(0);
            checkedDeviceInfo = localNetworkInformation.getDeviceById(checkedDeviceUdn);
            if (checkedDeviceInfo != null) {
                isDeviceTvSyncInProgress = checkedDeviceInfo.hasFeature26();
            }
        }
        return isDeviceTvSyncInProgress;
    }

    /**
     * For each session with pending callbacks, posts each callback whose recorded index or any
     * recorded device value differs from the session; before posting, every known device's default
     * volume is set to its current volume.
     */
    private void notifyPresetChanges(List<PlayFiSession> presets, String selectedUdn) {
        boolean changed;

        for (PlayFiSession session : presets) {

            String udn = session.getUdn();
            List<CallbackEntry> entries = pendingCallbacks.get(udn);
            if (entries != null) {

                for (CallbackEntry entry : entries) {

                    // Fire when the index or any watched device value differs
                    changed = true;
                    // With equal indexes, one differing per-device value is still a change; equal
                    // index and values leave the callback silent.
                    if (session.getVolume() == entry.index) {

                        changed = false;
                        for (Map.Entry<String, Integer> entrySet : entry.volumes.entrySet()) {

                            String deviceName = entrySet.getKey();
                            if (entrySet.getValue().intValue() != session.getDeviceVolume(deviceName)) {

                                 changed = true;
                                 break;
                            }
                        }
                    }

                    if (changed) {
                        NetworkInformation networkInformation = getNetworkInfo();
                        // Needs network information; devices it does not know are skipped.
                        for (DeviceGroup group : session.getSortedDevices()) {
                            for (String udn1 : group.getDeviceNames()) {
                                DeviceInfo info = networkInformation.getDeviceById(udn1);
                                if (info != null) {
                                    info.setDefaultVolume(info.getVolume());
                                }
                            }
                        }
                        postCallback(udn, entry.device, selectedUdn);
                    }
                }
            }
        }
    }

    /**
     * Clears the cached result under presetLock before RearChannelDeleteTask starts.
     */
    @Deprecated
    void refreshCachedState() {

        synchronized (presetLock) {
            cachedResult = null;
        }

        new Thread(new RearChannelDeleteTask(this)).start();
    }

    void setLevel(int level, int index) {
        volumes[index] = level;
    }

    String[] getDeviceInfoAt(DeviceGroup devGrp, int i) throws DeviceGroup.GroupException {
        String[] deviceInfo = null;
        checkCompatible(devGrp);

        // Stereo pairs only
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            // Only stereo pairs with a device at index i are asked; anything else gives null.
            if (devGrp.getDeviceNames().size() > i) {
                String deviceAddress = getDeviceIpAddress(devGrp.getDeviceNames().get(i));
                boolean serverAvailable = isBusy();
                if (deviceAddress != null) {
                    SSLSocketJNI ssl = new SSLSocketJNI();
                    deviceInfo = ssl.requestAlexa3PDAServiceGetInfoNegotiation(deviceAddress, serverAvailable, 20);
                }
            }
        }

        return deviceInfo;
    }

    String[] getProductMetadata(DeviceGroup devGrp, int i) throws DeviceGroup.GroupException {
        String[] productMetaData = null;
        checkCompatible(devGrp);

        // Stereo pairs only
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            // Same rule as getDeviceInfoAt: stereo pairs with a device at index i only, else null.
            if (devGrp.getDeviceNames().size() > i) {
                String deviceAddress = getDeviceIpAddress(devGrp.getDeviceNames().get(i));
                boolean serverAvailable = isBusy();
                if (deviceAddress != null) {
                    SSLSocketJNI ssl = new SSLSocketJNI();
                    productMetaData = ssl.requestAlexaServiceProductMetadataNegotiation(deviceAddress, serverAvailable, 20);
                }
            }
        }

        return productMetaData;

    }

    void setSendEnabled(boolean enabled) {
        enabledFlag = enabled;
    }

    @Deprecated
    boolean isLineInRedistributing(DeviceGroup devGrp, boolean needsVerification) throws DeviceGroup.GroupException {
        if (needsVerification) {
            checkCompatible(devGrp);
        }

        boolean isRedistributing = false;
        String checkedDeviceUdn;
        DeviceInfo checkedDeviceInfo;
        // Only LINE_IN groups are checked, and only their first device.
        if (devGrp.supportsFeature(ChannelKind.LINE_IN)) {
            NetworkInformation localNetworkInformation = getNetworkInfo();
            if (localNetworkInformation == null){
                PlayFiLogger.logError("sdk", "PlayFiSingleton - isRedistributionInProgress() failed since there is no network information!");
                return false;
            }
            checkedDeviceUdn = devGrp.getDeviceNames().get(0);
            checkedDeviceInfo = localNetworkInformation.getDeviceById(checkedDeviceUdn);
            if (checkedDeviceInfo != null) {
                isRedistributing = checkedDeviceInfo.hasFeature2();
            }
        }
        return isRedistributing;
    }

    void release() {
        groupController.clearGroups();
    }



    /**
     * Returns the device group manager's removeGroup result for the udn.
     */
    boolean isDeviceAvailable(String udn) {
        return groupController.removeGroup(udn);
    }

    /**
     * One SessionsAddedTask per session listener onto the handler.
     */
    private void notifyPresetListeners(List<PlayFiSession> sessions, String udn) {
        synchronized (sessionListeners) {
            for (PlayFiSessionListener listener : sessionListeners) {
                handler.post(new SessionsAddedTask(this, listener, sessions, udn));
            }
        }
    }

    /**
     * The address is looked up by the group id; the name must pass getInputName and is
     * XML-escaped, and an empty result sends nothing.
     */
    synchronized boolean setDeviceName(DeviceGroup devGrp, String deviceNewName, int deviceFixedZone) {

        // Get the ip address
        String deviceAddress = getDeviceIpAddress(devGrp.getGroupId());

        // Escape the new name
        String friendlyName = DeviceUtils.escapeXml(getInputName(deviceNewName));

        if (deviceAddress != null && org.apache.commons.lang3.StringUtils.isNotEmpty(friendlyName)) {
            SSLSocketJNI ssl = new SSLSocketJNI();
            return ssl.setDeviceNameNegotiation(deviceAddress, friendlyName, deviceFixedZone, isBusy());
        } else {
            return false;
        }
    }

    /**
     * PreviousTrackTask on a new thread for the primary device when its address is known.
     */
    void fetchDeviceName(DeviceGroup devGrp) {
        String udn = devGrp.getPrimaryDeviceId();
        String deviceAddress = getDeviceIpAddress(udn);
        if (deviceAddress != null) {
            new Thread(new PreviousTrackTask(this, deviceAddress, udn)).start();
        }
    }

    boolean isSetupSkipped(DeviceGroup devGrp, int i) throws DeviceGroup.GroupException {
        boolean isSetupSkipped = false;
        checkCompatible(devGrp);
        String deviceIpAddress;
        SSLSocketJNI ssl;
        // Stereo pairs only
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            // Only stereo pairs with a device at index i are asked; anything else gives false.
            if (devGrp.getDeviceNames().size() > i) {
                deviceIpAddress = getDeviceIpAddress(devGrp.getDeviceNames().get(i));
                boolean serverAvailable = isBusy();
                if (deviceIpAddress != null) {
                    ssl = new SSLSocketJNI();
                    isSetupSkipped = ssl.requestAlexaServiceSetupSkipNegotiation(deviceIpAddress, serverAvailable, 20);
                }
            }
        }

        return isSetupSkipped;
    }

    /**
     * For each speaker with a watcher under its group id, posts the watcher's command once when
     * any watched value differs, ignoring case, from findName.
     */
    private void notifyZoneSettingChanges(List<SpeakerSetupConfig> myDevicePresets, String pendingUdn) {
        for (SpeakerSetupConfig myDevicePreset : myDevicePresets) {
            String udn = myDevicePreset.getGroupId();
            DeviceInfoEntry info = deviceInfoByName.get(udn);
            if (info != null) {
                for (Map.Entry<String, String> entry : info.headers.entrySet()) {
                    String key = entry.getKey();
                    if (!entry.getValue().equalsIgnoreCase(myDevicePreset.findName(key))) {
                        postSpeakerCommand(myDevicePreset, info.command, pendingUdn);
                        break;
                    }
                }
            }
        }
    }

    boolean isDeviceSearchActive() {
        return deviceSearchActive;
    }

    /**
     * True when any device of the group reports feature 38; false without network information.
     */
    boolean isSleepModeEnabled2(DeviceGroup devGrp) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);

        DeviceInfo currentDeviceInfo;
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation != null) {
            for (String udn : devGrp.getDeviceNames()) {
                currentDeviceInfo = networkInformation.getDeviceById(udn);
                if (currentDeviceInfo != null) {
                    if (currentDeviceInfo.hasFeature38()) {
                        return true;
                    }
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isSleepModeEnabled() failed since there is no network information!");
        }

        return false;
    }

    /**
     * Check if amazon alexa is registered
     *
     * @param devGrp            The target DeviceGroup with the speakers to be checked
     * @param needsVerification Whether to check whether or not the DeviceGroup is a valid DeviceGroup
     * @return whether any speaker of the group reports a registration
     */
    boolean isAmazonAlexaRegistered2(DeviceGroup devGrp, boolean needsVerification) throws DeviceGroup.GroupException {
        if (needsVerification) {
            checkCompatible(devGrp);
        }

        // True as soon as any device reports feature 31; false without network information.
        boolean hasFeature = false;
        DeviceInfo currentDeviceInfo;
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation != null) {
            for (String udn : devGrp.getDeviceNames()) {
                currentDeviceInfo = networkInformation.getDeviceById(udn);
                if (currentDeviceInfo != null) {
                    if (currentDeviceInfo.hasFeature31()) {
                        return true;
                    }
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazonAlexaRegistered() failed since there is no network information!");
        }

        return hasFeature;
    }

    /**
     * presetIds gets the zone index; a slot of -1 changes nothing else. Otherwise the zone's
     * pending task is cancelled, the old port moves to groupIds and the new one is stored: slots 5
     * then 9 leave channelMap 9 and groupIds 5.
     */
    void setSlot(int slot, int i) {
        presetIds[i] = i;
        if (slot != -1) {
            synchronized (pendingTasks) {
                clearSlot(i);
                groupIds[i] = channelMap[i];
            }
            channelMap[i] = slot;
        }
    }

    boolean setRequestSoundEndEnabled(DeviceGroup g, int targetZone, boolean isRequestSoundEnd) throws DeviceGroup.GroupException {
        checkCompatible(g);

        // Stereo pairs only, and only when a device exists at index targetZone; anything else
        // gives false.
        if ((DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == g.getType()) && (g.getDeviceNames().size() > targetZone)) {
            String deviceAddress = getDeviceIpAddress(g.getDeviceNames().get(targetZone));
            boolean serverAvailable = isBusy();
            if (deviceAddress != null) {
                SSLSocketJNI ssl = new SSLSocketJNI();
                return ssl.requestAlexaServiceSetRequestSoundEndEnabledNegotiation(deviceAddress, isRequestSoundEnd, serverAvailable, 20);
            }
        }

        return false;
    }

    /**
     * The key's volume is set with value in both slots; an unknown udn does nothing.
     */
    void setPresetValue(String udn, String key, int value) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(udn);
            if (session != null) {
                session.setDeviceVolume(key, value, value);
            } else {
                return;
            }
        }
    }

    /**
     * Waits in a tight loop while setNetworkInfo is swapping snapshots, then records the zone's
     * linked device in the current one; resetZone passes null here.
     */
    synchronized void setPrimarySpeakerDeviceId(String udn, int zNumber) {
        while (autoConnect);
        if (networkInfo != null) {
            networkInfo.setLinkedDevice(udn, zNumber);
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - mNetworkInformation was null in setCurrentPrimarySpeakerDeviceId()!!");
        }

    }

    /**
     * Removes and returns the device's flag under deviceLock; null when none was stored.
     */
    Boolean removeCachedValue(String deviceId) {
        synchronized (deviceLock) {
            return deviceFlags.remove(deviceId);
        }
    }

    boolean setRequestSoundStartEnabled(DeviceGroup g, int targetZone, boolean isRequestSoundStartEnabled) throws DeviceGroup.GroupException {
        checkCompatible(g);

        if ((DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == g.getType()) && (g.getDeviceNames().size() > targetZone)) {
            String deviceAddress = getDeviceIpAddress(g.getDeviceNames().get(targetZone));
            boolean serverAvailable = isBusy();
            if (deviceAddress != null) {
                SSLSocketJNI ssl = new SSLSocketJNI();
                return ssl.requestAlexaServiceSetRequestSoundStartEnabledNegotiation(deviceAddress, isRequestSoundStartEnabled, serverAvailable, 20);
            }
        }

        return false;
    }

    /**
     * The name must pass getInputName and stay non-empty after escaping, and network information
     * must exist; renameDevice then receives key as its zone number.
     */
    void updateDeviceValue(String udn, String name, int key) {

        // Verify the name
        String newDeviceName = getInputName(name);
        if (newDeviceName == null) {
            return;
        }

        // Escape the XML characters and verify the string
        newDeviceName = DeviceUtils.escapeXml(newDeviceName);
        if (newDeviceName.contentEquals("")) {
            return;
        }

        // Only send when network information is available
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation == null) {
            return;
        }

        renameDevice(udn, newDeviceName, key);

    }

    /**
     * Wraps target in a one-element list for startSpeakerTask, which starts a DisconnectTask
     * through the device's first speaker.
     */
    void addToStereoPair(DeviceGroup device, DeviceGroup target) throws DeviceGroup.GroupException {
        List<DeviceGroup> devices = new ArrayList<>();
        devices.add(target);
        startSpeakerTask(device, devices);
    }

    /**
     * Average signal strength over the group's devices with integer division; 0 for an empty
     * group.
     */
    int getAverageLevel2(DeviceGroup g) {
        List<String> devices = g.getDeviceNames();
        int average = 0;
        if (devices.size() > 0) {
            int sum = 0;

            for (String udn : devices) {
                sum += getSignalStrengthOf(udn);
            }
            average = sum / devices.size();
        }

        return average;
    }

    /**
     * null until hasBluetooth has cached an adapter.
     */
    String getBluetoothAddress() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getAddress();
        }
        return null;
    }

    void setRedistributionActive(boolean enabled) {
        redistributionActive = enabled;
    }

    boolean isAvsNotificationSoundsEnabled3(DeviceGroup devGrp, int i, boolean needsVerification) throws DeviceGroup.GroupException {
        if (needsVerification) {
            checkCompatible(devGrp);
        }

        boolean enabled = false;
        List<String> udns = devGrp.getDeviceNames();
        String udn;
        DeviceInfo info;
        NetworkInformation networkInformation = getNetworkInfo();
        if (networkInformation != null) {

            // For a stereo pair with a device at i only that device counts; any other group is
            // enabled when any device has feature 21.
            if ((DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) && (devGrp.getDeviceNames().size() > i)) {
                udn = devGrp.getDeviceNames().get(i);
                info = networkInformation.getDeviceById(udn);
                if (info != null) {
                    if (info.hasFeature21()) {
                        enabled = true;
                    }
                }
            } else {
                for (String u : udns) {
                    udn = u;
                    info = networkInformation.getDeviceById(udn);
                    if (info != null) {
                        if (info.hasFeature21()) {
                            enabled = true;
                            break;
                        }
                    }
                }
            }
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }
        return enabled;
    }

    void setPaused(boolean setPaused) {
        paused = setPaused;
    }

    /**
     * Sums the volume of every device in the groups connected to the zone; each such device must
     * be known to network information.
     */
    float getTotalVolume(int zoneId) {
        float totalVolume = 0;
        List<DeviceGroup> devices = getSearchResults(zoneId, SortOrder.CONNECTED_TO_ZONE, true);
        if (null != devices) {
            for (DeviceGroup device : devices) {
                if (device != null) {
                    for (String udn : device.getDeviceNames()) {
                        totalVolume += getNetworkInfo().getDeviceById(udn).getVolume();
                    }
                }
            }
        }
        return totalVolume;
    }

    /**
     * Sends the sleep mode request to the group's first device; false when its address is unknown.
     */
    boolean setSleepMode(DeviceGroup devGrp, boolean enabled) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);

        String deviceAddress = getDeviceIpAddress(devGrp.getDeviceNames().get(0));

        boolean sleepSuccess = false;

        boolean serverAvailable = isBusy();

        if (deviceAddress != null) {
            // Send the request
            SSLSocketJNI ssl = new SSLSocketJNI();
            sleepSuccess = ssl.setSleepModeNegotiation(deviceAddress, enabled, serverAvailable, 20);
        }

        return sleepSuccess;
    }

    /**
     * One ListCallTaskD per device list listener onto the handler.
     */
    private void notifyUpdateListeners(List<SpeakerSetupConfig> zoneSettings) {
        synchronized (deviceListListeners) {
            for (DeviceListListener listener : deviceListListeners) {
                handler.post(new ListCallTaskD(this, listener, zoneSettings));
            }
        }
    }

    /**
     * One ListCallTaskA per device list listener onto the handler.
     */
    private void notifyRefreshListeners(List<SpeakerSetupConfig> zoneSettings) {
        synchronized (deviceListListeners) {
            for (DeviceListListener listener : deviceListListeners) {
                handler.post(new ListCallTaskA(this, listener, zoneSettings));
            }
        }
    }

    String getDeviceName(int i) {
        return aliases[i];
    }

    /**
     * The session's volume by device id, or 0 for an unknown id.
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
        // "v1.2-3" gives "123"; a string without digits gives "".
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
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        if (id != null) {
            String err = new SSLSocketJNI().headFiInputSourceRequestNegotiation(id, isBusy(), 20);
            // The literal "NULL" from the negotiation counts as no answer and yields "".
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
     * Drops service accounts, the Wi-Fi receiver, every listener and every session, speaker and
     * watcher map; each map is cleared under its own lock.
     */
    void reset() {
        serviceAccounts.clear();
        stopWifiMonitor();
        eventListeners.clear();
        stateCallbacks.clear();
        serviceGroupListeners.clear();
        errorReporter = null;
        synchronized (deviceStates) {
            deviceStates.clear();
        }
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
        synchronized (sessionListeners) {
            sessionListeners.clear();
        }
        synchronized (deviceMap) {
            deviceMap.clear();
        }
        synchronized (deviceListListeners) {
            deviceListListeners.clear();
        }
        synchronized (entriesById) {
            entriesById.clear();
        }
        synchronized (deviceInfoByName) {
            deviceInfoByName.clear();
        }
        synchronized (zoneDeviceFlags) {
            for (Map<String, Boolean> m : zoneDeviceFlags) {
                m.clear();
            }
        }
    }

    boolean isAmazon3PDARegistered2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        NetworkInformation t = getNetworkInfo();
        // True as soon as any device reports feature 15; false without network information.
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
        // Stereo pairs only, and only when a device exists at index speaker; anything else gives
        // false.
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
        // Asks the group's first device; false when its address is unknown.
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            return jni.requestAlexaServiceLogoutNegotiation(id, fs, 20);
        }
        return false;
    }

    void removeDeviceListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    void removeGroupListener(StateCallback listener) {
        stateCallbacks.remove(listener);
    }

    /**
     * For each speaker with a registered DeviceEntry, posts its listener once when any option
     * value differs, ignoring case, from findGroupId.
     */
    private void notifyChangedDevices(List<SpeakerSetupConfig> changedDevices, String currentDateTimeString) {
        for (SpeakerSetupConfig ubdSpeaker : changedDevices) {
            String deviceId = ubdSpeaker.getGroupId();
            DeviceEntry entry = entriesById.get(deviceId);
            if (entry != null) {
                Map<String, String> keyValues = entry.options;
                for (Map.Entry<String, String> t : keyValues.entrySet()) {
                    String k = t.getKey();
                    String value = ubdSpeaker.findGroupId(k);
                    if (!t.getValue().equalsIgnoreCase(value)) {
                        postSpeakerConfig(ubdSpeaker, entry.config, currentDateTimeString);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A new source starts out as not ready.
     */
    void setDbSource(String src) {
        this.dbSource = src;
        this.dbSourceReady = false;
    }

    /**
     * Persisted at once under the same key initialize reads.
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
        // IDLE unless the first device is known to network information.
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
        // The device id is sent along with its own address.
        checkCompatible(group);
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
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
        // Asks the group's first device; false when its address is unknown.
        String id = getDeviceIpAddress(group.getDeviceNames().get(0));
        boolean fs = isBusy();
        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();
            return jni.requestAlexaServiceSetupSkipNegotiation(id, fs, 20);
        }
        return false;
    }

    boolean isAvsNotificationSoundsEnabled2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        // True as soon as any device reports feature 34; false without network information.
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
        // Stereo pairs only, and only when a device exists at index speaker.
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
            // A stereo pair with a device at speaker checks only that device; other groups are
            // enabled when any device has feature 34.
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
     * Marks the zone attempting, stops discovery, starts its command thread and runs
     * ZonePairingTask on a thread of its own.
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
        // "off" without network information, otherwise the device's power state.
        NetworkInformation t = getNetworkInfo();
        if (t == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - externalInputForDevice() failed since there is no network information!");
            return "off";
        } else {
            return t.getPowerState(deviceId);
        }
    }

    boolean isAvsRequestSoundStartEnabled2(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }

        //Check the feature
        NetworkInformation t = getNetworkInfo();
        // True as soon as any device reports feature 35; false without network information.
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
     * One ListCallTaskB per device list listener onto the handler.
     */
    private void notifyPlaybackListeners(final List<SpeakerSetupConfig> changed) {
        synchronized (deviceListListeners) {
            for (final DeviceListListener listener : deviceListListeners) {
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
            // A stereo pair with a device at speaker checks only that device; other groups are
            // enabled when any device has feature 35.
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
     * The volumes array is indexed by the third argument; without network information delta is
     * stored there, otherwise the device's volume and level both get delta and the entry is read
     * back through getVolumeLevel2.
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
        // The delay is multiplied by 10 before sending, so 25 becomes 250; the value argument is
        // always 0.
        checkCompatible(group);
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        boolean fs = isBusy();

        PlayFiLogger.logDebug("sdk", "playbackAdditionalDSPDelay - deviceId: " + deviceId + ", ipAddress: " + id + ", dspDelayMS: " + dspDelayMS);

        if (id != null) {
            SSLSocketJNI jni = new SSLSocketJNI();

            int dspValue = 0;
            int dspDelayUS = dspDelayMS * 10;

            return jni.playbackCommandNegotiation(id, dspValue, dspDelayUS, fs, 20);
        }
        return false;
    }

    /**
     * While bit 8 is set, maps the value through the model's inverse table; 241, 242, 243, 255, a
     * null id, an unknown model or a missing key return the input unchanged.
     */
    int getLocalVolume(String deviceId, int speaker) {
        if (hasFlag8()) {
            if (speaker != 255 && speaker != 241 && speaker != 242 && speaker != 243 // Skip reserved speaker IDs
                    && deviceId != null) {
                SparseIntArray sparseArray = cachedVolumeLevels.get(deviceId);
                if (sparseArray != null) {
                    // -1 is the default SparseIntArray.get returns for a missing key.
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
        // Stereo pairs only, and only when a device exists at index speaker; otherwise "".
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
     * TrackSeekRunnable on a new thread.
     */
    synchronized void startVolumeUpdate(int volume, int zoneIndex) {
        Thread thread = new Thread(new TrackSeekRunnable(PlayFiSingleton.this, zoneIndex, volume));
        thread.start();
    }

    /**
     * Each event is dispatched right away instead of being batched.
     */
    public void trackEvent(String category, String action, String label, int value) {
        if (analyticsTracker != null) {
            analyticsTracker.trackEvent(category, action, label, value);
            analyticsTracker.dispatch();
        }
    }

    /**
     * Forward table counterpart of getLocalVolume: if a model's row maps level 30 to 24, this
     * returns 24 for 30, and getLocalVolume returns 30 for 24 when 24 first appears at level 30.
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

    boolean isAvsSoundsEnabled(DeviceGroup group, boolean checkGroup) throws DeviceGroup.GroupException {
        if (checkGroup) {
            checkCompatible(group);
        }
        //Check the feature
        NetworkInformation t = getNetworkInfo();
        // True as soon as any device reports feature 36; false without network information.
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
     * StartPlaybackTask on a new thread.
     */
    synchronized void startPlayback(String deviceId, String soundName, String uri, int flags) {
        Thread thread = new Thread(new StartPlaybackTask(PlayFiSingleton.this, flags, deviceId, soundName, uri));
        thread.start();
    }

    boolean isDeviceLinkedToPrimary(String uuid, int zoneIndex) {
        // false without network information, otherwise the snapshot's linked-to-primary answer for
        // that zone.
        NetworkInformation t = getNetworkInfo();
        if (t == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getIsDeviceLinkedToPrimary() failed since there is no network information!");
            return false;
        }
        return t.isLinkedToPrimary(uuid, zoneIndex);
    }

    /**
     * IP address of the device, or null when it or the network information is unknown.
     */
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
        synchronized (sessionListeners) {
            return sessionListeners.remove(listener);
        }
    }

    /**
     * "off" for a group without speakers.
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
     * Values 2 to 99 come back as text directly; anything else is replaced by the device's
     * secondary volume as float text, such as "40.0", or null when the device is unknown.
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


    private void notifyPairingListeners(final List<PlayFiSession> presetDevices, final String newIpAddress) {
        synchronized (sessionListeners) {
            for (final PlayFiSessionListener listener : sessionListeners) {
                handler.post(new SessionsRemovedTask(PlayFiSingleton.this, listener, presetDevices, newIpAddress));
            }
        }
    }

    /**
     * Total device volume against 100 per connected group: one device at 80 and a pair at 70 each
     * give 220 against 200, so false.
     */
    boolean isVolumeBelowLimit(int zoneIndex) {
        return getTotalVolume(zoneIndex) <= getConnectedPercent(zoneIndex);
    }

    private boolean isReceiver(DeviceGroup group, NetworkInformation t) {
        // A receiver group that also has auxiliary inputs for this network
        return group.getSpeakerRole() == DeviceType2.RECEIVER && isAuxInputForDevice(group, t);
    }

    /**
     * Posts each non-empty list to its own listener task, and sends a plain change notice when the
     * first, second and fourth lists were all empty; the third list does not count for that.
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

        if (presetDevices != null && presetDevices.size() > 0) {
            notifyPairingListeners(presetDevices, newIpAddress);
        }

        if (unchangedDevices != null && unchangedDevices.size() > 0) {
            notifyPresetListeners(unchangedDevices, newIpAddress);
            // notifyPresetChanges reads pendingCallbacks, so it runs under that map's lock.
            synchronized (pendingCallbacks) {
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
     * null when there is no network information or it lists no device, so callers check for null.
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
        // A null group does nothing.
        if (group != null) {
            if (doCheckCompatible) {
                checkCompatible(group);
            }
            String primaryDeviceId = group.getFirstDeviceName();
            if (primaryDeviceId != null) {
                // The zone is marked attempting before anything else, so counts taken meanwhile
                // see it.
                setZoneState(ControllerConstants.ControllerState.ATTEMPTING_TO_PAIR_STATE, zoneIndex);
                // Track our secondary device.
                if (group.getType() != DeviceGroup.GroupType.SINGLE_DEVICE && group.getDeviceNames().size() > 1) {
                    // For a group of two or more, a PairingStateListener follows the second
                    // device.
                    String secondaryDeviceId = group.getDeviceNames().get(1);
                    this.addPlayerListener(new PairingStateListener(this, zoneIndex, secondaryDeviceId));
                }
                setSending(true);
                // Check for redistribution
                if (zoneIndex == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE) && channelKind == ChannelKind.LINE_IN) {
                    // Redistribution over line-in clears both redistribution id lists and takes
                    // the zone volume from the first device, 25 when it is unknown.
                    synchronized (redistributionLock) {
                        pendingIds.clear();
                        deviceIds.clear();
                    }
                    List<String> deviceNames = group.getDeviceNames();
                    DeviceInfo info = getNetworkInfo().getDeviceById(deviceNames.get(0));
                    int volume = 25;
                    boolean foundSixCh = false;
                    if (info != null) {
                        volume = Math.round(info.getVolume());
                        foundSixCh = info.hasFeature3();
                    }
                    // Fall back to the default volume when the stored one is 255
                    if (!foundSixCh && volume == 255) {
                        // 255 without feature 3 falls back to 25; with feature 3 a 255 is kept.
                        volume = 25;
                    }
                    volumes[zoneIndex] = volume;
                }
                // Clear out any retrying calls
                synchronized (zoneLocks[zoneIndex]) {
                    // Clears the zone's last event so a retry starts without a stale one.
                    pendingPairs[zoneIndex] = null;
                }
                // A primary available to pair or link, or ignoreLinking, goes straight to pairing;
                // otherwise the last-user-wins path negotiates for the speaker first.
                if (ignoreLinking || getDeviceAvailability(primaryDeviceId, zoneIndex) == PairingState.AVAILABLE_TO_PAIR_OR_LINK) {
                    sendPairWithPrimary(primaryDeviceId, volumes[zoneIndex], useNtpToRecalcSlave, channelKind, zoneIndex);
                } else {
                    sendPairWithThePrimaryDeviceCommand(primaryDeviceId, volumes[zoneIndex], useNtpToRecalcSlave, channelKind, zoneIndex);
                }
            }
        }
    }

    /**
     * Compares two session maps by key: keys only in the first map go to the first reference, keys
     * in both with unequal sessions to the second, keys only in the second map to the third, and
     * equal ones to the fourth.
     */
    private void diffDeviceMaps(TreeMap<String, PlayFiSession> lastDeviceMap, TreeMap<String, PlayFiSession> newDeviceMap, AtomicReference<List<PlayFiSession>> removedDevices, AtomicReference<List<PlayFiSession>> pairingDevices, AtomicReference<List<PlayFiSession>> presetDevices, AtomicReference<List<PlayFiSession>> unchangedDevices) {
        List<PlayFiSession> newDevices = null;

        // Lists stay null when empty, and matched keys report the first map's session.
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
        // Stopping discovery first frees the broadcaster and listener before the pairing exchange.
        stopSearching();
        // Ensure that a command thread is running
        startCommandThread(zoneIndex);
        Thread thread = new Thread(new DeviceCommandTask(PlayFiSingleton.this, zoneIndex, deviceId, volume, useNtpToRecalcSlave, channelKind));
        thread.start();
    }

    /**
     * Wraps secondary in a one-element list and hands it to sendGroupCommand with the callback id
     * as the command.
     */
    void addToGroup(final DeviceGroup primary, final DeviceGroup secondary, final String callbackUuid) throws DeviceGroup.GroupException {
        List<DeviceGroup> secondaries = new ArrayList<>();
        secondaries.add(secondary);
        sendGroupCommand(primary, secondaries, callbackUuid);
    }

    /**
     * SocketDisconnectTask on a new thread for the first device.
     */
    void openSpeaker(DeviceGroup group) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String id = getDeviceIpAddress(group.getFirstDeviceName());
        if (id != null) {
            Thread thread = new Thread(new SocketDisconnectTask(PlayFiSingleton.this, id));
            thread.start();
        }
    }

    /**
     * SourceChangeTask on a new thread with the first device's id, address and the callback id.
     */
    void connectSpeaker(DeviceGroup group, String callbackUuid) throws DeviceGroup.GroupException {
        checkCompatible(group);
        String deviceId = group.getDeviceNames().get(0);
        String id = getDeviceIpAddress(deviceId);
        if (id != null) {
            Thread thread = new Thread(new SourceChangeTask(PlayFiSingleton.this, deviceId, id, callbackUuid));
            thread.start();
        }
    }

    void setSource(int zoneIndex, ErrorType errorType) {
        zoneErrors[zoneIndex] = errorType;
    }

    /**
     * Bits 128 and 256.
     */
    void setExtraFlags(boolean enabledFlagS, boolean flag8) {
        setFlagBit(128, enabledFlagS);
        setFlagBit(256, flag8);
    }

    public void setStatusListener(ResponseCallback handler) {
        errorReporter = handler;
    }
	
	void setRepeatMode(int zoneNumber, RepeatMode repeatMode) {
		// Only when ready for commands, meaning a context exists and at least one zone is paired;
		// an unlisted mode is sent as repeat off.
		if (isReadyForCommands()) {
			String repeatModeString = "";
			switch (repeatMode) {
			case REPEAT_ALL: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL.getValue();
				break;
			}
			case REPEAT_ONE: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE.getValue();
				break;
			}
			case REPEAT_OFF: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
				break;
			}
			default: {
				repeatModeString = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
				break;
			}
			}
			new Thread(new RepeatModeUpdateTask(this, zoneNumber, repeatModeString)).start();
		}
	}
	
	/**
	 * Sends a list of devices on a background thread.
	 */
	@Deprecated
	public void sendDeviceList(final List<String> serviceAccounts) {
		// RearChannelConnectTask on a new thread with the given list.
		new Thread(new RearChannelConnectTask(this, serviceAccounts)).start();
	}
	
	/** 
	 * Links a rear speaker on a background thread if the given device contains it and its primary device has a known IP address.
	 * @param device The SpeakerSetupConfig to check.
	 * @param newRearId ID of the rear speaker that is to be linked.
	 * @param gen2MobileSetupContext Setup context passed to the linking task.
	 * @param vol The volume passed to the linking task.
	 * @return whether the device contains the given rear speaker.
	 */
	@Deprecated
	boolean linkDeviceAsync(final SpeakerSetupConfig device, final String newRearId, final String gen2MobileSetupContext, final int vol) {
		// Returns whether the config contains the rear id; the linking task starts only when the
		// primary's address is known as well.
		final boolean deviceIsLinkedToMobile = device.hasDevice(newRearId);
		if (deviceIsLinkedToMobile) {
			final String ipAddress = getDeviceIpAddress(device.getPrimaryDeviceId());
			if (ipAddress != null) {
				new Thread(new RearChannelLevelTask(this, device, newRearId, ipAddress, gen2MobileSetupContext, vol)).start();
			}
		}
		return deviceIsLinkedToMobile;
	}
	
	/**
	 * Converts the RepeatMode enumerations into their String equivalents that get sent to the device.
	 */
	String repeatModeToString(RepeatMode rm) {
		// Same mapping as setRepeatMode: unlisted modes become repeat off.
		String s2 = "";
		switch (rm) {
		case REPEAT_ALL: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ALL.getValue();
			break;
		}
		case REPEAT_ONE: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_ONE.getValue();
			break;
		}
		case REPEAT_OFF: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
			break;
		}
		default: {
			s2 = TransportControlCommand.TRANSPORT_CONTROL_REPEAT_OFF.getValue();
			break;
		}
		}
		return s2;
	}

	/**
	 * Removes a broadcast listener.
	 * @return whether the DeviceListListener existed
	 */
	boolean removeBroadcastListener(final DeviceListListener dbl) {
		synchronized (deviceListListeners) {
			return deviceListListeners.remove(dbl);
		}
	}
	
	/**
	 * Method to remove rear speakers from a specific device.
	 * @param deviceId ID of the primary playfi device
	 * @param gen2MobileSetupContext setup context passed to the device
	 * @param channel the channel to remove
	 * @return whether the call to multichannelRemove was successful.
	 */
	private boolean multichannelRemoveDevice(final String deviceId, final String gen2MobileSetupContext, final ChannelMode channel) {
		// The channel mode becomes its one-letter suffix through channelSuffix.
		final String ipAddress = getDeviceIpAddress(deviceId);
		final SSLSocketJNI local = new SSLSocketJNI();
		final boolean success = local.multichannelRemove(ipAddress, isBusy(), gen2MobileSetupContext, channelSuffix(channel));
		return success;
	}
	
	/**
	 * Converts the Shuffle state values into their String equivalents that get sent to the device.
	 */
	String shuffleModeToString(boolean shuffleActive) {
		// Shuffle on or off as the transport control strings.
		String result = "";
		if (shuffleActive) {
			result = TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_ON.getValue();
		} else {
			result = TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_OFF.getValue();
		}
		return result;
	}
	
	/**
	 * Checks whether the zone's primary speaker sent a keep alive recently enough. If not and reconnect is set, the zone is unpaired.
	 * @return whether the zone is still paired to its primary speaker
	 */
	PrimaryDeviceState checkKeepAliveLost(final boolean reconnect, final int zoneNumber) {
		// A lost Wi-Fi connection takes precedence over every other check; with reconnect set and
		// a mark present it reports unpair-wifilost once.
		if (wifiLost) {
			if (reconnect && getTimestamp(zoneNumber) != 0) {
				final int time = (int)((System.currentTimeMillis() - getTimestamp(zoneNumber)) / 1000);
				PlayFiLogger.logInfo("sdk" + zoneNumber, "Reporting unpair-wifilost, time: " + time);
				setTimestamp(0, zoneNumber);
				trackEvent("devices", context.getPackageName(), "unpair-wifilost", time);
			}
			return PrimaryDeviceState.WIFI_LOST_OR_ACCESS_POINT_CHANGED;
		} else {
			final ControllerState state = getChannelState(zoneNumber);
			// A zone that is searching, found-not-paired or not paired counts as lost at once.
			if (state == ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE || state == ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE || state == ControllerState.ZONE_NOT_PAIRED) {
				PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - Zone Number: " + zoneNumber + ", About to return PRIMARY_PLAYFI_DEVICE_LOST because Current State: " + state + ", Keep Alive not sent in " + (System.currentTimeMillis() - timestamps[zoneNumber]));
				return PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST;
			} else {
				// 32 s without a keep alive means lost, or 64 s while the channel is in UPDATE
				// mode; 40 s of silence is lost normally but still paired during an update.
				int timeoutDelay = 32000;
				if (channels[zoneNumber] != null && channels[zoneNumber].getSpeakerMode() == ChannelKind.UPDATE) {
					timeoutDelay = 64000;
					PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - we are setting keep alive timeout to " + timeoutDelay);
				}
				if (System.currentTimeMillis() - timestamps[zoneNumber] < timeoutDelay) {
					speakerLost[zoneNumber] = false;
					return PrimaryDeviceState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
				} else {
					PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - Speaker keep alive wasn't received within " + timeoutDelay + " milliseconds. We are assuming that it is 'dead'.");
					// speakerLost records whether the zone was streaming when its speaker went
					// silent.
					if (ControllerState.PAIRED_CURRENTLY_STREAMING_STATE == state) {
						speakerLost[zoneNumber] = true;
					} else {
						speakerLost[zoneNumber] = false;
					}
					// Only with reconnect requested and auto reconnect enabled is the zone
					// unpaired here.
					if (reconnect && isAutoReconnectEnabled()) {
						// Reconnecting is flagged only for a zone still enabled while Wi-Fi is on.
						if (isZoneActive(zoneNumber) && isWifiEnabled()) {
							setReconnecting(true, zoneNumber);
						}
						// resetAndSet with false ends the command thread without notifying
						// listeners of the loss.
						resetAndSet(zoneNumber, false);
						// No zone paired and no other zone attempting sends everything back to
						// discovery; otherwise only this zone becomes not paired.
						if (countAllPairedZones() <= 0 && countAttemptingZones(zoneNumber) <= 0) {
							PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - successfully set the state to 'searching for playfi devices state' - numberOfPairedZones(): " + countAllPairedZones());
							setZoneState(ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
							for (int i = 1; i < 7; i++) {
								setZoneState(ControllerState.ZONE_NOT_PAIRED, i);
							}
							PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - primarySpeakerIsStillAlive() - startSearchingForPlayFiDevices()");
							resetAllZones();
						} else {
							PlayFiLogger.logError("sdk" + zoneNumber, "PlayFiSingleton - successfully set the state to ZONE_NOT_PAIRED - numberOfPairedZones(): " + countAllPairedZones());
							setZoneState(ControllerState.ZONE_NOT_PAIRED, zoneNumber);
						}
					}
					// The unpair-connectionlost report follows the same once-per-mark rule as the
					// Wi-Fi case.
					if (reconnect && getTimestamp(zoneNumber) != 0) {
						final int time = (int)((System.currentTimeMillis() - getTimestamp(zoneNumber)) / 1000);
						PlayFiLogger.logInfo("sdk" + zoneNumber, "Reporting unpair-connectionlost, time: " + time);
						setTimestamp(0, zoneNumber);
						trackEvent("devices", context.getPackageName(), "unpair-connectionlost", time);
					}
					return PrimaryDeviceState.PRIMARY_PLAYFI_DEVICE_LOST;
				}
			}
		}
	}

	/**
	 * Removes a listener from the list of registered listeners.
	 * @param GCES notifier to be removed
	 */
	void removeNotifier(final ServiceTypeCallback GCES){
		serviceGroupListeners.remove(GCES);
	}
	
	/** 
	 * This method returns a sorted list of the service accounts with a given type.
	 * @return A List containing the service accounts of the given type, empty if there are none.
	 * @param playfiDeviceType the type on which to filter
	 */
	List<ServiceAccount> getZonesByType(final ServiceAccount.ServiceType playfiDeviceType) {
		// Here we sort the devices list
		Collections.sort(serviceAccounts);
		// The sort above reorders the shared list itself, so later readers see it sorted; the
		// filtered copy keeps that order.
		List<ServiceAccount> filteredMusicServiceList = new ArrayList<ServiceAccount>();
		for (ServiceAccount musicService : serviceAccounts) {
			if (musicService.getType() == playfiDeviceType) {
				filteredMusicServiceList.add(musicService);
			}
		}
		return filteredMusicServiceList;
	}
	
	/**
	 * Whether Amazon Alexa is registered on the device at the given position of a stereo pair, or else on any device of the group.
	 */
	boolean isAlexaRegistered(final DeviceGroup group, final int pos, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		boolean result = false;
		final NetworkInformation local = getNetworkInfo();
		if(local == null) {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazonAlexaRegistered() failed since there is no network information!");
		} else {
			// A stereo pair with a device at pos checks only that device; other groups count when
			// any device has feature 31.
			if (group.getType() == GroupType.STEREO_PAIRED_DEVICES && group.getDeviceNames().size() > pos) {
				// This is specifically the case where we're checking grouped, paired devices.
				final String id = group.getDeviceNames().get(pos);
				final DeviceInfo deviceInfo = local.getDeviceById(id);
				if (deviceInfo != null && deviceInfo.hasFeature31()) {
					result = true;
				}
			} else {
				final List<String> ids = group.getDeviceNames();
				int i = 0;
				while (i < ids.size()) {
					final String id = ids.get(i);
					final DeviceInfo deviceInfo = local.getDeviceById(id);
					if (deviceInfo != null && deviceInfo.hasFeature31()) {
						result = true;
						break;
					}
					i++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Whether Amazon 3P DA is activated on any device of the group.
	 */
	boolean isAmazon3PDAActivated2(final DeviceGroup group, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		boolean result = false;
		final NetworkInformation local = getNetworkInfo();
		// True as soon as any device reports feature 32; false without network information.
		if(local != null) {
			final List<String> ids = group.getDeviceNames();
			int i = 0;
			while (i < ids.size()) {
				final String id = ids.get(i);
				final DeviceInfo deviceInfo = local.getDeviceById(id);
				if (deviceInfo != null && deviceInfo.hasFeature32()) {
					result = true;
					break;
				}
				i++;
			}
		} else {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazon3PDAActivated() failed since there is no network information!");
		}
		return result;
	}
	
	/**
	 * Removes a callback from the list of registered callbacks.
	 * @param ZSL zsl to be removed
	 */
	void removeCallback(final ZoneStateListener ZSL){
		zoneStateListeners.remove(ZSL);
	}
	
	/**
	 * Method to remotely unlink the devices of one group from another group's device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param deviceToUnlink group of the devices to be unlinked
	 */
	boolean remoteUnlinkDevice(final DeviceGroup mainDevice, final DeviceGroup deviceToUnlink) throws GroupException {
		// Unlinks each device of the second group through the first group's first named device,
		// sending that device's raw volume; the result is the last device's.
		checkCompatible(mainDevice);
		checkCompatible(deviceToUnlink);
		String controllingDeviceId = mainDevice.getFirstNamedDeviceName();
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		boolean result = false;
		final int vol = getDeviceVolumeRaw(controllingDeviceId);
		final boolean busy = isBusy();
		PlayFiLogger.logDebug("sdk", "remoteUnlinkDevice - deviceId: " + controllingDeviceId + ", ipAddress: " + ipAddress + ", volume: " + vol);
		if (ipAddress != null) {
			for (String deviceId: deviceToUnlink.getDeviceNames()) {
				PlayFiLogger.logDebug("sdk", "remoteUnlinkDevice - unlinkDeviceId: " + deviceId);
				result = new SSLSocketJNI().remoteLinkingNegotiation(false, ipAddress, deviceId, vol, busy, 20);
			}
		}
		return result;
	}
	
	/**
	 * Method to do a remote final update request with a given device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param deviceId Device ID to update.
	 * @param eTag eTag of the update
	 * @param newVersion New version
	 * @return the status code, or 0 if it is unknown
	 */
	int remoteFinalUpdateRequest(final DeviceGroup mainDevice, final String deviceId, final String eTag, final String newVersion) throws GroupException {
		checkCompatible(mainDevice);
		final List<String> deviceIDList = mainDevice.getDeviceNames();
		int result = 0;
		String controllingDeviceId = deviceIDList.get(0);
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		final boolean busy = isBusy();
		if (ipAddress != null) {
			final String[] statusCode = new String[1];
			// The status code comes back through the one-element array; a missing or non-numeric
			// code leaves 0.
			boolean res = new SSLSocketJNI().updateFinalRequestNegotiation(ipAddress, controllingDeviceId, deviceId, newVersion, eTag, busy, 20, statusCode);
			final String code = statusCode[0];
			PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteFinalUpdateRequest code: " + code + ", success: " + res);
			try {
				result = Integer.parseInt(code);
			} catch (Exception e) {
				PlayFiLogger.logWarning("sdk", "PlayFiSingleton - remoteFinalUpdateRequest - Failed to parseInt, error is " + e);
			}
		}
		return result;
	}
	
	/**
	 * Handles the loss of communication with a zone.
	 * <br />Marks the zone as lost and resets it.
	 * <br />Starts searching for devices if no zone is paired any more.
	 * <br />Records the COMMUNICATION_LOST event for the zone.
	 * @param notify Whether to notify registered listeners of the event.
	 */
	void communicationLost2(final int zoneNumber, final boolean notify) {
		// getInstance() is this same object. The zone is marked lost for consumeAnnouncePending,
		// then its event is cleared and it is unpaired with notification.
		getInstance().markZoneLost(zoneNumber);
		getInstance().resetAndSet(zoneNumber, true);
		
		// With nothing paired left, discovery restarts.
		if (countAllPairedZones() == 0) {
			PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - communicationLost() - startSearchingForPlayFiDevices()");
			resetAllZones();
		}
		// Stored after the reset, so the clearZoneState in resetAndSet cannot wipe it.
		setZoneEvent(zoneNumber, ControllerEvent.COMMUNICATION_LOST);
		
		if (notify) {
			notifyZoneEvent(ControllerEvent.COMMUNICATION_LOST, null, zoneNumber);
		}
	}
	
	/**
	 * Sets the most recent event of a zone.
	 * @param zoneNumber an int corresponding to the zone being set
	 * @param event the event to store
	 */
	void setZoneEvent(final int zoneNumber, final ControllerEvent event) {
		synchronized (zoneLocks[zoneNumber]) {
			pendingPairs[zoneNumber] = event;
		}
	}
	
	/**
	 * Method to do a remote recovery update request with a given device.
	 * @param mainDevice group of the main (controlling) speaker
	 * @param eTag eTag of the update
	 * @param newVersion New version
	 * @return the status code, or 0 if it is unknown
	 */
	int remoteRecoveryUpdateRequest(final DeviceGroup mainDevice, final String eTag, final String newVersion) throws GroupException {
		checkCompatible(mainDevice);
		final List<String> deviceIDList = mainDevice.getDeviceNames();
		int result = 0;
		String controllingDeviceId = deviceIDList.get(0);
		String ipAddress = getDeviceIpAddress(controllingDeviceId);
		final boolean busy = isBusy();
		if (ipAddress != null) {
			final String [] statusCode = new String[1]; 
			// Same status code handling as remoteFinalUpdateRequest: a missing or non-numeric code
			// leaves 0.
			boolean res = new SSLSocketJNI().updateRecoveryRequestNegotiation(ipAddress, controllingDeviceId, eTag, newVersion, busy, 20, statusCode);
			final String code = statusCode[0];
			PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest code: " + code + ", success: " + res);
			try {
				result = Integer.parseInt(code);
			} catch (Exception e) {
				PlayFiLogger.logWarning("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest - Failed to parseInt, error is " + e);
			}
		}
		return result;
	}
	
	/**
	 * Reads the volume of the session's device (or of the zone if there is no session) and, unless it is 255, sets it lowered by 10, but not below 0.
	 */
	synchronized void syncVolumeFromSpeaker(final int zoneNumber, PlayFiSession state) {
		NetworkInformation local = getNetworkInfo();
		if (local != null) {
			if (state == null) {
				state = commandListener.getPlayerState();
			}
			final boolean isBluetoothVolume = state != null;
			final String deviceId = (state != null ? state.getUdn() : null);
			// Session volume when a session exists, otherwise the zone volume; 255 leaves it
			// alone.
			final int volume = isBluetoothVolume ? getDeviceState(deviceId) : getVolumeLevel2(zoneNumber);
			if (volume != 255) {
				// 25 becomes 15, and anything under 10, such as 7, becomes 0.
				if (volume >= 10) {
					if (isBluetoothVolume) {
						setVolumeOf(deviceId, volume - 10);
					} else {
						setGlobalVolumeLevel2(volume - 10, zoneNumber);
					}
				} else {
					if (isBluetoothVolume) {
						setVolumeOf(deviceId, 0);
					} else {
						setGlobalVolumeLevel2(0, zoneNumber);
					}
				}
			}
		}
	}

	/**
	 * Finds out if the given DeviceGroup contains any device linked to the given zone.
	 * @param group - DeviceGroup object containing the devices to search through.
	 * @param zoneNumber - the associated zone.
	 * @return true if any device of the group is linked, false otherwise or if the group is null.
	 */
	boolean containsDeviceLinkedTo(final DeviceGroup group, final int zoneNumber) {
		// false for a null group or when no device is linked to the zone.
		if (group != null) {
			for (final String deviceId : group.getDeviceNames()) {
				if (isDeviceLinkedToPrimary(deviceId, zoneNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends a volume command to all devices of the given group.
	 */
	void setVolumeOfDevice2(final DeviceGroup group, final int percentage, final int deviceVolume, final int zoneNumber, final boolean isMultichannelVersion2) throws GroupException {
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		// Applies the volume to each device and re-reads the zone volume; without network
		// information only volumes changes.
		final NetworkInformation local = getNetworkInfo();
		if(local == null) {
			volumes[zoneNumber] = percentage;
			PlayFiLogger.logError("sdk", "PlayFiSingleton - setVolumeOfDevice() failed since there is no network information!");
		} else {
			// Loop through device set.
			for (final String deviceId : group.getDeviceNames()) {
				final VolumeControlType supportLevel = group.getVolumeControlByName(deviceId);
				// 241, 242 and 243 go only to devices with STEP volume control; for others a
				// warning is logged and nothing is sent.
				if ((percentage != 241 && percentage != 242 && percentage != 243) || supportLevel == VolumeControlType.STEP) {
					local.setVolumeAndLevel(deviceId, percentage, deviceVolume);
					// Devices linked to this zone get VolumeChangeTask with their current volume;
					// others go through connectDevice.
					if (isDeviceLinkedToPrimary(deviceId, zoneNumber)) {
						PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - setVolumeOfDevice - deviceIsLinkedToUs");
						sendVolumeDelayed(deviceId, percentage, (int) local.getVolumeForDevice(deviceId), zoneNumber);
					} else {
						PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - setVolumeOfDevice - !deviceIsLinkedToUs");
						connectDevice(deviceId, percentage);
					}
				} else {
					PlayFiLogger.logWarning("sdk", "PlayFiSingleton - setVolumeOfDevice - attempted to send STEP messages to " + deviceId + ". Why did this happen? Supports: " + supportLevel);
				}
			}
			volumes[zoneNumber] = getVolumeLevel2(zoneNumber);
		}
	}
	
	/**
	 * Tells whether the given speaker is available to pair to.
	 * @param deviceId String id of the speaker to check.
	 * @return the pairing status, or PAIRED_TO_OTHER_DEVICE if there is no network information.
	 */
	PairingState getDeviceAvailability(final String deviceId, final int zoneNumber) {
		// Without network information the device counts as paired to another device.
		final NetworkInformation local = getNetworkInfo();
		if (local == null) {
			PlayFiLogger.logError("sdk", "PlayFiSingleton - deviceIsAvailableToPairTo() failed since there is no network information!");
			return PairingState.PAIRED_TO_OTHER_DEVICE;
		} else {
			return local.getPairingStatus(deviceId, getBluetoothAddress(), zoneNumber);
		}
	}
	
	void resetCounter(){
		retryCount = 0;
	}
	
	/**
	 * Method to convert the enumeration into an integer. This makes the code easier to read
	 * for looping through the different Zones.
	 */
	public int getZoneNumber(final ZoneId zoneId) {
		// Inverse of getZoneForIndex; null and ZONE_0 give 0.
		int zone = 0;
		if (zoneId != null) {
			switch (zoneId) {
				case ZONE_1:
					zone = 1;
					break;
				case ZONE_2:
					zone = 2;
					break;
				case ZONE_3:
					zone = 3;
					break;
				case REDISTRIBUTION_ZONE:
					zone = 4;
					break;
				case REAR_CHANNEL_ZONE:
					zone = 5;
					break;
				case REMOTE_CONTROL_ZONE:
					zone = 6;
					break;
				default:
					break;
			}
		}
		return zone;
	}
	
	/**
	 * Loads data from a CSV file of volume normalization data
	 */
	private void loadVolumeNormalizationTable(final Context context) {
		// After a header line, each row is a model name followed by 101 integers for levels 0 to
		// 100; a short row or a non-number throws out of here, since only IO exceptions are
		// caught.
		try {
			final InputStream volFile = context.getAssets().open("VolumeNormalizationTable.csv");
			final BufferedReader in = new BufferedReader(new InputStreamReader(volFile, "UTF-8"));
			in.readLine(); // Header line
			String current = in.readLine();
			while (current != null) {
				final String[] columns = current.split(",");
				final String model = columns[0];
				final SparseIntArray volumeGroupData = new SparseIntArray();
				final SparseIntArray cachedVolumeLevelData = new SparseIntArray();
				int lastValue = 0;
				int lastOutput = 0;
				for (int level = 0; level <= 100; level++) {
					final int value = Integer.parseInt(columns[level + 1]);
					volumeGroupData.append(level, value);
					
					// Values skipped between rows map to the previous level, hence level - 1;
					// level 0 maps to itself.
					final int output = level > 0 ? level - 1 : level;
					
					// For a row 0, 3, 3, 5 the inverse gets 0→0, 1→0, 2→0, 3→1, 4→2 and 5→3.
					while (lastValue < value) {
						cachedVolumeLevelData.append(lastValue, output);
						lastOutput = output;
						lastValue++;
					}
					// A repeated value keeps the first level that produced it, so 3 stays at level
					// 1 in that example.
					if (cachedVolumeLevelData.indexOfKey(value) < 0) {
						cachedVolumeLevelData.append(value, level);
						lastOutput = level;
					}
					lastValue = value + 1;
				}
				
				// Values above the row's last value, up to 100, map to the last level written.
				if (lastValue <= 100) {
					while (lastValue <= 100) {
						cachedVolumeLevelData.append(lastValue, lastOutput);
						lastValue++;
					}
				}
				
				groupVolumes.put(model, volumeGroupData);
				cachedVolumeLevels.put(model, cachedVolumeLevelData);
				
				current = in.readLine();
			}
			in.close();
			volFile.close();
		} catch (FileNotFoundException fnf) {
			// A missing asset leaves the tables empty; any other read error ends initialization
			// with a RuntimeException.
			PlayFiLogger.logDebug("sdk", "Volume Normalization data unavailable");
		} catch (IOException e) {
			PlayFiLogger.logError("sdk", "IOException in initializeVolumeNormalizationData [" + e.getMessage() + "]");
			throw new RuntimeException("Unable to read volume normalization data");
		}
	}
	
	/**
	 * Wrapper for setVolumeForDeviceIds that uses the default zone.
	 */
	void playAudioCue(final DeviceGroup group, final String isSendingTone, final boolean isMultichannelVersion2) throws GroupException {
		// Renames through setVolumeForDeviceIds using the default zone's number.
		setVolumeForDeviceIds(group, isSendingTone, getZoneNumber(getDefaultZone()), isMultichannelVersion2);
	}
	
	/**
	 * Renames the device of a single device group after converting and escaping the given name. For a stereo pair it calls itself again with the group's zone.
	 * @param inputName the name to convert
	 */
	synchronized void setVolumeForDeviceIds(final DeviceGroup group, final String inputName, final int zoneNumber, final boolean isMultichannelVersion2) throws GroupException {
		// Renames a single device, or a stereo pair through renameStereoPairPreset; other group
		// types do nothing.
		if (isMultichannelVersion2) {
			checkCompatible(group);
		}
		String inputName2 = getInputName(inputName);
		if (inputName2 == null) {
			return;
		}
		inputName2 = DeviceUtils.escapeXml(inputName2);
		if (inputName2.contentEquals("")) {
			return;
		}
		final NetworkInformation local = getNetworkInfo();
		// A single device needs network information; the escaped name is sent with the zone
		// number.
		if (local != null && group.getType() == GroupType.SINGLE_DEVICE) {
			// Rename the single device.
			String id = group.getFirstDeviceName();
			renameDevice(id, inputName2, zoneNumber);
		} else if (group.getType() == GroupType.STEREO_PAIRED_DEVICES){
			// A stereo pair gets the unescaped inputName and the group's label as its old name.
			renameStereoPairPreset(group, inputName, group.getGroupLabel(), isMultichannelVersion2);
		}
	}
	
	/**
	 * Tries to parse a string into an integer. Returns -1 if the string does not contain an integer.
	 * @param sInt - The string to be converted to an integer.
	 * @return integer containing the the string (or -1 if the operation was not successful)
	 */
	int convertStringToInt(final String sInt) {
		// Any failure, including null, "" or a number above 2147483647, gives -1.
		int result = -1;
		try {
			result = Integer.parseInt(sInt);
		} catch (Exception e) {
			PlayFiLogger.logWarning("sdk", "PlayFiSingleton - convertStringToInt - Failed to parseInt, error is " + e);
		}
		return result;
	}
	
	/**
	 * Renames the device on a background thread.
	 * @param deviceId - String of the deviceId to target.
	 * @param inputName - String containing the new name of the device.
	 */
	synchronized void renameDevice(final String deviceId, final String inputName, final int zoneNumber) {
		// DeviceRenameTask on a new thread; the caller does not wait.
		new Thread(new DeviceRenameTask(this, zoneNumber, deviceId, inputName)).start();
	}
	
	/**
	 * Sets the volume of a device on a background thread.
	 * @param deviceId String id of the device to which we send commands
	 * @param volume the volume we're setting the device to
	 */
	synchronized void setVolumeOfDeviceAsync(final String deviceId, final int volume, final int zoneNumber) {
		// VolumeUpdateTask on a new thread; the caller does not wait.
		new Thread(new VolumeUpdateTask(this, zoneNumber, deviceId, volume)).start();
	}
	
	/**
	 * Registers a listener unless it is already registered.
	 * @param playerListener the listener
	 */
	void addPlayerListener(final EventListener playerListener) {
		// Adding the same listener twice has no effect.
		if (!eventListeners.contains(playerListener)) {
			eventListeners.add(playerListener);
		}
	}
	
	/**
	 * Registers a callback unless it is already registered.
	 * @param callback the callback
	 */
	void addGroupListener(final StateCallback callback) {
		// Adding the same callback twice has no effect.
		if (!stateCallbacks.contains(callback)) {
			stateCallbacks.add(callback);
		}
	}
	
	/**
	 * Notifies the registered listeners of a zone event on the handler's thread.
	 * @param event Event to pass to the listener(s)
	 * @param eventText Text passed along with the event
	 * @param zoneNumber zone of the event
	 */
	void notifyZoneEvent(final ControllerEvent event, final String eventText, final int zoneNumber) {
		// A VOLUME_REQUEST_SENT event is only passed on if hasFlag16() is set.
		if (event != ControllerEvent.VOLUME_REQUEST_SENT || hasFlag16()) {
			synchronized (eventListeners) {
				for (final EventListener listener : eventListeners) {
					if (listener != null) {
						// One SettingUpdateTask per non-null listener, posted to the main-thread
						// handler.
						handler.post(new SettingUpdateTask(this, listener, event, eventText, zoneNumber));
					}
				}
			}
		}
	}
	
	/**
	 * Notifies the registered callbacks of an event on the handler's thread.
	 * @param event Event to pass to the callback(s)
	 * @param deviceId String passed along with the event
	 */
	void notifyCallbacks(final OperationState event, final String deviceId) {
		// One NotifyListenerTask per non-null callback, posted to the main-thread handler.
		for (final StateCallback listener : stateCallbacks) {
			if (listener != null) {
				handler.post(new NotifyListenerTask(this, listener, event, deviceId));
			}
		}
	}
	
	/**
	 * Simple method to test a character
	 * @return Whether the input character is not allowed in a name.
	 */
	boolean isInvalidNameChar(char c) {
		// Letters and digits in any script, per Character.isLetterOrDigit, and the listed
		// punctuation are allowed; '&' or '/' is not.
		switch (c) {
			case '-':
			case ' ':
			case '.':
			case ',':
			case '(':
			case ')':
			case '+':
			case '\'':
			case '#':
			case '!':
			case ':':
			case '\"':
			case '@':
			case '?':
				return false;
			default:
				if (Character.isLetterOrDigit(c)) {
					return false;
				}
				return true;
		}
	}
	
	/**
	 * Adds an ID to the pendingIds list only if the zoneNumber is the redistribution zone.
	 */
	void addRedistributionDevice(final int zoneNumber, final String deviceId) {
		// Only the redistribution zone records ids here.
		if (zoneNumber == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)) {
			synchronized (redistributionLock) {
				pendingIds.add(deviceId);
			}
		}
	}
	
	/**
	 * Adds a device ID to or removes it from a zone's list.
	 * @param deviceId the device id of the device to add or remove
	 * @param addDevice whether to add the device (true) or remove it (false)
	 * @param zoneNumber a zone number as constructed by {@code getZoneNumber(ZoneId)}
	 */
	void updateGroupList(final String deviceId, final boolean addDevice, final int zoneNumber) {
		synchronized (groupLock) {
			// Removing an id that is not in the list does nothing; adding twice keeps two copies.
			final List<String> zoneIds = deviceIdsByZone.get(zoneNumber);
			
			// Either add the Device ID or remove the Device ID.
			if (addDevice) {
				zoneIds.add(deviceId);
			} else {
				zoneIds.remove(deviceId);
			}
		}
	}
	
	/**
	 * Updates every group of the zone that contains a device from the zone's device ID list.
	 * @param zoneNumber the associated zone.
	 * @throws GroupException 
	 */
	void refreshGroupDevices(int zoneNumber) throws GroupException {
		// Under groupLock, links each group of the zone that contains any id from the zone's list,
		// checking compatibility, each link on its own thread.
		synchronized (groupLock) {
			final List<String> deviceIdsForActiveGroup = deviceIdsByZone.get(zoneNumber);
			// Get the device groups associated with this zone.
			final List<DeviceGroup> devList = getZoneDevices(zoneNumber);
			int i = 0;
			DeviceGroup localList = null;
			while (devList != null && i < devList.size()) {
				localList = devList.get(i);
				for (final String deviceId : localList.getDeviceNames()) {
					if (deviceIdsForActiveGroup.contains(deviceId)) {
						linkDevice(localList, zoneNumber, true);
						break;
					}
				}
				i++;
			}
		}
	}
	
	/**
	 * Stores "link" or "unlink" for a device in the zone's attributes, or removes the device from them.
	 * @param deviceId the device id that we're updating
	 * @param isAddition whether to store the device (true) or remove it (false)
	 * @param linkState whether the device is linked; unused on removal
	 * @param zoneNumber zone number as constructed by {@code getZoneNumber(ZoneId)}
	 */
	synchronized void updateLinkState(final String deviceId, final boolean isAddition, final boolean linkState, final int zoneNumber) {
		// Stores "link" or "unlink" per device in the zone's attribute map, or removes the device.
		final HashMap<String, String> attributes = deviceAttributes.get(zoneNumber);
		if (isAddition) {
			if (linkState) {
				attributes.put(deviceId, "link");
			} else {
				attributes.put(deviceId, "unlink");
			}
		} else {
			attributes.remove(deviceId);
		}
	}
	
	/**
	 * Sends a volume command to the device on a background thread.
	 */
	private synchronized void sendVolumeDelayed(final String deviceId, final int volume, final int maxVolume, final int zoneNumber) {
		// VolumeChangeTask on a new thread with the device's current volume.
		new Thread(new VolumeChangeTask(this, zoneNumber, deviceId, volume, maxVolume)).start();
	}
	
	/**
	 * Sends remote volume level settings for a list of devices.
	 * @param senderId the deviceId of the device originating the command
	 * @param deviceIds the List of devices targeted by this command
	 * @param deviceVolumes List of volumes corresponding to deviceIds to set for each device
	 * @param groupId List of group IDs
	 */
	void sendVolumeLevels(final String senderId, final List<String> deviceIds, final List<String> deviceVolumes, final List<String> groupId) {
		// The size check throws before any thread starts.
		if (deviceIds.size() != deviceVolumes.size()) {
			throw new IllegalArgumentException("deviceId and volume level list should be of same size");
		}
		
		new Thread(new BatchRemoteVolumeNegotiationTask(this, senderId, deviceIds, deviceVolumes, groupId)).start();
	}
	
	/**
	 * Sends an audio cue to every device of the group.
	 * @param audioCueID the audio cue id to be played
	 * @return false if a device has no IP address or the cue could not be sent to it
	 */
	boolean sendAudioCue(final DeviceGroup group, final String audioCueID, final int zoneNumber) throws GroupException {
		// Every device is tried; one failure makes the result false but the rest still get the
		// cue.
		checkCompatible(group);
		boolean res = true;
		for (final String deviceId: group.getDeviceNames()) {
			// The volume comes from getRemoteVolume on the device's label, with the zone number as
			// the value.
			int vol = getRemoteVolume(getDeviceLabel(deviceId), zoneNumber);
			String ipAddr = getDeviceIpAddress(deviceId);
			boolean posted = false;
			if (!TextUtils.isEmpty(ipAddr)) {
				posted = new SSLSocketJNI().audioCueNegotiation(ipAddr, vol, isBusy(), audioCueID);
			}
			if (!posted) {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * Starts a scan with the given list of devices.
	 * @param outList List of devices
	 */
	void refreshDevices(final ArrayList<String> outList) {
		// Starts the scan task with 0 as its second argument.
		startScanTask(outList, 0);
	}

    /**
     * Turns one announcement round into sessions: each group is classified by its devices as
     * ignored, primary, linked or special source, then joined into sessions keyed by group id;
     * leftovers become one external session, and the result is diffed against and replaces
     * deviceStates.
     */
    void updateSessions(List<DeviceGroup> devices, NetworkInformation networkInfo, AtomicReference<List<PlayFiSession>> addedSessions, AtomicReference<List<PlayFiSession>> changedSessions, AtomicReference<List<PlayFiSession>> removedSessions, AtomicReference<List<PlayFiSession>> unchangedSessions) {
        TreeMap<String, PlayFiSession> treeMap = new TreeMap<String, PlayFiSession>();
        // mode string of a wifi sender -> group id
        TreeMap<String, String> treeMapB = new TreeMap<String, String>();
        // device name -> group id
        TreeMap<String, String> treeMapA = new TreeMap<String, String>();
        // groups not yet claimed by any session, keyed by their first device name
        TreeMap<String, DeviceGroup> unclaimedGroups = new TreeMap<String, DeviceGroup>();
        // getLocalAddress must return an address here.
        String inetAddress = getLocalAddress().getHostAddress();
        List<String> matchingNames = findMatchingNames(devices, networkInfo, inetAddress);
        // With one device or none on the network every session is marked standby.
        boolean flagT = networkInfo.getDeviceCount() <= 1;
        boolean reported = false;

        for (DeviceGroup group : devices) {
            List<String> stringList3 = group.getDeviceNames();
            // Every group starts unclaimed, keyed by its first device name; groups later claimed
            // by a session with a master are removed.
            unclaimedGroups.put(group.getFirstDeviceName(), group);
            List<String> linkedNames = new ArrayList<String>();
            Iterator<String> iterator6 = stringList3.iterator();
            String host = "";
            String serialNumber = "";
            String mac = "";
            String modeString = "";
            boolean ignored = false;
            String trackName = null;
            String artistName = null;
            String sessionId = null;
            String stationName = null;
            String serviceName = null;
            String lastUpdateTime = null;
            List<ZoneEntry> zoneMembers = null;
            boolean hasPrimary = false;
            boolean hasLinked = false;
            boolean wifiReceiver = false;
            boolean windowsPlayFi = false;
            boolean sharedPlaylist = false;
            boolean flagX = false;
            int lastRoute = -1;
            boolean flagY = false;
            boolean flagZ = false;
            String title = "";
            String primaryAddress = "";
            boolean wifiSender = false;
            boolean spotify = false;
            boolean alexa = false;
            boolean thirdPartyDa = false;
            boolean directStream = false;
            boolean qplayDmr = false;
            boolean dmr = false;
            boolean airPlay = false;
            boolean castMedia = false;
            boolean visible = false;

            while (iterator6.hasNext()) {
                String str = iterator6.next();
                DeviceInfo deviceInfo = networkInfo.getDeviceById(str);
                String deviceAddress = deviceInfo.getIpAddress();
                // A device paired to this phone hides its whole group.
                if (matchingNames.contains(str)) {
                    PlayFiLogger.logDebug("sdk", "Ignore speaker [" + group.getGroupLabel() + "] as it is paired to this device");
                    // Reported only while reportAnnounceErrors is true and a reporter exists, and
                    // only when the announced address is neither "null" nor this phone's address.
                    if (reportAnnounceErrors && this.errorReporter != null && !deviceAddress.equalsIgnoreCase("null") && !deviceAddress.equalsIgnoreCase(inetAddress)) {
                        PlayFiLogger.logDebug("sdk", "Inconsistent announce pulse for [" + group.getGroupLabel() + "]");
                        errorReporter.onFailure(new Throwable("Phone [" + inetAddress + "] paired with [" + str + "] but announce pulse has a different ip address [" + deviceAddress + "]"));
                        reported = true;
                    }
                    unclaimedGroups.remove(str);
                    ignored = true;
                    break;
                }

                wifiReceiver = deviceInfo.isWifiReceiver() || deviceAddress.equals("0.0.0.0");
                if (hasFlag1()) {
                    wifiSender = deviceInfo.isWifiSender() || deviceAddress.equals("888.888.888.888");
                    if (wifiSender) {
                        windowsPlayFi = deviceInfo.isWindowsPlayFi();
                    }
                }

                boolean airplayReceiver = deviceInfo.isAirplayReceiver();
                String presetName = deviceInfo.getPresetName();
                // A device with address "null", or flagged by isAirplayReceiver while not a wifi
                // receiver, is linked to another device rather than a primary.
                if (!wifiReceiver && (deviceAddress.equalsIgnoreCase("null") || airplayReceiver)) {
                    List<String> linkedDevices = deviceInfo.getLinkedDevices();
                    linkedNames.addAll(linkedDevices);
                    // The first linked name other than "null" decides: the group becomes linked,
                    // and is hidden when that name is paired to this phone.
                    for (String linkedName : linkedDevices) {
                        if (!linkedName.equalsIgnoreCase("null")) {
                            if (matchingNames.contains(linkedName)) {
                                PlayFiLogger.logDebug("sdk", "Ignore speaker [" + group.getGroupLabel() + "] as it is a linked to a primary speaker paired to this device");
                                unclaimedGroups.remove(str);
                                ignored = true;
                            }

                            hasLinked = true;
                            break;
                        }
                    }
                } else {
                    boolean directStreamCast = deviceInfo.isDirectStreamCastX();
                    boolean updating = deviceInfo.isUpdating();
                    // Devices casting directly, with feature 10 or updating are ignored, and wifi
                    // receivers qualify only while bit 1 is set; otherwise this device is the
                    // group's primary and its playback details are taken.
                    if (!directStreamCast && !deviceInfo.hasFeature10() && !updating && (!wifiReceiver || hasFlag1())) {
                        modeString = deviceInfo.getModeString();
                        trackName = deviceInfo.getTrackName();
                        artistName = deviceInfo.getArtistName();
                        sessionId = deviceInfo.getSessionId();
                        stationName = deviceInfo.getStationName();
                        serviceName = deviceInfo.getServiceName();
                        lastUpdateTime = deviceInfo.getLastUpdateTime();
                        host = deviceInfo.getHostAddress3();
                        lastRoute = deviceInfo.getLastRoute();
                        serialNumber = deviceInfo.getSerialNumber();
                        mac = deviceInfo.getMacAddress();
                        flagX = deviceInfo.hasFeature22();
                        flagY = deviceInfo.hasFeature23();
                        flagZ = deviceInfo.hasFeature24();
                        zoneMembers = deviceInfo.getZoneMembers();
                        primaryAddress = deviceAddress;
                        hasPrimary = true;
                    } else {
                        // Updating or casting devices also leave the unclaimed set, so their
                        // groups end up in no session.
                        if (updating || directStreamCast) {
                            unclaimedGroups.remove(str);
                        }

                        ignored = true;
                    }
                }

                if (ignored) {
                    break;
                }

                title = deviceInfo.getTitle();
                // With a real address, each preset name listed below marks a special source and
                // stops the scan of this group.
                if (!deviceAddress.equalsIgnoreCase("null")) {
                    if (presetName.equalsIgnoreCase("Spotify")) {
                        spotify = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:Alexa")) {
                        alexa = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:3Pda")) {
                        thirdPartyDa = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:DirectStream")) {
                        directStream = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:QPLAY-DMR")) {
                        qplayDmr = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:DMR")) {
                        dmr = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:AirPlay")) {
                        airPlay = true;
                        break;
                    }

                    if (presetName.equalsIgnoreCase("hide src:Cast_Media")) {
                        castMedia = true;
                        break;
                    }
                }

                // Non-receivers continue with the next device of the group; a wifi receiver takes
                // its visibility and stops.
                if (!wifiReceiver) {
                    if (wifiSender) {
                        sharedPlaylist = deviceInfo.hasFeature27();
                    }
                    // keep looking at the group's remaining devices
                    continue;
                }

                visible = deviceInfo.isVisible();
                break;
            }

            if (!ignored) {
                String stringL4 = group.getGroupId();
                List<String> arrayList3 = new ArrayList<String>();
                for (String str3 : group.getDeviceNames()) {
                    arrayList3.add(str3);
                    // Maps each device name to its group id; linked groups met later use it to
                    // find their primary's session.
                    treeMapA.put(str3, stringL4);
                }

                boolean bL = isReceiver(group, networkInfo);
                if (hasPrimary) {
                    String primaryKey;
                    boolean createSession;
                    // A wifi sender registers its mode string; a later primary whose address
                    // equals that string joins the sender's session instead of starting its own.
                    if (wifiSender) {
                        treeMapB.put(modeString, stringL4);
                        primaryKey = "";
                        createSession = true;
                    } else {
                        primaryKey = treeMapB.get(primaryAddress);
                        createSession = primaryKey == null;
                    }

                    if (createSession) {
                        // A session may already exist under one of the group's device names,
                        // created by a linked group seen earlier; it is re-keyed to the group id
                        // so those members stay with it.
                        PlayFiSession session = treeMap.get(stringL4);
                        if (session == null) {
                            for (String str3 : arrayList3) {
                                session = treeMap.get(str3);
                                if (session != null) {
                                    break;
                                }
                            }

                            if (session == null) {
                                session = new PlayFiSession(stringL4);
                            } else {
                                for (String str3 : arrayList3) {
                                    treeMap.remove(str3);
                                }

                                session.setUdn(stringL4);
                            }

                            treeMap.put(stringL4, session);
                        }

                        String sessionName = group.getGroupLabel();
                        // A session for the SPOTIFY preset takes its name from the matching
                        // service account when there is one, and is always visible.
                        if (spotify) {
                            ServiceAccount serviceGroup = findMatcher(group);
                            if (serviceGroup != null) {
                                sessionName = serviceGroup.getName();
                                session.setReady(true);
                            }

                            visible = true;
                        } else if (wifiReceiver) {
                            session.setTitle(title);
                        } else if (wifiSender) {
                            session.setTitle(title);
                            visible = sharedPlaylist;
                        } else {
                            visible = true;
                        }

                        session.setSessionType(getSessionType(spotify, wifiReceiver, directStream, wifiSender, alexa, thirdPartyDa, windowsPlayFi, qplayDmr, dmr, airPlay, castMedia));
                        session.updateState(sessionName, host, lastRoute, serialNumber, mac, primaryAddress, flagX);
                        session.updateDevice(group, true, visible, bL);
                        session.setDetails(trackName, artistName, sessionId, stationName, serviceName, lastUpdateTime, zoneMembers);
                        session.setGrouped(flagY);
                        session.setStandby(flagT);
                        session.setSeekable(flagZ);
                        // Sessions whose session id equals the sender's mode string are folded in:
                        // their master joins this session as a member and their own entries are
                        // removed.
                        if (wifiSender) {
                            // merge the sessions that follow this sender into its session
                            List<String> mergedUdns = new ArrayList<String>();
                            for (PlayFiSession other : treeMap.values()) {
                                if (modeString.equalsIgnoreCase(other.getSessionId())) {
                                    DeviceGroup master = other.getMaster();
                                    mergedUdns.add(other.getUdn());
                                    session.updateDevice(master, false, true, isReceiver(master, networkInfo));
                                }
                            }

                            for (String udn : mergedUdns) {
                                treeMap.remove(udn);
                            }
                        }
                    } else {
                        // The primary joins the sender's session as a non-master member; nothing
                        // happens if that session is gone.
                        PlayFiSession session = treeMap.get(primaryKey);
                        if (session != null) {
                            session.updateDevice(group, false, true, bL);
                        }
                    }
                } else if (hasLinked) {
                    // A linked group joins the session of its primary, found through the primary's
                    // group id, or creates a placeholder under the linked name until the primary
                    // appears.
                    for (String str3 : linkedNames) {
                        if (!str3.equalsIgnoreCase("null")) {
                            String sessionKey = treeMapA.get(str3);
                            if (sessionKey == null) {
                                sessionKey = str3;
                            }

                            PlayFiSession session = treeMap.get(sessionKey);
                            if (session == null) {
                                session = new PlayFiSession(str3);
                                treeMap.put(str3, session);
                            }

                            session.updateDevice(group, false, true, bL);
                            break;
                        }
                    }
                }
            }
        }

        Iterator<Map.Entry<String, PlayFiSession>> iterator10 = treeMap.entrySet().iterator();
        while (iterator10.hasNext()) {
            PlayFiSession session = iterator10.next().getValue();
            // Sessions without a master are placeholders whose primary never appeared; they are
            // dropped and reported, while kept sessions claim all their groups.
            if (session.hasMaster()) {
                for (DeviceGroup group : session.getSortedDevices()) {
                    unclaimedGroups.remove(group.getFirstDeviceName());
                }
            } else {
                PlayFiLogger.logDebug("sdk", "Ignoring session [" + session + "] as its Primary Speaker isn't known");
                iterator10.remove();
                if (reportAnnounceErrors && this.errorReporter != null) {
                    errorReporter.onFailure(new Throwable("Session [" + session + "] created without any primary speakers"));
                    reported = true;
                }
            }
        }

        // reportAnnounceErrors is static, so after the first round that reports anything no later
        // round reports again.
        if (reported) {
            reportAnnounceErrors = false;
        }

        // Leftover groups form one external-source session keyed by the group id of the first
        // leftover in device name order; that group is its master.
        if (!unclaimedGroups.isEmpty()) {
            PlayFiSession session = null;
            for (Map.Entry<String, DeviceGroup> entry : unclaimedGroups.entrySet()) {
                DeviceGroup group = entry.getValue();
                boolean flagK;
                if (session == null) {
                    session = new PlayFiSession(group.getGroupId());
                    session.setSessionType(SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION);
                    session.setGrouped(false);
                    session.setStandby(true);
                    session.setSeekable(false);
                    flagK = true;
                } else {
                    flagK = false;
                }

                session.updateDevice(group, flagK, true, isReceiver(group, networkInfo));
            }

            this.externalSession = session;
            treeMap.put(session.getUdn(), session);
        }

        // The new map goes first, so the references fill as added, changed, removed and unchanged;
        // the stored sessions are then replaced.
        synchronized (deviceStates) {
            diffDeviceMaps(treeMap, deviceStates, addedSessions, changedSessions, removedSessions, unchangedSessions);
            deviceStates.clear();
            deviceStates.putAll(treeMap);
        }
    }

    /**
     * Diffs against the stored sessions without replacing them; the stored map goes first here, so
     * the first reference gets keys only stored and the third keys only in the argument.
     */
    void applySessions(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> addedSessions, AtomicReference<List<PlayFiSession>> changedSessions, AtomicReference<List<PlayFiSession>> removedSessions, AtomicReference<List<PlayFiSession>> unchangedSessions) {
        synchronized (deviceStates) {
            diffDeviceMaps(deviceStates, sessions, addedSessions, changedSessions, removedSessions, unchangedSessions);
        }
    }

    void handleEmptyNetwork(NetworkInformation networkInfo) {
        if (networkInfo.getDeviceCount() != 0) {
            // Only a snapshot with zero devices is accepted.
            throw new IllegalStateException("handleEmptyNetworkInfo should handle only empty networks");
        }

        // With an empty group list, every stored session and speaker comes out as removed.
        ArrayList<DeviceGroup> arrayList = new ArrayList<DeviceGroup>();
        if (hasFlag32()) {
            AtomicReference<List<PlayFiSession>> addedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> removedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> changedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> unchangedSessions = new AtomicReference<List<PlayFiSession>>();

            updateSessions(arrayList, networkInfo, addedSessions, changedSessions, removedSessions, unchangedSessions);
            // Arguments follow notifyDeviceChanges' parameter order: added, changed, removed,
            // unchanged.
            notifyDeviceChanges(null, addedSessions.get(), changedSessions.get(), removedSessions.get(), unchangedSessions.get());
        }

        AtomicReference<List<SpeakerSetupConfig>> addedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> removedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> changedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> unchangedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        updateStandaloneSpeakers(arrayList, addedSpeakers, changedSpeakers, removedSpeakers, unchangedSpeakers);
        handleSpeakerLists(null, addedSpeakers.get(), changedSpeakers.get(), removedSpeakers.get(), unchangedSpeakers.get());
    }

    int getSessionValue(String sessionId, String str) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(sessionId);
            return session != null ? session.getDeviceVolume(str) : 0;
        }
    }

    /**
     * The command's value string is parsed as an int, and a non-number throws
     * NumberFormatException; 30 is passed where most negotiations pass 20.
     */
    boolean sendTransportCommand(String address, TransportControlCommand command) {
        int commandI = Integer.parseInt(command.getValue());
        boolean b = new SSLSocketJNI().transportControlRequestNegotiation(address, commandI, isBusy(), 30);
        PlayFiLogger.logDebug("sdk", "transportControlRequestNegotiation Command [" + command + "] Result [" + b + "]");
        return b;
    }

    /**
     * Checks the master and every child, flattens the children's device ids and sends them through
     * the master's first device on a MultiroomConnectTask thread; nothing is sent when that
     * address is unknown.
     */
    void sendGroupCommand(DeviceGroup master, List<DeviceGroup> children, String command) throws DeviceGroup.GroupException {
        List<String> childList = new ArrayList<String>();
        checkCompatible(master);
        for (DeviceGroup group : children) {
            checkCompatible(group);
            childList.addAll(group.getDeviceNames());
        }

        String address = getDeviceIpAddress(master.getDeviceNames().get(0));
        if (address == null) {
            return;
        }

        new Thread(new MultiroomConnectTask(this, childList, address, command)).start();
    }

    /**
     * Same checks and flattening as sendGroupCommand, ending in a DisconnectTask through the first
     * group's first device.
     */
    void startSpeakerTask(DeviceGroup firstGroup, List<DeviceGroup> secondGroup) throws DeviceGroup.GroupException {
        List<String> stringList = new ArrayList<String>();
        checkCompatible(firstGroup);
        for (DeviceGroup group : secondGroup) {
            checkCompatible(group);
            stringList.addAll(group.getDeviceNames());
        }

        String ip = getDeviceIpAddress(firstGroup.getDeviceNames().get(0));
        if (ip == null) {
            return;
        }

        new Thread(new DisconnectTask(this, stringList, ip)).start();
    }

    /**
     * Flattens both lists separately and sends them through the first group's first device on a
     * MultiroomReconfigTask thread.
     */
    void startMultiRoomTask(DeviceGroup paramDeviceFilterA, List<DeviceGroup> paramList1, List<DeviceGroup> paramList2) throws DeviceGroup.GroupException {
        List<String> stringListA = new ArrayList<String>();
        List<String> stringListB = new ArrayList<String>();
        checkCompatible(paramDeviceFilterA);
        Iterator<DeviceGroup> iterator3 = paramList1.iterator();
        while (iterator3.hasNext()) {
            DeviceGroup deviceFilterD = iterator3.next();
            checkCompatible(deviceFilterD);
            stringListA.addAll(deviceFilterD.getDeviceNames());
        }

        iterator3 = paramList2.iterator();
        while (iterator3.hasNext()) {
            DeviceGroup deviceFilterD = iterator3.next();
            checkCompatible(deviceFilterD);
            stringListB.addAll(deviceFilterD.getDeviceNames());
        }

        String address = getDeviceIpAddress(paramDeviceFilterA.getDeviceNames().get(0));
        if (address == null) {
            return;
        }

        new Thread(new MultiroomReconfigTask(this, stringListA, address, stringListB)).start();
    }

    /**
     * True only when no device of the group has feature 11; an empty group gives true.
     */
    boolean isDeviceAllowedToBeRear(DeviceGroup paramDeviceFilterD, boolean paramFlag) throws DeviceGroup.GroupException {
        if (paramFlag) {
            checkCompatible(paramDeviceFilterD);
        }

        NetworkInformation informationE = getNetworkInfo();
        if (informationE == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - deviceAllowedToBeRear() failed since there is no network information!");
            return false;
        }

        List<String> stringList = paramDeviceFilterD.getDeviceNames();
        int j = stringList.size();
        int i = 0;
        while (i < j) {
            DeviceInfo deviceInfo = informationE.getDeviceById(stringList.get(i));
            if (deviceInfo != null && deviceInfo.hasFeature11()) {
                break;
            }

            i++;
        }

        return i == j;
    }

    @Deprecated
    boolean sendSpeakerRequest(SpeakerSetupConfig paramSpeakerConfig, String paramString, String data, int paramInt) {
        // Returns whether the config contains that device; the distance task starts only when the
        // group's address is known too.
        boolean flagX = paramSpeakerConfig.hasDevice(paramString);
        if (flagX) {
            String deviceIpAddress = getDeviceIpAddress(paramSpeakerConfig.getGroupId());
            if (deviceIpAddress != null) {
                new Thread(new RearChannelDistanceTask(this, paramSpeakerConfig, paramString, deviceIpAddress, data, paramInt)).start();
            }
        }

        return flagX;
    }

    /**
     * Builds a map of the groups that are SpeakerSetupConfig instances, diffs it against deviceMap
     * and replaces deviceMap; the references stay untouched while bit 2 is clear.
     */
    void updateStandaloneSpeakers(List<DeviceGroup> paramList, AtomicReference<List<SpeakerSetupConfig>> addedSpeakers, AtomicReference<List<SpeakerSetupConfig>> changedSpeakers, AtomicReference<List<SpeakerSetupConfig>> removedSpeakers, AtomicReference<List<SpeakerSetupConfig>> unchangedSpeakers) {
        if (!hasFlag2()) {
            return;
        }
        TreeMap<String, SpeakerSetupConfig> treeMap = new TreeMap<String, SpeakerSetupConfig>();
        Iterator<DeviceGroup> iterator = paramList.iterator();
        while (iterator.hasNext()) {
            DeviceGroup deviceFilterD = iterator.next();
            if (deviceFilterD instanceof SpeakerSetupConfig) {
                SpeakerSetupConfig speakerConfig = (SpeakerSetupConfig) deviceFilterD;
                treeMap.put(speakerConfig.getGroupId(), speakerConfig);
            }
        }

        synchronized (deviceMap) {
            diffSpeakers(treeMap, deviceMap, addedSpeakers, changedSpeakers, removedSpeakers, unchangedSpeakers);
            deviceMap.clear();
            deviceMap.putAll(treeMap);
        }
    }

    /**
     * Sends each non-empty list to its own listener task; unchanged speakers instead go through
     * the two watcher checks.
     */
    void handleSpeakerLists(String ip, List<SpeakerSetupConfig> addedSpeakers, List<SpeakerSetupConfig> changedSpeakers, List<SpeakerSetupConfig> removedSpeakers, List<SpeakerSetupConfig> unchangedSpeakers) {
        boolean flag = false;
        if (addedSpeakers != null && addedSpeakers.size() > 0) {
            dispatchUpdates(addedSpeakers);
            flag = true;
        }

        if (changedSpeakers != null && changedSpeakers.size() > 0) {
            notifyPlaybackListeners(changedSpeakers);
            flag = true;
        }

        if (removedSpeakers != null && removedSpeakers.size() > 0) {
            notifyRefreshListeners(removedSpeakers);
            flag = true;
        }

        if (unchangedSpeakers != null && unchangedSpeakers.size() > 0) {
            notifyChangedDevices(unchangedSpeakers, ip);
            notifyZoneSettingChanges(unchangedSpeakers, ip);
        }

        // After any addition, change or removal, listeners also get the full current list: added,
        // changed and unchanged together.
        if (flag) {
            List<SpeakerSetupConfig> arrayList = new ArrayList<SpeakerSetupConfig>();
            if (addedSpeakers != null) {
                arrayList.addAll(addedSpeakers);
            }

            if (changedSpeakers != null) {
                arrayList.addAll(changedSpeakers);
            }

            if (unchangedSpeakers != null) {
                arrayList.addAll(unchangedSpeakers);
            }

            notifyUpdateListeners(arrayList);
        }
    }

    /**
     * A second registration for the same name replaces the first.
     */
    void putPendingCommand(String deviceName, DeviceHandler deviceHandler, Map<String, String> args) {
        synchronized (deviceInfoByName) {
            deviceInfoByName.put(deviceName, new DeviceInfoEntry(deviceHandler, args));
        }
    }

    /**
     * A second registration for the same id replaces the first.
     */
    void putPendingConfig(String deviceName, DeviceListener deviceListener, Map<String, String> args) {
        synchronized (entriesById) {
            entriesById.put(deviceName, new DeviceEntry(deviceListener, args));
        }
    }

    void addListener(DeviceListListener deviceListListener) {
        synchronized (deviceListListeners) {
            if (!deviceListListeners.contains(deviceListListener)) {
                deviceListListeners.add(deviceListListener);
            }
        }
    }

    private void postSpeakerCommand(SpeakerSetupConfig speakerConfig, DeviceHandler deviceHandler, String deviceName) {
        handler.post(new HandlerCallTask(this, deviceHandler, speakerConfig, deviceName));
    }

    private void postSpeakerConfig(SpeakerSetupConfig speakerConfig, DeviceListener deviceListener, String deviceName) {
        handler.post(new DeviceCallTask(this, deviceListener, speakerConfig, deviceName));
    }

    /**
     * Same shape as diffDeviceMaps with the new map first: keys only in first are added, only in
     * second removed, equal ones unchanged and unequal ones changed, using the first map's values.
     */
    private void diffSpeakers(TreeMap<String, SpeakerSetupConfig> first, TreeMap<String, SpeakerSetupConfig> second, AtomicReference<List<SpeakerSetupConfig>> addedSpeakers, AtomicReference<List<SpeakerSetupConfig>> changedSpeakers, AtomicReference<List<SpeakerSetupConfig>> removedSpeakers, AtomicReference<List<SpeakerSetupConfig>> unchangedSpeakers) {
        List<SpeakerSetupConfig> arrayList = null;
        List<SpeakerSetupConfig> arrayList2 = null;

        Iterator<Map.Entry<String, SpeakerSetupConfig>> iterator1 = second.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<String, SpeakerSetupConfig> entry = iterator1.next();
            String str = entry.getKey();
            if (!first.containsKey(str)) {
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList<SpeakerSetupConfig>();
                }

                arrayList2.add(entry.getValue());
            }
        }

        List<SpeakerSetupConfig> arrayList3 = null;
        List<SpeakerSetupConfig> arrayList4 = null;

        Iterator<Map.Entry<String, SpeakerSetupConfig>> iterator2 = first.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry<String, SpeakerSetupConfig> entry1 = iterator2.next();
            String str1 = entry1.getKey();
            SpeakerSetupConfig speakerSetupConfig = entry1.getValue();
            SpeakerSetupConfig speakerSetupConfig1 = second.get(str1);

            if (speakerSetupConfig1 == null) {
                if (arrayList3 == null) {
                    arrayList3 = new ArrayList<SpeakerSetupConfig>();
                }

                arrayList3.add(speakerSetupConfig);
                continue;
            }

            if (speakerSetupConfig.equals(speakerSetupConfig1)) {
                if (arrayList4 == null) {
                    arrayList4 = new ArrayList<SpeakerSetupConfig>();
                }

                arrayList4.add(speakerSetupConfig);
                continue;
            }

            if (arrayList == null) {
                arrayList = new ArrayList<SpeakerSetupConfig>();
            }
            arrayList.add(speakerSetupConfig);
        }

        addedSpeakers.set(arrayList3);
        changedSpeakers.set(arrayList);
        removedSpeakers.set(arrayList2);
        unchangedSpeakers.set(arrayList4);
    }

    private void startSocketThread(int paramInt, String serviceType, String serviceAccessToken, String userName, String password, boolean flagX) {
        // ServiceLoginTask on a new thread; handleCommand escapes the password argument before
        // this call.
        new Thread(new ServiceLoginTask(this, paramInt, serviceType, serviceAccessToken, userName, password, flagX)).start();
    }

    /**
     * Public method to add a stereo pair preset to the Speakers.
     * @param leftChannel The {@link DeviceGroup} which contains the left channel {@link DeviceInfo}s
     * @param rightChannel The {@link DeviceGroup} which contains the right channel {@link DeviceInfo}s
     * @param groupName The name to be given to the stereo pair
     * @return <code>true</code> if adding both the left and right channel was successful,
     * <code>false</code> otherwise
     * @throws DeviceGroup.GroupException Thrown if either {@link DeviceGroup} fails the compatibility check
     */
    boolean addStereoPairPreset(DeviceGroup leftChannel, DeviceGroup rightChannel, String groupName)
            throws DeviceGroup.GroupException {
        boolean outcome = false;
        boolean leftChannelSuccess = false;
        boolean rightChannelSuccess = false;
        String stereoPairGroupUID;

        // Any null argument logs an error and returns false without sending.
        if (leftChannel != null && rightChannel != null &&groupName != null) {
            checkCompatible(leftChannel);
            checkCompatible(rightChannel);
            // This goes ahead only when both sides are single devices. Otherwise it logs and
            // returns false.
            if (leftChannel.getType() == DeviceGroup.GroupType.SINGLE_DEVICE
                    && rightChannel.getType() == DeviceGroup.GroupType.SINGLE_DEVICE) {
                // Device ids "A" and "B" give "$A$B", and the preset name sent is the group name
                // plus that id, such as "Den$A$B".
                stereoPairGroupUID = "$" + leftChannel.getFirstDeviceName() + "$" + rightChannel.getFirstDeviceName();

                PlayFiLogger.logInfo(TAG, "PlayFiSingleton - addStereoPairPreset - creating Stereo Pair \"" + groupName + stereoPairGroupUID +"\"");

                // Each side gets one retry.
                leftChannelSuccess = addMultichannelPreset(leftChannel.getFirstDeviceName(), groupName+stereoPairGroupUID, ChannelMode.STEREO_LEFT);
                if (!leftChannelSuccess) {
                    PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - leftChannel: " + leftChannel.getGroupLabel() + " failed to add! Retrying");
                    leftChannelSuccess = addMultichannelPreset(leftChannel.getFirstDeviceName(), groupName+stereoPairGroupUID, ChannelMode.STEREO_LEFT);
                    PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - leftChannel: " + leftChannel.getGroupLabel() + ", Retry Success? " +  leftChannelSuccess);
                }
                rightChannelSuccess = addMultichannelPreset(rightChannel.getFirstDeviceName(), groupName+stereoPairGroupUID, ChannelMode.STEREO_RIGHT);
                if (!rightChannelSuccess) {
                    PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - rightChannel: " + rightChannel.getGroupLabel() + " failed to add! Retrying");
                    rightChannelSuccess = addMultichannelPreset(rightChannel.getFirstDeviceName(), groupName+stereoPairGroupUID, ChannelMode.STEREO_RIGHT);
                    PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - rightChannel: " + rightChannel.getGroupLabel() + ", Retry Success? " +  rightChannelSuccess);
                }

                // Both sides must succeed.
                outcome = leftChannelSuccess && rightChannelSuccess;

                if (outcome) {
                    boolean determinedAutoLink = false;

                    // Polls once a second, up to 10 times, for a two-device group with the new id,
                    // pausing 1.5 s extra once it appears.
                    for (int i = 0; i < 10; i++) {
                        List<DeviceGroup> tempList = getSearchResults(0, SortOrder.ALPHABETICAL, true);

                        if (tempList != null) {
                            for (DeviceGroup tempGroup : tempList) {
                                if (tempGroup.getGroupId().contentEquals(stereoPairGroupUID)
                                        && tempGroup.getDeviceNames().size() == 2) {
                                    determinedAutoLink = true;
                                    PlayFiLogger.logDebug(TAG, "addStereoPairPreset - Found " + groupName + ", ID: " + stereoPairGroupUID);
                                    break;
                                }
                            }
                        }
                        if (determinedAutoLink) {
                            try {
                                PlayFiLogger.logDebug(TAG, "addStereoPairPreset - sleep for stability");
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                PlayFiLogger.logError(TAG, "InterruptedException when waiting for stereo pair");
                            }
                            break;
                        } else {
                            try {
                                PlayFiLogger.logDebug(TAG, "addStereoPairPreset - Checking for " + groupName + ", ID: " + stereoPairGroupUID + ", i: " + i);
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                PlayFiLogger.logError(TAG, "InterruptedException when waiting for stereo pair");
                            }
                        }
                    }

                    // Linking decides which speaker leads; its result does not change the returned
                    // outcome.
                    NetworkInformation networkInformation = getNetworkInfo();

                    if (networkInformation != null) {

                        DeviceInfo leftChannelDeviceInfo = networkInformation.getDeviceById(leftChannel.getFirstDeviceName());
                        DeviceInfo rightChannelDeviceInfo = networkInformation.getDeviceById(rightChannel.getFirstDeviceName());

                        boolean leftPrimary = false;
                        boolean leftLinked = false;
                        String leftLinkedTo = null;
                        boolean rightPrimary = false;
                        boolean rightLinked = false;
                        String rightLinkedTo = null;

                        if (leftChannelDeviceInfo != null) {
                            leftPrimary = !leftChannelDeviceInfo.getPairedAddress().equalsIgnoreCase("null");
                            for (String secondaryId : leftChannelDeviceInfo.getLinkedDevices()) {
                                if (!secondaryId.equalsIgnoreCase("null")) {
                                    leftLinked = true;
                                    leftLinkedTo = secondaryId;
                                    break;
                                }
                            }
                        }
                        if (rightChannelDeviceInfo != null) {
                            rightPrimary = !rightChannelDeviceInfo.getPairedAddress().equalsIgnoreCase("null");
                            for (String secondaryId : rightChannelDeviceInfo.getLinkedDevices()) {
                                if (!secondaryId.equalsIgnoreCase("null")) {
                                    rightLinked = true;
                                    rightLinkedTo = secondaryId;
                                    break;
                                }
                            }
                        }

                        PlayFiLogger.logDebug(TAG, "addStereoPairPreset - leftPrimary: " + leftPrimary + ", leftLinked: " + leftLinked + ", leftLinkedTo: " + leftLinkedTo + ", rightPrimary: " + rightPrimary + ", rightLinked: " + rightLinked + ", rightLinkedTo: " + rightLinkedTo);

                        // A speaker with a paired address leads; otherwise a speaker linked
                        // elsewhere hands its partner to the group of the device it is linked to.
                        if (leftPrimary) {
                            PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking right channel to left channel");
                            remoteLinkDevice(leftChannel, rightChannel);
                        } else if (rightPrimary) {
                            PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking left channel to right channel");
                            remoteLinkDevice(rightChannel, leftChannel);
                        } else if (leftLinked) {
                            List<DeviceGroup> listOfUngroupedDevices = getZoneDevices(0);

                            if (listOfUngroupedDevices != null) {
                                for (DeviceGroup group : listOfUngroupedDevices) {
                                    if (group != null) {
                                        for (String deviceId : group.getDeviceNames()) {
                                            if (deviceId.equals(leftLinkedTo)) {
                                                PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking right channel to " + leftLinkedTo);
                                                remoteLinkDevice(group, rightChannel);
                                                return outcome;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (rightLinked) {
                            List<DeviceGroup> listOfUngroupedDevices = getZoneDevices(0);

                            if (listOfUngroupedDevices != null) {
                                for (DeviceGroup group : listOfUngroupedDevices) {
                                    if (group != null) {
                                        for (String deviceId : group.getDeviceNames()) {
                                            if (deviceId.contentEquals(rightLinkedTo)) {
                                                PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking left channel to " + rightLinkedTo);
                                                remoteLinkDevice(group, leftChannel);
                                                return outcome;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - one of the devices was already part of stereo! leftChannel.getDeviceCategory(): " + leftChannel.getType() + ", rightChannel.getDeviceCategory(): " + rightChannel.getType());
            }
        } else {
            PlayFiLogger.logError(TAG, "PlayFiSingleton - addStereoPairPreset - something was null!!! leftChannel: " + leftChannel + ", rightChannel: " + rightChannel + ", pairName: " + groupName);
        }

        return outcome;
    }

    /**
     * Public method to rename a stereo pair preset.
     * @param stereoPair The {@link DeviceGroup} which contains the stereo pair {@link DeviceInfo}s
     * @param newStereoPairName The name which the stereo pair should be renamed to
     * @param oldName The old name for the stereo pair
     * @param checkErrors Whether or not this method should check for errors or not
     * @return <code>true</code> if the {@link DeviceGroup} was a valid existing stereo pair and the rename was successful,
     * <code>false</code> otherwise
     * @throws DeviceGroup.GroupException Thrown if the {@link DeviceGroup} fails the compatibility check
     */
    boolean renameStereoPairPreset(DeviceGroup stereoPair, String newStereoPairName, String oldName, boolean checkErrors)
            throws DeviceGroup.GroupException {
        boolean outcome = false;
        String preConcatenationOldName;
        String leftDeviceName = null;
        String rightDeviceName = null;
        String stereoPairGroupUID = null;

        if (checkErrors) {
            checkCompatible(stereoPair);
        }

        // A single device cannot be renamed as a pair and gives false.
        if (stereoPair.getType() != DeviceGroup.GroupType.SINGLE_DEVICE) {
            List<String> stereoDeviceNames = stereoPair.getDeviceNames();

            if (stereoDeviceNames.size() > 0) {
                leftDeviceName = stereoDeviceNames.get(0);
            }
            if (stereoDeviceNames.size() > 1) {
                rightDeviceName = stereoDeviceNames.get(1);
            }

            if (leftDeviceName != null && rightDeviceName != null) {
                preConcatenationOldName = stereoPair.getGroupId();
                // The new id is rebuilt from the current device order.
                stereoPairGroupUID = "$" + leftDeviceName + "$" + rightDeviceName;

                PlayFiLogger.logDebug(TAG, "PlayFiSingleton - renameStereoPairPreset - New Name: \"" + newStereoPairName + stereoPairGroupUID + "\" - Old Name: \"" + oldName + preConcatenationOldName + "\"");

                // Only the left speaker is sent the rename, with name plus id on both the old and
                // new side.
                outcome = renameMultichannel(leftDeviceName, newStereoPairName + stereoPairGroupUID, oldName + preConcatenationOldName);
            }

            if (outcome) {
                // Polls once a second, up to 10 times, for a stereo pair with the new id and
                // label; the result does not depend on it.
                for (int i = 0; i < 10; i++) {
                    boolean foundStereoPair = false;
                    List<DeviceGroup> tempList = getSearchResults(0, SortOrder.ALPHABETICAL, true);

                    if (tempList != null) {
                        for (DeviceGroup tempGroup : tempList) {
                            if (tempGroup.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES
                                    && tempGroup.getGroupId().contentEquals(stereoPairGroupUID)
                                    && tempGroup.getGroupLabel().contentEquals(newStereoPairName)) {
                                foundStereoPair = true;
                                PlayFiLogger.logDebug(TAG, "renameStereoPairPreset - Found " + newStereoPairName + ", ID: " + stereoPairGroupUID);
                                break;
                            }
                        }
                    }
                    if (foundStereoPair) {
                        break;
                    } else {
                        try {
                            PlayFiLogger.logDebug(TAG, "renameStereoPairPreset - Checking for " + newStereoPairName + ", ID: " + stereoPairGroupUID + ", i: " + i);
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            PlayFiLogger.logError(TAG, "InterruptedException when waiting for stereo pair");
                        }
                    }
                }
            }
        } else {
            PlayFiLogger.logError(TAG, "PlayFiSingleton - renameStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): " + stereoPair.getType());
        }

        return outcome;
    }

    /**
     * Private method for triggering the adding of a stereo pair preset on the Speakers.
     * @param deviceId The id of the device to send the add stereo pair preset trigger to
     * @param groupName The name of the stereo pair preset to be added
     * @param channelMode The channel mode to use when creating the stereo pair, can be Stereo Left or Stereo Right
     * @return <code>true</code> if adding stereo pair succeeded, <code>false</code> otherwise
     */
    private boolean addMultichannelPreset(String deviceId, String groupName, ChannelMode channelMode) {
        // The address may be unknown; the channel mode becomes its suffix through channelSuffix.
        return new SSLSocketJNI().multichannelAdd(getDeviceIpAddress(deviceId), isBusy(), groupName, channelSuffix(channelMode));
    }

    /**
     * Private method for triggering the renaming of a stereo pair preset on the Speakers.
     * @param deviceId The id of the device to send the rename stereo pair preset trigger to
     * @param newStereoPairName The new name of the stereo pair preset
     * @param oldName The old name of the stereo pair preset
     * @return <code>true</code> if renaming stereo pair succeeded, <code>false</code> otherwise
     */
    private boolean renameMultichannel(String deviceId, String newStereoPairName, String oldName) {
        // Sends the rename negotiation to the device's address with both names.
        return new SSLSocketJNI().multichannelRename(getDeviceIpAddress(deviceId), isBusy(), newStereoPairName, oldName);
    }

    /**
     * Adds a new {@link ServiceTypeCallback} to the list of callbacks for when Service Groups
     * change.
     *
     * @param serviceTypeCallback The {@link ServiceTypeCallback} to add to the list of callbacks.
     */
    void addServiceTypeCallback(ServiceTypeCallback serviceTypeCallback) {
        // Adding the same callback twice has no effect.
        if(!serviceGroupListeners.contains(serviceTypeCallback)){
            serviceGroupListeners.add(serviceTypeCallback);
        }
    }

    /**
     * Notifies all callbacks that Service Groups have changed for {@link ServiceAccount.ServiceType}
     *
     * @param type The {@link ServiceAccount.ServiceType} of the Service Groups that changed
     */
    void notifyServiceTypeCallbacks(ServiceAccount.ServiceType type) {
        // One ZoneAggregationTask per non-null callback onto the handler.
        for (ServiceTypeCallback callback: serviceGroupListeners) {
            if (callback != null) {
                handler.post(new ZoneAggregationTask(this, callback, type));
            }
        }
    }

    /**
     * Updates the device's service groups.
     *
     * @param groupDevices          The devices that are grouped together.
     * @param serviceGroupResponses A map containing the Service Groups the device is grouped in.
     */
    synchronized boolean updateServiceGroups(List<DeviceGroup> groupDevices,
                                             HashMap<String, String> serviceGroupResponses) {
        // Returns false within 10 s of a local service group request, so the list stays as that
        // request left it.
        if (!hasIntervalElapsed()) {
            return false;
        }

        ServiceAccount.ServiceType[] serviceTypeArray = ServiceAccount.ServiceType.values();

        HashMap<String, ServiceAccount> serviceAccounts = new HashMap<>();
        for (DeviceGroup group : groupDevices) {
            String deviceIDAsUUIDString = group.getFirstDeviceName();

            int numberOfGroupsInt = 0;

            try {
                // Response keys are the device id followed by a key suffix and, for per-group
                // fields, an index. For device "D1" and index 2, the name key is
                // "D1com.solrovia.playfi.servicegroup.key_name2". A missing or unparseable count
                // yields zero groups for that device.
                String numberOfGroupsString = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_number_of_groups");
                if (numberOfGroupsString != null) {
                    numberOfGroupsInt = Integer.parseInt(numberOfGroupsString);
                }

            } catch (NumberFormatException e) {
                PlayFiLogger.logError(TAG, "PlayFiSingleton - NumberFormatException when converting numberOfGroupsString to int", e);
            }

            // A missing or unparseable count yields no groups for that device; entries missing any
            // of the three fields are skipped.
            for (int i = 0; i < numberOfGroupsInt; i++) {

                String groupName = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_name" + i);
                String serviceTypeString = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_service_type" + i);
                String importantDeviceUuid = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_group_leader_id" + i);

                if (groupName == null || serviceTypeString == null || importantDeviceUuid == null) {
                    //We want to prematurely continue so that we don't add a service group if we don't have all the required fields
                    continue;
                }

                // A non-number gives ordinal 0, and an ordinal past the end gives NONE.
                int serviceTypeEnumeratedOrdinal = 0;
                try {
                    serviceTypeEnumeratedOrdinal = Integer.parseInt(serviceTypeString);
                } catch (Exception e) {
                    PlayFiLogger.logWarning(TAG, "PlayFiSingleton - serviceGroupType wasn't a number!  It's: " + serviceTypeString + ", the error is: " + e);
                }

                ServiceAccount.ServiceType serviceType = ServiceAccount.ServiceType.NONE;
                if (serviceTypeEnumeratedOrdinal < serviceTypeArray.length) {
                    serviceType = serviceTypeArray[serviceTypeEnumeratedOrdinal];
                }

                ServiceAccount account;
                // Groups with the same name and type string merge across devices: "Kitchen" with
                // type "1" is keyed "Kitchen1" for every device that reports it.
                if (serviceAccounts.containsKey(groupName + serviceTypeString)) {
                    account = serviceAccounts.get(groupName + serviceTypeString);
                } else {
                    //Add the new Service Group Device to the list.
                    account = new ServiceAccount(groupName, importantDeviceUuid, serviceType);
                }

                account.addDevice(group);
                serviceAccounts.put(groupName + serviceTypeString, account);
            }
        }

        // Clear the list of Service Groups and replace with updated info.
        synchronized (this.serviceAccounts) {
            List<ServiceAccount> updatedAccounts = new ArrayList<>();
            List<ServiceAccount> changedAccounts = new ArrayList<>();

            for (String key : serviceAccounts.keySet()) {
                ServiceAccount account = serviceAccounts.get(key);

                updatedAccounts.add(account);
                boolean notFoundInList = true;
                boolean foundChanges = false;
                for (ServiceAccount localAccount : this.serviceAccounts) {
                    // An account counts as changed when it is new or its device set differs in
                    // either direction.
                    if (localAccount.equals(account)) {
                        notFoundInList = false;

                        Set<DeviceGroup> addedDifferences = new HashSet<>();
                        addedDifferences.addAll(account.getDevices());
                        addedDifferences.removeAll(localAccount.getDevices());

                        Set<DeviceGroup> removedDifferences = new HashSet<>();
                        removedDifferences.addAll(localAccount.getDevices());
                        removedDifferences.removeAll(account.getDevices());

                        if (addedDifferences.size() > 0 || removedDifferences.size() > 0) {
                            foundChanges = true;
                        }
                        break;
                    }
                }

                if (notFoundInList || foundChanges) {
                    changedAccounts.add(account);
                }
            }

            this.serviceAccounts.clear();
            this.serviceAccounts.addAll(updatedAccounts);

            // Only the type of the first changed account in HashMap order is announced; accounts
            // that only disappeared announce nothing.
            if (changedAccounts.size() > 0) {
                notifyServiceTypeCallbacks(changedAccounts.get(0).getType());
            }
        }

        return true;
    }

    /**
     * Adds a Service Group on the Speakers.
     * @param serviceType        Service Type to add.
     * @param groupName          Name of the group.
     * @param groupDevices       List of the Devices.
     *
     * @return True if the request was successful, false otherwise.
     */
    @SuppressWarnings("SameParameterValue")
    boolean addServiceGroup(
            ServiceAccount.ServiceType serviceType,
            String groupName, List<DeviceGroup> groupDevices,
            int serviceFlags)
            throws DeviceGroup.GroupException {
        for (DeviceGroup originalDeviceGroup : groupDevices) {
            checkCompatible(originalDeviceGroup);
        }
        markRequestTime();
        PlayFiLogger.logVerbose("Service-Spotify", "serviceType: " + serviceType + ", groupName: " + groupName + ", deviceList.size(): " + groupDevices.size());
        boolean success = false;
        List<DeviceGroup> checkedDeviceList = new ArrayList<>();
        ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
        String groupLeaderId = null;
        for (DeviceGroup originalDeviceGroup : groupDevices) {
            boolean addThisDeviceToCheckedList = true;
            // Groups already in any account, or with a device labelled "1", are left out.
            for (ServiceAccount existingDevice : serviceAccounts) {
                if (existingDevice.containsDevice(originalDeviceGroup)) {
                    addThisDeviceToCheckedList = false;
                    PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - " + originalDeviceGroup.getGroupLabel() + " is contained in " + existingDevice.getName());
                    break;
                }
            }
            boolean skipThisDeviceForService = false;
            for (String deviceId : originalDeviceGroup.getDeviceNames()) {
                String deviceLabel = originalDeviceGroup.getLabelByName(deviceId);

                if (deviceLabel.equals("1")) {
                    PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - skipping " + originalDeviceGroup.getGroupLabel() + " since it is not supported");
                    addThisDeviceToCheckedList = false;
                    skipThisDeviceForService = true;
                    break;
                }
            }
            if (addThisDeviceToCheckedList && !skipThisDeviceForService) {
                PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - " + originalDeviceGroup.getGroupLabel() + " added to checkedDeviceList");
                checkedDeviceList.add(originalDeviceGroup);
                String spotifyDeviceId = null;
                for (String deviceIdString : originalDeviceGroup.getDeviceNames()) {
                    deviceIdStringArrayList.add(deviceIdString);
                    if (spotifyDeviceId == null && serviceType == ServiceAccount.ServiceType.SPOTIFY) {
                        if (getExternalInput(deviceIdString).equalsIgnoreCase("Spotify")) {
                            spotifyDeviceId = deviceIdString;
                        }
                    }
                }
                // The leader is the first kept group's first device, replaced for the SPOTIFY type
                // by the device whose external input matches that name, the last kept group with
                // such a device winning.
                if (groupLeaderId == null) {
                    groupLeaderId = originalDeviceGroup.getFirstDeviceName();
                }
                if (spotifyDeviceId != null) {
                    groupLeaderId = spotifyDeviceId;
                }
            }
        }
        PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - " +
                "groupLeaderId: " + groupLeaderId +
                ", checkedDeviceList.size(): " + checkedDeviceList.size() +
                ", deviceIdStringArrayList.size(): " + deviceIdStringArrayList.size());
        if (groupLeaderId != null && checkedDeviceList.size() > 0 && deviceIdStringArrayList.size() > 0) {
            // The account is added locally before the speakers answer; each device gets one retry
            // and the result reflects the last device only.
            ServiceAccount serviceAccount = new ServiceAccount(groupName, groupLeaderId, serviceType, checkedDeviceList);
            serviceAccounts.add(serviceAccount);
            for (String deviceId : deviceIdStringArrayList) {
                success = new SSLSocketJNI().serviceGroupNegotiationAdd(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                if (!success) {
                    PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - failed once, retry");
                    success = new SSLSocketJNI().serviceGroupNegotiationAdd(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                }
                PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - deviceId: " + deviceId + ", success: " + success);
            }
        } else {
            PlayFiLogger.logError(TAG, "PlayFiSingleton - addServiceGroup - groupLeader was null!");
        }
        return success;
    }

    /**
     * Removes the Group of Devices from the Existing Service Group on the Speakers.
     *
     * @param serviceGroupContainer  ServiceAccount to remove.
     *
     * @return A {@link NegotiationResultEnum} for the result of the remove operation.
     */
    @SuppressWarnings("SameParameterValue")
    NegotiationResultEnum removeServiceGroup(ServiceAccount serviceGroupContainer, int serviceFlags)
            throws DeviceGroup.GroupException {
        NegotiationResultEnum status = NegotiationResultEnum.FAIL_NOT_CONNECTED;
        for (DeviceGroup originalDeviceGroup : serviceGroupContainer.getDevices()) {
            checkCompatible(originalDeviceGroup);
        }
        markRequestTime();
        // The break right after remove ends the loop, so the for-each never advances over the
        // changed list; the status is the last device's, or FAIL_NOT_CONNECTED when no account
        // matched.
        for (ServiceAccount serviceGroup : serviceAccounts) {
            if (serviceGroup.equals(serviceGroupContainer)) {
                serviceAccounts.remove(serviceGroup);
                String groupName = serviceGroup.getName();
                String groupLeaderId = serviceGroup.getAlias();
                ServiceAccount.ServiceType serviceType = serviceGroup.getType();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
                for (DeviceGroup deviceGroup : serviceGroup.getDevices()) {
                    for (String deviceIdString : deviceGroup.getDeviceNames()) {
                        deviceIdStringArrayList.add(deviceIdString);
                    }
                }
                for (String deviceId : deviceIdStringArrayList) {
                    status = new SSLSocketJNI().serviceGroupNegotiationRemove(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                    if (status != NegotiationResultEnum.SUCCESS) {
                        PlayFiLogger.logVerbose("Service-Spotify", "removeServiceGroup - failed once, retry");
                        status = new SSLSocketJNI().serviceGroupNegotiationRemove(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                    }
                    PlayFiLogger.logVerbose("Service-Spotify", "removeServiceGroup - deviceId: " + deviceId + ", status: " + status);
                }
                break;
            }
        }
        return status;
    }

    /**
     * Edits the Service Group for a Service Group Device on the Speakers.
     * @param modifiedServiceGroupContainer The Service Group Device whose service groups
     *                                      need an update.
     * @param groupDevices                  List of the Device Groups for the Service Group Devices.
     *
     * @return True if the request was successful, false otherwise.
     */
    @SuppressWarnings("SameParameterValue")
    boolean editServiceGroup(ServiceAccount modifiedServiceGroupContainer, List<DeviceGroup> groupDevices, int serviceFlags)
            throws DeviceGroup.GroupException {
        for (DeviceGroup originalDeviceGroup : groupDevices) {
            checkCompatible(originalDeviceGroup);
        }
        markRequestTime();
        boolean success = false;

        List<DeviceGroup> checkedDeviceList = new ArrayList<>();
        for (DeviceGroup originalDeviceGroup : groupDevices) {
            boolean addThisDeviceToCheckedList = true;
            // The account being edited does not exclude its own groups; other accounts and labels
            // of "1" do.
            for (ServiceAccount existingDevice : serviceAccounts) {
                if (existingDevice.equals(modifiedServiceGroupContainer)) {
                    PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - skipping " + existingDevice.getName() + " since we are editing it.");
                    continue;
                }
                if (existingDevice.containsDevice(originalDeviceGroup)) {
                    addThisDeviceToCheckedList = false;
                    PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - " + originalDeviceGroup.getGroupLabel() + " is contained in " + existingDevice.getName());
                    break;
                }
            }
            boolean skipThisDeviceForService = false;
            for (String deviceId : originalDeviceGroup.getDeviceNames()) {
                String deviceLabel = originalDeviceGroup.getLabelByName(deviceId);

                if (deviceLabel.equals("1")) {
                    PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - skipping " + originalDeviceGroup.getGroupLabel() + " since it is not supported");
                    addThisDeviceToCheckedList = false;
                    skipThisDeviceForService = true;
                    break;
                }
            }

            if (addThisDeviceToCheckedList && !skipThisDeviceForService) {
                PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - " + originalDeviceGroup.getGroupLabel() + " added to checkedDeviceList");
                checkedDeviceList.add(originalDeviceGroup);
            }
        }
        for (int i = 0; i < serviceAccounts.size(); i++) {
            ServiceAccount serviceGroup = serviceAccounts.get(i);
            if (serviceGroup.equals(modifiedServiceGroupContainer)) {
                String groupName = serviceGroup.getName();
                String groupLeaderId = serviceGroup.getAlias();
                ServiceAccount.ServiceType serviceType = serviceGroup.getType();
                PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - " +
                        "serviceType: " + serviceType +
                        ", groupName: " + groupName +
                        ", groupLeaderId: " + groupLeaderId +
                        ", checkedDeviceList.size(): " + checkedDeviceList.size());

                LinkedHashSet<String> deviceIdStringArrayListForSendMessage = new LinkedHashSet<>();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
                String spotifyDeviceId = null;
                boolean groupLeaderValid = false;
                for (DeviceGroup deviceGroup : checkedDeviceList) {
                    for (String deviceIdString : deviceGroup.getDeviceNames()) {
                        if (serviceType == ServiceAccount.ServiceType.SPOTIFY) {
                            if (getExternalInput(deviceIdString).equalsIgnoreCase("Spotify")) {
                                spotifyDeviceId = deviceIdString;
                            }
                        }

                        if (deviceIdString.contentEquals(groupLeaderId)) {
                            groupLeaderValid = true;
                        }

                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceId( from checkedDeviceList ): " + deviceIdString);
                        deviceIdStringArrayList.add(deviceIdString);
                        deviceIdStringArrayListForSendMessage.add(deviceIdString);
                    }
                }
                // Old members join the send set too, so removed devices hear the edit, while the
                // id list sent holds only the new members; LinkedHashSet keeps first-seen order
                // without duplicates.
                for (DeviceGroup deviceGroup : serviceGroup.getDevices()) {
                    for (String deviceIdString : deviceGroup.getDeviceNames()) {
                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceId( from group.getListOfPlayFiDevices() ): " + deviceIdString);
                        deviceIdStringArrayListForSendMessage.add(deviceIdString);
                    }
                }

                // The leader stays while still a member; otherwise a SPOTIFY input device, else
                // the first kept device, else none, and then nothing is sent.
                if (!groupLeaderValid) {
                    if (spotifyDeviceId != null) {
                        groupLeaderId = spotifyDeviceId;
                    } else {
                        groupLeaderId = checkedDeviceList.isEmpty() ? null : checkedDeviceList.get(0).getDeviceNames().get(0);
                    }
                    PlayFiLogger.logWarning("Service-Spotify", "editServiceGroup - groupLeaderId was no longer valid. Changing ID to " + groupLeaderId);
                }
                if (groupLeaderId != null) {
                    // The stored account is replaced before sending, with the kept groups as its
                    // devices.
                    serviceAccounts.remove(serviceGroup);
                    ServiceAccount serviceAccount = new ServiceAccount(groupName, groupLeaderId, serviceType, checkedDeviceList);
                    serviceAccounts.add(serviceAccount);
                    for (String deviceId : deviceIdStringArrayListForSendMessage) {
                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceIdForSendMessage: " + deviceId);
                        success = new SSLSocketJNI().serviceGroupNegotiationEdit(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                        if (!success) {
                            PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - failed once, retry");
                            success = new SSLSocketJNI().serviceGroupNegotiationEdit(getDeviceIpAddress(deviceId), isBusy(), deviceId, groupName, "", groupLeaderId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), serviceFlags);
                        }
                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceId: " + deviceId + ", success: " + success);
                    }
                } else {
                    PlayFiLogger.logError("Service-Spotify", "editServiceGroup - groupLeaderId was NULL!");
                }
                break;
            }
        }
        return success;
    }

    /**
     * Renames the first matching account locally before sending, then sends to every device with
     * one retry; the result is the last device's, false when no account matches.
     */
    boolean renameServiceGroup(ServiceAccount serviceAccount, String targetName, int volume) throws DeviceGroup.GroupException {
        for (DeviceGroup group : serviceAccount.getDevices()) {
            checkCompatible(group);
        }

        boolean result = false;

        markRequestTime();

        for(ServiceAccount account  : serviceAccounts) {

            if(account.equals(serviceAccount)) {

                ServiceAccount.ServiceType serviceType = account.getType();
                String oldName = account.getName();
                String groupLeaderDeviceId = account.getAlias();

                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                //generate a list of the child devices
                for(DeviceGroup deviceGroup  : account.getDevices()){

                    for(String deviceId : deviceGroup.getDeviceNames()) {

                        deviceIdStringArrayList.add(deviceId);
                    }
                }

                PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - serviceType: " + serviceType + ", oldName: " + oldName + ", newName: " + targetName + ", groupLeaderId: " + groupLeaderDeviceId + ", deviceIdStringArrayList.size(): " + deviceIdStringArrayList.size());

                //remember the new name in the ServiceAccount
                account.setName(targetName);

                //rename on every device, retrying once on failure
                for(String deviceId : deviceIdStringArrayList) {

                    result = new SSLSocketJNI().serviceGroupNegotiationRename(getDeviceIpAddress(deviceId), isBusy(), deviceId, targetName, oldName, groupLeaderDeviceId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), volume);

                    if (!result) {

                        PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - failed once, retry");

                        result = new SSLSocketJNI().serviceGroupNegotiationRename(getDeviceIpAddress(deviceId), isBusy(), deviceId, targetName, oldName, groupLeaderDeviceId, serviceType.ordinal(), deviceIdStringArrayList.toArray(), volume);
                    }

                    PlayFiLogger.logVerbose("Service-Spotify", "renameServiceGroup - deviceId: " + deviceId + ", success: " + result);
                }

                return result;
            }
        }

        return result;
    }

    boolean authorizeAlexaServiceProduct(DeviceGroup deviceGroup, String productName, String productToken, String territoryId) throws DeviceGroup.GroupException {
        // Authorizes through the group's first device; false when its address is unknown.
        checkCompatible(deviceGroup);

        boolean result = false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceNames().get(0));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            result = new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(ipAddress, productName, productToken, territoryId, isBusy, 20);
        }

        return result;
    }

    boolean authorizeAlexaServiceProductAt(DeviceGroup deviceGroup, int position, String productName, String productToken, String territoryId) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        // Stereo pairs only, and only when a device exists at index position.
        if (deviceGroup.getType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceNames().size() <= position) return false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceNames().get(position));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            return new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(ipAddress, productName, productToken, territoryId, isBusy, 20);
        }

        return false;
    }

    boolean requestAlexaSetLocale(DeviceGroup deviceGroup, String locale) throws DeviceGroup.GroupException {
        // Sets the locale through the group's first device; false when its address is unknown.
        checkCompatible(deviceGroup);

        boolean result = false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceNames().get(0));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            result = new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(ipAddress, locale, isBusy, 20);
        }

        return result;
    }

    boolean requestAlexaSetLocaleAt(DeviceGroup deviceGroup, int position, String locale) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        // Stereo pairs only, and only when a device exists at index position.
        if (deviceGroup.getType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceNames().size() <= position) return false;

        String ipAddress = getDeviceIpAddress(deviceGroup.getDeviceNames().get(position));

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            return new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(ipAddress, locale, isBusy, 20);
        }

        return false;
    }

    boolean isDeviceRegistered(DeviceGroup deviceGroup, int position, boolean validate) throws DeviceGroup.GroupException {
        if (validate) checkCompatible(deviceGroup);

        boolean result = false;

        NetworkInformation information = getNetworkInfo();

        // A stereo pair with a device at position checks only that device; any other group is
        // registered when any device is.
        if (information == null) {

            PlayFiLogger.logError("sdk", "PlayFiSingleton - isAmazon3PDARegistered() failed since there is no network information!");
        } else if (deviceGroup.getType() != DeviceGroup.GroupType.STEREO_PAIRED_DEVICES || deviceGroup.getDeviceNames().size() <= position) {

            // registered as soon as any device of the group is registered
            for (String deviceId : deviceGroup.getDeviceNames()) {

                DeviceInfo deviceInfo = information.getDeviceById(deviceId);

                result = deviceInfo != null && deviceInfo.isAmazon3PDARegistered();

                if (result) break;
            }
        } else {

            DeviceInfo deviceInfo = information.getDeviceById(deviceGroup.getDeviceNames().get(position));

            result = deviceInfo != null && deviceInfo.isAmazon3PDARegistered();
        }

        return result;
    }

    void addListener(ZoneStateListener listener) {
        // Adding the same listener twice has no effect.
        if (!zoneStateListeners.contains(listener)) {
            zoneStateListeners.add(listener);
        }
    }

    /**
     * One DeferredCallbackTask per non-null listener onto the handler.
     */
    void postDeviceEvent(String event, String deviceId, String tag, int i) {
        for (ZoneStateListener listener : zoneStateListeners) {
            if (listener != null) {

                DeferredCallbackTask callbackTask = new DeferredCallbackTask(this, listener,
                        event, deviceId, tag, i);

                handler.post(callbackTask);
            }
        }
    }

    /**
     * One DeferredCallbackWithIdTask per non-null listener onto the handler.
     */
    void postStateEvent(String event, int state) {
        for (ZoneStateListener listener : zoneStateListeners) {

            if (listener != null) {

                handler.post(new DeferredCallbackWithIdTask(this, listener, event, state));
            }
        }
    }

    void startNegotiationThread(int volume, String deviceId, String channel, String value, String oldValue, String type, String value2, String oldValue2, String groupId) {

        // NegotiationTask on a new thread with all arguments passed through.
        NegotiationTask task = new NegotiationTask(this, volume, deviceId, channel, value, oldValue, type, value2, oldValue2, groupId);

        Thread thread = new Thread(task);

        thread.start();
    }

    /**
     * Links each device of the second group through the first group's primary device; returns the
     * last link's result, false when the address is unknown.
     */
    boolean remoteLinkDevice(DeviceGroup deviceGroup, DeviceGroup linkedGroup) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);
        checkCompatible(linkedGroup);

        boolean success = false;

        String deviceId = deviceGroup.getPrimaryDeviceId();

        String ipAddress = getDeviceIpAddress(deviceId);

        int volume;

        // With adjust-on-connection off and isStale true for the device, 256 is sent in place of
        // its raw volume.
        if (!isReady() && isStale(deviceId)) {
            volume = 256;
        } else {
            volume = getDeviceVolumeRaw(deviceId);
        }

        boolean isBusy = isBusy();

        PlayFiLogger.logDebug("sdk", "remoteLinkDevice - deviceId: " + deviceId + ", ipAddress: " + ipAddress + ", volume: " + volume);

        if (ipAddress != null) {
            for (String linkDeviceId : linkedGroup.getDeviceNames()) {

                PlayFiLogger.logDebug("sdk", "remoteLinkDevice - linkDeviceId: " + linkDeviceId);

                success = new SSLSocketJNI().remoteLinkingNegotiation(true, ipAddress, linkDeviceId, volume, isBusy, 20);

                PlayFiLogger.logDebug("sdk", "remoteLinkDevice - linkDeviceId: " + linkDeviceId + ", success: " + success);
            }
        }

        return success;
    }

    int remoteMcuUpdateRequest(DeviceGroup deviceGroup, String type, String value) throws DeviceGroup.GroupException {
        checkCompatible(deviceGroup);

        int result = 0;

        String deviceId = deviceGroup.getDeviceNames().get(0);

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        if (ipAddress != null) {

            String[] resultCode = new String[1];

            // Same status code handling as the other update requests: missing or non-numeric
            // leaves 0.
            boolean success = new SSLSocketJNI().updateMcuRequestNegotiation(ipAddress, deviceId, type, value, isBusy, 20, resultCode);

            String code = resultCode[0];

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - remoteMcuUpdateRequest code: " + code + ", success: " + success);

            try {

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

        // -1 when the address is unknown or the negotiation fails; otherwise the code the device
        // returned in the one-element array.
        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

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

        // -1 when the address is unknown or the negotiation fails; otherwise the returned code.
        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

            boolean success = new SSLSocketJNI().hardwarePresetSaveNegotiation(ipAddress, isBusy, 20, b1, b2, mediaData, DeviceUtils.escapeXml(backendType), DeviceUtils.escapeXml(playbackSource), DeviceUtils.escapeXml(description), DeviceUtils.escapeXml(classKey1), classKey2, classKey3, DeviceUtils.escapeXml(albumArtUrl), DeviceUtils.escapeXml(accessToken), artistName, b3, b4, b5, b6, cpuHostname, ss1, ss2, timeoutInSeconds, callbacks, idx2);

            PlayFiLogger.logDebug("sdk", "PlayFiSingleton - saveHardwarePreset success: " + success);

            if (success) {

                result = callbacks[0];

                PlayFiLogger.logDebug("sdk", "PlayFiSingleton - saveHardwarePreset successCode: " + result + ", message: " + idx2[0]);
            }
        }

        return result;
    }

    /**
     * Reuses the save negotiation with 0 first, empty strings and arrays for content, b1 in the
     * second slot, b2 to b5 in the four later integers and b6 as the timeout.
     */
    int deleteHardwarePreset(String deviceId, int b1, int b2, int b3, int b4, int b5, int b6) {

        String ipAddress = getDeviceIpAddress(deviceId);

        boolean isBusy = isBusy();

        int result = -1;

        if (ipAddress != null) {

            Integer[] callbacks = new Integer[1];

            String[] idx2 = new String[1];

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
     * STEREO_LEFT gives "l", STEREO_RIGHT gives "r", and any other mode "s".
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

    synchronized void setZoneState(ControllerState state, int zone) {

        // Every state change after construction goes through here.
        zoneStates[zone] = state;

        // the redistribution, rear channel and remote control zones are not reported to the listener
        if (commandListener != null && zone != getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)
                && zone != getZoneNumber(ZoneId.REAR_CHANNEL_ZONE)
                && zone != getZoneNumber(ZoneId.REMOTE_CONTROL_ZONE)) {

            // startPlayback tells the device controller of the change for zones 0 to 3.
            commandListener.startPlayback(zone);
        }

        // Only two states raise events: PAIRED_NOT_STREAMING notifies STATE_PAIRED, and SEARCHING
        // both records and notifies STATE_UNPAIRED.
        if (ControllerState.PAIRED_NOT_STREAMING_STATE == state) {

            notifyZoneEvent(ControllerEvent.STATE_PAIRED, null, zone);

        } else if (ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE == state) {

            setZoneEvent(zone, ControllerEvent.STATE_UNPAIRED);

            notifyZoneEvent(ControllerEvent.STATE_UNPAIRED, null, zone);
        }
    }

    /**
     * A single device reports its own state; for a pair the first match wins in this order:
     * auxiliary input, bluetooth to other device, bluetooth to paired device, linked to other,
     * paired to other. Other sizes report available.
     */
    PairingState getDeviceStatus(DeviceGroup group, int idx1) {

        PairingState firstState;
        PairingState secondState;

        PairingState deviceStatus = PairingState.AVAILABLE_TO_PAIR_OR_LINK;

        List<String> ids = group.getDeviceNames();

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

        // Uses the current snapshot, which may be null; isAuxInputForDeviceId then gives false.
        NetworkInformation info = getNetworkInfo();

        return isAuxInputForDevice(group, info);
    }

    private boolean isAuxInputForDevice(DeviceGroup group, NetworkInformation information) {

        boolean isAuxIn = false;

        List<String> ids = group.getDeviceNames();

        if (ids.size() > 0) {
            // true as soon as one device of the group has its aux input in use
            for (String deviceId : ids) {
                // True when a device's aux input is in use and either the group is a receiver, or
                // both the group and that device are speakers.
                if (isAuxInputForDeviceId(deviceId, information) &&
                        ((group.getSpeakerRole() == DeviceType2.SPEAKER && group.getSpeakerRoleByName(deviceId) == DeviceType2.SPEAKER) ||
                        group.getSpeakerRole() == DeviceType2.RECEIVER)) {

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

    /**
     * Swaps in a new snapshot while keeping each zone's linked device; autoConnect is true during
     * the swap.
     */
    synchronized void setNetworkInfo(NetworkInformation ni, boolean cloneWeak) {

        pendingNetworkInfo = networkInfo;

        autoConnect = true;

        // Optionally copies volumes from the old snapshot first.
        if (cloneWeak && networkInfo != null) {
            ni.cloneVolumesFrom(networkInfo);
        }

        String[] values = new String[7];

        if (networkInfo != null) {
            // Linked ids are read before the swap so they can be written into the new snapshot.
            for (int ia = 0; ia < 7; ia++) {
                values[ia] = networkInfo.getLinkedDeviceId(ia);
            }
        }

        networkInfo = ni;

        for (int ia = 0; ia < 7; ia++) {
            if (values[ia] != null) {
                networkInfo.setLinkedDevice(values[ia], ia);
            }
        }

        autoConnect = false;
    }

    /**
     * TrackDataAckTask receives i2 before i1; handleCommand passes the value as i1 and the zone as
     * i2.
     */
    public synchronized void startBackgroundTask(int i1, int i2) {

        TrackDataAckTask task = new TrackDataAckTask(this, i2, i1);

        Thread thread = new Thread(task);

        thread.start();
    }

    private synchronized void updateMetadata(int i1, String getPlayerStatusForDeviceId, String getDeviceCurrentSourceForDeviceId, String getDeviceCurrentAlbumArtForDeviceId, String getDeviceCurrentArtistForDeviceId, String getDeviceCurrentTrackForDeviceId, String getDeviceCurrentTrackTypeForDeviceId, String getDeviceCurrentTrackTotalForDeviceId, String guid_a, String guid_b, String guid_c, int i2, String guid_d) {
        // Nothing is sent without a command thread for zone i1; each null text becomes "" and the
        // rest are XML-escaped, with i2 as decimal text.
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

            channels[i1].sendProtocolCommand(ProtocolCommand.METADATA_UPDATE_REQUEST, 0, null, playerStatusForDeviceId, currentSourceForDeviceId, currentAlbumArtForDeviceId, currentArtistForDeviceId, currentTrackForDeviceId, currentTrackTypeForDeviceId, currentTrackTotalForDeviceId, userName, serviceToken, presetDescription, Integer.toString(i2), trackToken);
        }
    }

    /**
     * Dispatches on the integer in os[0]; unknown keys log an error, and null or empty arrays,
     * like commands without a result, return -1.
     */
    int handleCommand(int zoneId, Object... os) {

        if (os != null) {

            int arrayLength = os.length;

            if (arrayLength < 1) return -1;

            int key = (Integer) os[0];

            switch (key) {

                case 3990765:
                    ControllerState state = getChannelState(zoneId);

                    // Zone state codes: searching 0, devices found 1, attempting 2, paired not
                    // streaming 3, streaming 4, paused 5, not paired 6; the setter case below uses
                    // the same numbers.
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
                    // Sets the zone state from the code in os[1]; unknown codes do nothing.
                    if (arrayLength > 1) {
                        int state2 = (Integer) os[1];

                        switch (state2) {

                            case 6: {
                                setZoneState(ControllerState.ZONE_NOT_PAIRED, zoneId);
                                break;
                            }

                            case 3: {
                                setZoneState(ControllerState.PAIRED_NOT_STREAMING_STATE, zoneId);
                                break;
                            }

                            case 5: {
                                setZoneState(ControllerState.PAIRED_STREAMING_PAUSED_STATE, zoneId);
                                break;
                            }

                            case 4: {
                                setZoneState(ControllerState.PAIRED_CURRENTLY_STREAMING_STATE, zoneId);
                                break;
                            }

                            case 2: {
                                setZoneState(ControllerState.ATTEMPTING_TO_PAIR_STATE, zoneId);
                                break;
                            }

                            case 1: {
                                setZoneState(ControllerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, zoneId);
                                break;
                            }

                            case 0: {
                                setZoneState(ControllerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zoneId);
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

                        startBackgroundTask((Integer) os[1], zoneId);
                    }
                    break;
                }

                case 8459023:
                    // Needs six elements; only os[4] is escaped.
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

                    // Needs 13 elements, with os[11] an int.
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
                    clearSettings(zoneId);
                    break;

                case 3917397:
                    // Failure and result reports reach the reporter only with exactly two
                    // elements.
                    if (errorReporter != null) {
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
                    resetZoneError(zoneId);
                    break;

                case 3917392: {
                    // Three elements log a tag and message; four add a throwable.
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
                    restoreAverageVolume(zoneId);
                    break;

                case 3980000: {
                    // 1 when the zone has a speaker id, else 0.
                    final boolean ready = isZoneInitialized(zoneId);
                    return (ready ? 1 : 0);
                }

                case 3980001: {
                    // 1 when initialized, else 0.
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
     * Feature bits: 1 setVolumeLock, 2 setLoudness, 4 setDebug, 8 setAutoStandby, 16
     * setAutoPowerOn, 32 setFlag32, 64 setSleepModeEnabled, 128 and 256 setExtraFlags.
     */
    private int flagBits;

    /**
     * True when any bit of the mask is set: hasFlag(6) with only bit 2 set is true.
     */
    boolean hasFlag(int flag) {
        return (this.flagBits & flag) != 0;
    }

    /**
     * Sets or clears one bit of the feature flags. The caller passes the bit itself, for example 32.
     */
    synchronized void setFlagBit(int flag, boolean value) {
        // Setting a bit twice leaves it set; clearing touches only that bit.
        if (value) {
            this.flagBits |= flag;
        } else {
            this.flagBits &= ~flag;
        }
    }

    void setAutoPowerOn(boolean flag) {
        setFlagBit(16, flag);
    }

    void setSleepModeEnabled(boolean flag) {
        setFlagBit(64, flag);
    }

    /**
     * A capability is one of the feature bits, tested like hasFlag.
     */
    boolean supportsCapability(int capability) {
        return hasFlag(capability);
    }

    boolean isRearChannelEnabled() {
        return hasFlag2();
    }

    boolean isRedistributionEnabled() {
        return hasFlag4();
    }

    /**
     * One-time setup: the application context, the main-thread handler, the Wi-Fi manager and,
     * through it, the broadcast address.
     */
    private void init(Context context) {
        // The application context is kept, not the passed one.
        setContext(context.getApplicationContext());
        // The handler is created once on the main looper; every listener task is posted there.
        if (this.handler == null) {
            this.handler = new Handler(context.getMainLooper());
        }
    }

    private void initAnnouncer() {
        // Looks up the phone's address and then derives the broadcast address;
        // updateBroadcastAddress needs a Wi-Fi manager.
        updateIpAddress();
        updateBroadcastAddress();
    }

    NetworkInformation getNetworkInfo() {
        return this.networkInfo;
    }

    NetworkInformation getCachedNetworkInfo() {
        return this.pendingNetworkInfo;
    }

    WifiManager getWifiManager() {
        return this.wifiManager;
    }

    long getTimestamp(int zone) {
        return this.timestamps[zone];
    }

    /**
     * Returns 224 while QoS is on and 0 otherwise.
     */
    int getTrafficClass() {
        return this.pendingActionCount;
    }

    void setStandby(boolean standby) {
        this.standby = standby;
    }

    void setWifiLost(boolean lost) {
        this.wifiLost = lost;
    }

    void setReconnectRequested(boolean reconnect) {
        this.autoReconnect = reconnect;
    }

    void setGroupCount(int count) {
        this.connectionCount = count;
    }

    boolean isReady2() {
        return this.initialized;
    }

    boolean isSessionActive() {
        return this.active;
    }

    boolean isReadyForCommands() {
        // Needs a context and at least one paired zone; setRepeatMode checks it.
        return this.context != null && countAllPairedZones() > 0;
    }

    boolean isZoneActive(int zone) {
        return this.zoneActive[zone];
    }

    void setZoneEnabled(int zone, boolean enabled) {
        this.zoneActive[zone] = enabled;
    }

    void clearActiveZone(int zone) {
        setZoneEnabled(zone, false);
    }

    /**
     * A zone counts as initialized once it knows the id of the speaker it pairs with.
     */
    boolean isZoneInitialized(int zone) {
        return this.names[zone] != null;
    }

    boolean isZoneAvailable(int zone) {
        // True when the zone's speaker id is known to the current network snapshot.
        NetworkInformation info = this.networkInfo;
        String speakerId = this.names[zone];
        return info != null && speakerId != null && info.getDeviceById(speakerId) != null;
    }

    boolean isZoneReconnecting(int zone) {
        return this.reconnecting[zone];
    }

    boolean isStreaming(int zone) {
        // Only PAIRED_CURRENTLY_STREAMING_STATE counts.
        return ControllerConstants.ControllerState.PAIRED_CURRENTLY_STREAMING_STATE == this.zoneStates[zone];
    }

    void markZoneLost(int zone) {
        // Read back once through consumeAnnouncePending.
        this.announcePending[zone] = true;
    }

    /**
     * Read-and-clear of the power-transition mark that markMuted sets.
     */
    boolean hasPowerTransition(int zone) {
        if (this.mutedZones[zone]) {
            this.mutedZones[zone] = false;
            return true;
        }
        return false;
    }

    void clearZoneState(int zone) {
        // Clears the zone's last event under its lock.
        setZoneEvent(zone, null);
    }

    /**
     * Marks the zone not paired, so it no longer counts as paired and is not reconnected, then
     * ends its command thread on a thread of its own and reports the lost communication,
     * notifying listeners when notify is set.
     */
    void setFlagForZone(int zone, boolean notify) {
        // Marked not paired first, so counts taken right after already exclude it.
        setZoneState(ControllerState.ZONE_NOT_PAIRED, zone);
        // TerminateSenderRunnable runs on its own thread; notify chooses whether listeners hear of
        // the lost communication.
        new Thread(new TerminateSenderRunnable(this, zone, notify)).start();
    }

    String getAddressOfPrimarySpeaker(int zone) {
        return this.addresses[zone];
    }

    void setAddressOfPrimarySpeaker(String address, int zone) {
        this.addresses[zone] = address;
    }

    void setPairingHasFailed(boolean failed, int zone) {
        // A failure also notifies COMMUNICATION_LOST listeners.
        this.flags[zone] = failed;
        if (failed) {
            notifyZoneEvent(ControllerEvent.COMMUNICATION_LOST, null, zone);
        }
    }

    int getPairingValue(int zone) {
        // The zone volume used when pairing.
        return this.volumes[zone];
    }

    boolean getPairingOption(int zone) {
        return this.adjustVolumeOnConnect;
    }

    /**
     * Sends the zone volume chosen before pairing, when volumes are adjusted on connection.
     */
    void applyPairingValues(int volume, boolean adjust, int zone) {
        // Only when adjust is on and the volume is set, not 255.
        if (adjust && volume != 255) {
            setGlobalVolumeLevel2(volume, zone);
        }
    }

    void onPairingGranted(int zone) {
        // Pairing granted re-enables the zone and clears its error.
        setZoneEnabled(zone, true);
        resetZoneError(zone);
    }

    /**
     * The group of the speaker that the zone is paired with, or null when it is not listed.
     */
    DeviceGroup getZoneDevice(int zone) {
        NetworkInformation info = this.networkInfo;
        // Prefers the linked device recorded in network information, falling back to names[zone];
        // the group is searched in the zone-0 results.
        String speakerId = info != null ? info.getLinkedDeviceId(zone) : null;
        if (speakerId == null) {
            speakerId = this.names[zone];
        }
        List<DeviceGroup> groups = getSearchResults(0, SortOrder.DEFAULT, true);
        if (speakerId != null && groups != null) {
            for (DeviceGroup group : groups) {
                if (group.getDeviceNames().contains(speakerId)) {
                    return group;
                }
            }
        }
        return null;
    }

    PlayFiSession getExternalSession() {
        return this.externalSession;
    }

    List<PlayFiSession> getSessionList() {
        // A copy taken under the lock, so callers can iterate without holding it.
        synchronized (deviceStates) {
            return new ArrayList<PlayFiSession>(deviceStates.values());
        }
    }

    Boolean getConnectedDeviceTaken() {
        synchronized (redistributionLock) {
            return connectedDeviceTaken;
        }
    }

    /**
     * -1 while no device of that id is known, so the caller keeps the announced volume.
     */
    float getRawVolume(String deviceId) {
        NetworkInformation info = this.networkInfo;
        // Answers through getCurrentVolume once the device is known.
        if (info == null || info.getDeviceById(deviceId) == null) {
            return -1;
        }
        return info.getCurrentVolume(deviceId);
    }

    int getZoneVolumeLimit(int zone) {
        // The connected percentage rounded to an int, 100 per connected group.
        return Math.round(getConnectedPercent(zone));
    }

    String getInputName(String name) {
        if (name == null) {
            return null;
        }
        // Returns the name only when every character is allowed; a single bad one, as in "A&B",
        // gives null.
        for (int i = 0; i < name.length(); i++) {
            if (isInvalidNameChar(name.charAt(i))) {
                return null;
            }
        }
        return name;
    }

    int[] getIntArrayForKey(String key) {
        // Forward table values in key order, 101 for a full row; an unknown model gives an empty
        // array.
        SparseIntArray table = groupVolumes.get(key);
        if (table == null) {
            return new int[0];
        }
        int[] values = new int[table.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = table.valueAt(i);
        }
        return values;
    }

    String getDeviceSerial() {
        return this.instanceId;
    }

    String getSerialNumber() {
        return this.userAgent;
    }

    boolean isDeviceLinked(DeviceGroup device, boolean verify) throws DeviceGroup.GroupException {
        // Checks whether any device of the group is linked to the default zone.
        if (verify) {
            checkCompatible(device);
        }
        return containsDeviceLinkedTo(device, getZoneNumber(getDefaultZone()));
    }

    boolean isDeviceMuteable(DeviceGroup device) {
        // True when any device has volume control other than NONE.
        for (String name : device.getDeviceNames()) {
            if (device.getVolumeControlByName(name) != VolumeControlType.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Links every device of the group into the zone, on a thread of its own.
     */
    void linkDevice(DeviceGroup device, int zone, boolean verify) throws DeviceGroup.GroupException {
        if (verify) {
            checkCompatible(device);
        }
        // LastUserWinsLinkTask on a new thread after the optional check.
        new Thread(new LastUserWinsLinkTask(this, device, zone)).start();
    }

    boolean canSetZone(DeviceGroup device, int zone, boolean verify) throws DeviceGroup.GroupException {
        // Checks whether any device of the group is linked to the given zone.
        if (verify) {
            checkCompatible(device);
        }
        return containsDeviceLinkedTo(device, zone);
    }

    void startZone(int zone, boolean useNtpToRecalcSlave) {
        // useNtpToRecalcSlave can only turn auto reconnect on, never off.
        this.autoReconnect = this.autoReconnect || useNtpToRecalcSlave;
        reconnectToPairedSpeaker(zone);
    }

    void pauseZone(int zone) {
        // Sends the pause request only when the zone has a command thread.
        if (this.channels[zone] != null) {
            this.channels[zone].sendProtocolCommand(ProtocolCommand.PAUSE_THE_AUDIO_REQUEST, 0, null);
        }
    }

    /**
     * Pairs after negotiating the speaker away from whoever holds it (last user wins).
     */
    synchronized void sendPairWithThePrimaryDeviceCommand(String deviceId, int volume, boolean useNtpToRecalcSlave, ChannelKind channelKind, int zoneIndex) {
        // Like sendPairWithPrimary, but PairWithPrimarySpeakerTask also receives the primary's
        // address.
        PlayFiLogger.logVerbose("sdk", "PlayFiSingleton - sendPairWithThePrimarySpeakerCommandUsingLastUserWins Id [" + deviceId + "] - stopSearchingForDevices()");
        stopSearching();
        startCommandThread(zoneIndex);
        new Thread(new PairWithPrimarySpeakerTask(this, getDeviceIpAddress(deviceId), zoneIndex, deviceId, volume, useNtpToRecalcSlave, channelKind)).start();
    }

    synchronized void startReconnectionThread(int zone) {
        // Stops any thread already stored for the zone first, so at most one runs per zone.
        stopReconnectionThread(zone);
        this.reconnectThreads[zone] = new ReconnectionThread(zone);
        this.reconnectThreads[zone].start();
    }

    synchronized void stopReconnectionThread(int zone) {
        // Terminates and forgets the zone's reconnection thread, if any.
        if (this.reconnectThreads[zone] != null) {
            this.reconnectThreads[zone].terminate();
            this.reconnectThreads[zone] = null;
        }
    }

    synchronized void stopConnectivityChecker(int zone) {
        // Terminates and forgets the zone's checker, if any.
        if (this.connectivityThreads[zone] != null) {
            this.connectivityThreads[zone].terminate();
            this.connectivityThreads[zone] = null;
        }
    }

    /**
     * Ends the zone's supervision: no reconnection or connectivity check runs for it afterwards.
     */
    void releaseZone(int zone) {
        stopReconnectionThread(zone);
        stopConnectivityChecker(zone);
    }

    void releaseZones() {
        // Unpairs zones 0 to 6.
        resetPairedDevices();
    }

    void releaseConnections() {
        // Stops all checkers, then all reconnection threads.
        stopConnectivityCheckers();
        stopReconnectionThreads();
    }

    void releaseDiscovery() {
        // Stops discovery and marks the controller not alive.
        stopSearching();
        this.alive = false;
    }

    void releaseListeners() {
        // Clears listeners, sessions and watcher maps through reset.
        reset();
    }

    void releaseServices() {
        // Ends the tracker session, then clears the device groups.
        flushAnalytics();
        release();
    }

    private void clearSlot(int slot) {
        // Cancels the slot's runnable on the handler before forgetting it, so it cannot run after
        // the slot is reassigned.
        Runnable pending = pendingTasks.get(slot);
        if (pending != null && handler != null) {
            handler.removeCallbacks(pending);
        }
        pendingTasks.remove(slot);
    }

    void addObserver(MessageListener observer) {
        // One observer at a time; a new one replaces the old.
        this.messageListener = observer;
    }

    /**
     * The speaker's audio port that the zone's pairing granted, -1 while the zone is not paired.
     */
    int getZonePort(int zone) {
        return this.channelMap[zone];
    }

    boolean isBluetoothCheckDisabled() {
        // True until hasBluetooth has cached an adapter.
        return this.bluetoothAdapter == null;
    }
}
