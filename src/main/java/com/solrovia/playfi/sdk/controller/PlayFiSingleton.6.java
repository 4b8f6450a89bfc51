package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class PlayFiSingleton {
    // Inconsistencies are reported to the error reporter only until the first report has been sent
    private static boolean reportAnnounceErrors = true;

    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;
    private final TreeMap<String, DeviceEntry> entriesById;
    private final List<DeviceListListener> listeners2;
    private final TreeMap<String, SpeakerSetupConfig> deviceMap;
    private final TreeMap<String, PlayFiSession> deviceStates;
    private final String applicationKey;
    final Map<String, Boolean> flags2;
    private int activeZone2;
    private boolean active;
    private boolean busy;
    private boolean paused2;
    private boolean flagS;
    private DeviceGroupManager groupController;
    private com.google.android.apps.analytics.j analyticsTracker;
    private Handler handler;
    private Object[] locks;
    int[] volumes;
    private boolean[] flags;
    private int[] counts;
    private Context context;
    private PlayFiSession externalSession;
    private Boolean cachedResult;
    private ResponseCallback errorReporter;
    private BluetoothAdapter bluetoothAdapter;
    private WifiManager wifiManager;
    private String[] addresses;

    private class DeviceEntry {
        private final DeviceListener config;
        private final Map<String, String> options;

        DeviceEntry(DeviceListener config, Map<String, String> values) {
            this.config = config;
            options = values;
        }
    }

    private class DeviceInfoEntry {
        private final DeviceHandler command;
        private final Map<String, String> headers;

        DeviceInfoEntry(DeviceHandler match, Map<String, String> parameters) {
            command = match;
            headers = parameters;
        }
    }

    /**
     * Rebuilds the full session map from the announced groups, diffs it against the previous map
     * into the four output references, and then replaces deviceStates. Groups are read in list
     * order, and lookups into treeMapA and treeMapB only find groups already processed.
     */
    void updateSessions(List<DeviceGroup> devices, NetworkInformation networkInfo, AtomicReference<List<PlayFiSession>> addedSessions, AtomicReference<List<PlayFiSession>> changedSessions, AtomicReference<List<PlayFiSession>> removedSessions, AtomicReference<List<PlayFiSession>> unchangedSessions) {
        TreeMap<String, PlayFiSession> treeMap = new TreeMap<String, PlayFiSession>();
        // mode string of a wifi sender -> group id
        TreeMap<String, String> treeMapB = new TreeMap<String, String>();
        // device name -> group id
        TreeMap<String, String> treeMapA = new TreeMap<String, String>();
        // groups not yet claimed by any session, keyed by their first device name
        TreeMap<String, DeviceGroup> unclaimedGroups = new TreeMap<String, DeviceGroup>();
        String inetAddress = getLocalAddress().getHostAddress();
        List<String> matchingNames = findMatchingNames(devices, networkInfo, inetAddress);
        // With at most one device on the network, every session built in this pass is marked
        // standby.
        boolean flagT = networkInfo.getDeviceCount() <= 1;
        boolean reported = false;

        for (DeviceGroup group : devices) {
            List<String> stringList3 = group.getDeviceNames();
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
                DeviceInfo deviceInfo = networkInfo.getDeviceInfo(str);
                String deviceAddress = deviceInfo.getIpAddress();
                if (matchingNames.contains(str)) {
                    PlayFiLogger.logDebug("sdk", "Ignore speaker [" + group.getGroupLabel() + "] as it is paired to this device");
                    // Reported only while the one-time flag is on, a reporter is set, and the
                    // announce carries an address different from this phone's.
                    if (reportAnnounceErrors && this.errorReporter != null && !deviceAddress.equalsIgnoreCase("null") && !deviceAddress.equalsIgnoreCase(inetAddress)) {
                        PlayFiLogger.logDebug("sdk", "Inconsistent announce pulse for [" + group.getGroupLabel() + "]");
                        errorReporter.onFailure(new Throwable("Phone [" + inetAddress + "] paired with [" + str + "] but announce pulse has a different ip address [" + deviceAddress + "]"));
                        reported = true;
                    }
                    // Removal uses this device's name, which is the unclaimed key only when it is
                    // the group's first device.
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
                // A device that is not a wifi receiver but has no address, or is an AirPlay
                // receiver, is treated as linked. Only the first linked name that is not "null" is
                // looked at. hasLinked is set even when that name makes the group ignored.
                if (!wifiReceiver && (deviceAddress.equalsIgnoreCase("null") || airplayReceiver)) {
                    List<String> linkedDevices = deviceInfo.getLinkedDevices();
                    linkedNames.addAll(linkedDevices);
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
                    // A device becomes the primary only if it is not direct-stream cast, lacks
                    // feature 10 and is not updating. A wifi receiver also needs hasFlag1(). Its
                    // playback details then fill the session.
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
                        // Only updating or direct-stream-cast groups leave the unclaimed set.
                        // Groups rejected for the other reasons stay unclaimed and land in the
                        // external-source session.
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
                // Preset names are checked only for devices that have an address. The first match
                // fixes the source type and ends the scan of this group.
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

                // For a non-receiver, scanning goes on with the group's next device, so later
                // devices overwrite title and may set the primary fields again. A receiver stops
                // at its first qualifying device.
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

            // Every device name of a kept group maps to its group id, so linked groups processed
            // later can find this group's session.
            if (!ignored) {
                String stringL4 = group.getGroupId();
                List<String> arrayList3 = new ArrayList<String>();
                for (String str3 : group.getDeviceNames()) {
                    arrayList3.add(str3);
                    treeMapA.put(str3, stringL4);
                }

                boolean bL = isReceiver(group, networkInfo);
                if (hasPrimary) {
                    String primaryKey;
                    boolean createSession;
                    if (wifiSender) {
                        treeMapB.put(modeString, stringL4);
                        primaryKey = "";
                        createSession = true;
                    } else {
                        // A non-sender is attached to the session of a sender seen earlier in the
                        // list whose mode string equals this device's address. If no such sender
                        // has been seen yet, it gets a session of its own, so the order of groups
                        // matters.
                        primaryKey = treeMapB.get(primaryAddress);
                        createSession = primaryKey == null;
                    }

                    if (createSession) {
                        PlayFiSession session = treeMap.get(stringL4);
                        if (session == null) {
                            // A session may already exist under one of this group's device names.
                            // It was made as a placeholder by a linked group listed earlier. It is
                            // reused and moved under the group id, so the linked devices stay with
                            // it.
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
                        // A Spotify session takes its name from the matching service group and is
                        // marked ready only when one is found. It is always visible.
                        if (spotify) {
                            ServiceGroup serviceGroup = findMatcher(group);
                            if (serviceGroup != null) {
                                sessionName = serviceGroup.getName();
                                session.setReady(true);
                            }

                            visible = true;
                        } else if (wifiReceiver) {
                            session.setTitle(title);
                        } else if (wifiSender) {
                            session.setTitle(title);
                            // A sender session is visible only when its device reports feature 27.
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
                        if (wifiSender) {
                            // merge the sessions that follow this sender into its session
                            List<String> mergedUdns = new ArrayList<String>();
                            // Matching udns are collected first and removed after the loop,
                            // because removing from treeMap while iterating its values would throw
                            // ConcurrentModificationException.
                            for (PlayFiSession other : treeMap.values()) {
                                // Sessions whose session id equals this sender's mode string,
                                // compared case-insensitively, are absorbed. Each one's master
                                // group is added here as a non-master device and its own entry is
                                // dropped.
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
                        PlayFiSession session = treeMap.get(primaryKey);
                        if (session != null) {
                            session.updateDevice(group, false, true, bL);
                        }
                    }
                } else if (hasLinked) {
                    for (String str3 : linkedNames) {
                        if (!str3.equalsIgnoreCase("null")) {
                            // A linked name that maps to no group yet gets a placeholder session
                            // keyed by that name. It is merged when its primary group arrives. If
                            // it never arrives, the session has no master and is dropped below.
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
            // Only sessions with a master keep their groups claimed. Groups of dropped sessions
            // stay unclaimed and go into the external-source session below.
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

        // The flag is static, so after the first pass that reports, no later pass reports again in
        // this process. Several reports can still go out within that first pass.
        if (reported) {
            reportAnnounceErrors = false;
        }

        if (!unclaimedGroups.isEmpty()) {
            PlayFiSession session = null;
            // All leftover groups share one external-source session, keyed by the group id of the
            // first group in first-device-name order. Only that first group is added as master.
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

            // externalSession is replaced only when there are leftover groups. Otherwise it keeps
            // the value from an earlier pass.
            this.externalSession = session;
            treeMap.put(session.getUdn(), session);
        }

        // Diffing and replacing happen under one lock, so getSessionValue sees either the old map
        // or the new one, never a mix.
        synchronized (deviceStates) {
            diffDeviceMaps(treeMap, deviceStates, addedSessions, changedSessions, removedSessions, unchangedSessions);
            deviceStates.clear();
            deviceStates.putAll(treeMap);
        }
    }

    void applySessions(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> addedSessions, AtomicReference<List<PlayFiSession>> changedSessions, AtomicReference<List<PlayFiSession>> removedSessions, AtomicReference<List<PlayFiSession>> unchangedSessions) {
        synchronized (deviceStates) {
            // The argument order is swapped compared with updateSessions, and deviceStates is not
            // modified here.
            diffDeviceMaps(deviceStates, sessions, addedSessions, changedSessions, removedSessions, unchangedSessions);
        }
    }

    void handleEmptyNetwork(NetworkInformation networkInfo) {
        // Precondition: the network must report zero devices; anything else throws
        // IllegalStateException.
        if (networkInfo.getDeviceCount() != 0) {
            throw new IllegalStateException("handleEmptyNetworkInfo should handle only empty networks");
        }

        ArrayList<DeviceGroup> arrayList = new ArrayList<DeviceGroup>();
        if (hasFlag32()) {
            AtomicReference<List<PlayFiSession>> addedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> removedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> changedSessions = new AtomicReference<List<PlayFiSession>>();
            AtomicReference<List<PlayFiSession>> unchangedSessions = new AtomicReference<List<PlayFiSession>>();

            // An empty group list leaves deviceStates empty after the update. This runs only when
            // hasFlag32() holds.
            updateSessions(arrayList, networkInfo, addedSessions, changedSessions, removedSessions, unchangedSessions);
            notifyDeviceChanges(null, addedSessions.get(), changedSessions.get(), removedSessions.get(), unchangedSessions.get());
        }

        AtomicReference<List<SpeakerSetupConfig>> addedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> removedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> changedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        AtomicReference<List<SpeakerSetupConfig>> unchangedSpeakers = new AtomicReference<List<SpeakerSetupConfig>>();
        // If standalone speakers are disabled, the references stay null and handleSpeakerLists
        // sends nothing.
        updateStandaloneSpeakers(arrayList, addedSpeakers, changedSpeakers, removedSpeakers, unchangedSpeakers);
        handleSpeakerLists(null, addedSpeakers.get(), changedSpeakers.get(), removedSpeakers.get(), unchangedSpeakers.get());
    }

    /**
     * Returns 0 when no session has this id.
     */
    int getSessionValue(String sessionId, String str) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(sessionId);
            return session != null ? session.getDeviceVolume(str) : 0;
        }
    }

    private boolean sendTransportCommand(String address, TransportControlCommand command) {
        // The command value must parse as an int, otherwise NumberFormatException is thrown before
        // any request.
        int commandI = Integer.parseInt(command.getValue());
        boolean b = new SSLSocketJNI().transportControlRequestNegotiation(address, commandI, isBusy(), 30);
        PlayFiLogger.logDebug("sdk", "transportControlRequestNegotiation Command [" + command + "] Result [" + b + "]");
        return b;
    }

    /**
     * Every group is checked before any work, so a GroupException leaves nothing started. The
     * request goes to the master's first device. An empty device list throws
     * IndexOutOfBoundsException.
     */
    void sendGroupCommand(DeviceGroup master, List<DeviceGroup> children, String command) throws DeviceGroup.GroupException {
        List<String> childList = new ArrayList<String>();
        checkCompatible(master);
        for (DeviceGroup group : children) {
            checkCompatible(group);
            childList.addAll(group.getDeviceNames());
        }

        String address = getDeviceIpAddress(master.getDeviceNames().get(0));
        // With no known address the call returns silently: no task is started and no error is
        // raised.
        if (address == null) {
            return;
        }

        // The request runs on its own thread so the caller is not blocked on network I/O.
        new Thread(new MultiroomConnectTask(this, childList, address, command)).start();
    }

    /**
     * Same checks and silent return as sendGroupCommand. Only the second groups' device names are
     * sent.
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
     * Both lists are flattened into device names after each group passes checkCompatible.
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
     * True only if no device in the group has feature 11. An empty group gives true. A device with
     * no info counts as lacking it. Compatibility is checked only when paramFlag is set.
     */
    boolean isDeviceAllowedToBeRear(DeviceGroup paramDeviceFilterD, boolean paramFlag) throws DeviceGroup.GroupException {
        if (paramFlag) {
            checkCompatible(paramDeviceFilterD);
        }

        NetworkInformation informationE = getNetworkInformation();
        if (informationE == null) {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - deviceAllowedToBeRear() failed since there is no network information!");
            return false;
        }

        List<String> stringList = paramDeviceFilterD.getDeviceNames();
        int j = stringList.size();
        int i = 0;
        while (i < j) {
            DeviceInfo deviceInfo = informationE.getDeviceInfo(stringList.get(i));
            if (deviceInfo != null && deviceInfo.hasFeature11()) {
                break;
            }

            i++;
        }

        return i == j;
    }

    @Deprecated
    boolean sendSpeakerRequest(SpeakerSetupConfig paramSpeakerConfig, String paramString, String data, int paramInt) {
        // The return value reports only whether the setting is supported. It is true even when no
        // address is found and no task starts. The address is looked up by group id here.
        boolean flagX = paramSpeakerConfig.supportsSetting(paramString);
        if (flagX) {
            String deviceIpAddress = getDeviceIpAddress(paramSpeakerConfig.getGroupId());
            if (deviceIpAddress != null) {
                new Thread(new RearChannelDistanceTask(this, paramSpeakerConfig, paramString, deviceIpAddress, data, paramInt)).start();
            }
        }

        return flagX;
    }

    /**
     * Only SpeakerSetupConfig groups are kept, keyed by group id; a later duplicate id replaces an
     * earlier one. deviceMap is replaced under its own lock.
     */
    void updateStandaloneSpeakers(List<DeviceGroup> paramList, AtomicReference<List<SpeakerSetupConfig>> addedSpeakers, AtomicReference<List<SpeakerSetupConfig>> changedSpeakers, AtomicReference<List<SpeakerSetupConfig>> removedSpeakers, AtomicReference<List<SpeakerSetupConfig>> unchangedSpeakers) {
        if (!standaloneSpeakersEnabled()) {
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
     * Null or empty lists are skipped. Unchanged speakers trigger device and zone notifications
     * but not the update listeners.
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

        // Update listeners fire only when something was added, changed or removed. They get added,
        // changed and unchanged speakers; removed ones are left out.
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
     * A later command for the same device name replaces the pending one.
     */
    void putPendingCommand(String deviceName, DeviceHandler deviceHandler, Map<String, String> args) {
        synchronized (deviceInfoByName) {
            deviceInfoByName.put(deviceName, new DeviceInfoEntry(deviceHandler, args));
        }
    }

    /**
     * A later config for the same device name replaces the pending one.
     */
    void putPendingConfig(String deviceName, DeviceListener deviceListener, Map<String, String> args) {
        synchronized (entriesById) {
            entriesById.put(deviceName, new DeviceEntry(deviceListener, args));
        }
    }

    /**
     * A listener already present, by equals(), is not added twice.
     */
    void addListener(DeviceListListener deviceListListener) {
        synchronized (listeners2) {
            if (!listeners2.contains(deviceListListener)) {
                listeners2.add(deviceListListener);
            }
        }
    }

    private void postSpeakerCommand(SpeakerSetupConfig speakerConfig, DeviceHandler deviceHandler, String deviceName) {
        // The callback runs on the handler's thread, not the caller's.
        handler.post(new HandlerCallTask(this, deviceHandler, speakerConfig, deviceName));
    }

    private void postSpeakerConfig(SpeakerSetupConfig speakerConfig, DeviceListener deviceListener, String deviceName) {
        handler.post(new DeviceCallTask(this, deviceListener, speakerConfig, deviceName));
    }

    /**
     * first is the new map and second the previous one. Added means only in first, removed means
     * only in second. Unchanged entries are equal by equals(), and changed entries are the rest.
     * Each list stays null when empty, and changed and unchanged entries come from first.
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
        // Login runs on a new thread; the caller gets no result here.
        new Thread(new ServiceLoginTask(this, paramInt, serviceType, serviceAccessToken, userName, password, flagX)).start();
    }
}
