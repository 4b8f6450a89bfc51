package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PlayFiSingleton {

    private static boolean isTestingStreamPlayListAvailable = true;

    private boolean paused;
    private boolean redistributionActive;
    private Context context;
    private boolean active;
    private BluetoothAdapter bluetoothAdapter;
    private com.google.android.apps.analytics.j analyticsTracker;
    private NetworkInformation networkInfo;
    private NetworkInformation mPendingNetworkState;
    private long lastTimestamp;
    private boolean ipChanged;
    private String currentDeviceId;
    private PlaybackListener stateHolder;
    private int retryCount;
    private boolean deviceSearchActive;
    private boolean flagS;
    private boolean autoConnect;
    private boolean enabledFlag;
    private boolean paused2;
    private Boolean cachedResult;
    private boolean adjustVolumeOnConnect;
    private final String identifier;
    private final HashMap<String, SparseIntArray> groupVolumes;
    private final List<PlayFiSessionListener> listeners;
    private final TreeMap<String, List<CallbackEntry>> callbacks;
    private final TreeMap<String, PlayFiSession> deviceStates;
    private final List<DeviceListListener> listeners2;
    private final TreeMap<String, DeviceInfoEntry> deviceInfoByName;
    final SparseArray<Runnable> pendingTasks;
    private final Object redistributionLock;
    private final List<String> pendingIds;
    private final List<String> deviceIds;
    private final Object presetLock;
    final Object deviceLock;
    final Map<String, Boolean> flags2;
    private final SparseArray<List<String>> zoneDeviceIds;
    private InetAddress address;
    CommandSSLSenderReceiverThread[] channels;
    private int[] presetIds;
    private int[] channelMap;
    int[] groupIds;
    private String[] aliases;
    private List<b.h.g.d_2<Boolean, String>> trackList;
    private long[] timestamps;
    int[] volumes;
    private String[] channelNames;
    private DeviceGroupManager groupController;
    private Handler mHandler;

    /**
     * Pairs a command with expected header values. The command is posted when any of those values
     * no longer matches the preset.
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
     * index is compared with the session volume, and counts maps device names to expected device
     * volumes.
     */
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

    /**
     * For a stereo pair, speakers are asked in order and the first answer with elements 1 to 3
     * non-empty is returned. deviceInfo is not reset between speakers, so when none is complete
     * the last answer received is returned, which may be null. Any other group asks only its first
     * device.
     */
    String[] getDeviceInfo2(DeviceGroup devGrp) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);
        String[] deviceInfo = null;
        // Stereo pair: ask each speaker until one reports complete info
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            for (String udn : devGrp.getDeviceNames()) {
                String deviceAddress = getDeviceIpAddress(udn);
                boolean serverAvailable = isBusy();
                if (deviceAddress != null) {
                    SSLSocketJNI ssl = new SSLSocketJNI();
                    deviceInfo = ssl.requestAlexa3PDAServiceGetInfoNegotiation(deviceAddress, serverAvailable, 20);
                }
                // The answer must have at least four elements for this check. Element 0 is not
                // checked.
                if (deviceInfo != null && !deviceInfo[1].isEmpty() && !deviceInfo[2].isEmpty() && !deviceInfo[3].isEmpty()) {
                    return deviceInfo;
                }
            }
        }
        // Any other group: ask the first speaker
        else {
            // get(0) throws on a group with no device names.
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
        // Each speaker gets at most two switch attempts, first one, then the other. A
        // SINGLE_DEVICE group is rejected before any request is sent.
        boolean success = false;
        boolean firstSwitch = false;
        boolean secondSwitch = false;

        // Ensure the stereoPair instance is a group of devices
        if (needsVerification) {
            checkCompatible(stereoPair);
        }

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

        // True when either speaker switched, so one speaker of the pair may still be unswitched.
        success = firstSwitch || secondSwitch;
        if (success) {
            boolean found = false;
            String originalId = stereoPair.getGroupId();

            // The switched pair is expected to show up with its speakers in reverse order
            String newId = "$" + secondDeviceId + "$" + firstDeviceId;

            // Wait for device switching
            for (int i = 0; i < 10; i++) {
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
                    // An interrupt only ends this one sleep early. It is logged and polling goes
                    // on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    PlayFiLogger.logError("sdk", "InterruptedException when waiting for stereo pair");
                }
            }

            // A pair that never reappears under the swapped id is reported as a failure.
            if (!found) {
                return false;
            }

            // Extra buffer time
            try {
                PlayFiLogger.logDebug("sdk", "switchStereoPairPreset - Extra buffer time 1500 ms");
                // The extra 1.5 s wait runs only after the swapped pair was found, just before
                // returning true.
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                PlayFiLogger.logError("sdk", "InterruptedException when waiting for stereo pair");
            }
        }

        return success;
    }

    // Notifies the device list listeners on the handler
    private void dispatchUpdates(List<SpeakerSetupConfig> groups) {
        // The lock covers only queuing. Each listener runs later on the handler's thread, after
        // the lock is released, so adding or removing listeners under the same lock cannot disturb
        // this iteration.
        synchronized (listeners2) {
            Iterator<DeviceListListener> iterator = listeners2.iterator();
            while (iterator.hasNext()) {
                DeviceListListener l = iterator.next();
                mHandler.post(new ListCallTaskC(this, l, groups));
            }
        }
    }

    void addRedistributionId(int zone, String udn) {
        // Only ids for the redistribution zone are recorded. Other zones are ignored, and the same
        // udn can be added more than once.
        if (zone == getZoneNumber(ZoneId.REDISTRIBUTION_ZONE)) {
            synchronized (redistributionLock) {
                deviceIds.add(udn);
            }
        }
    }

    String getDeviceVersionString2(String udn) {
        NetworkInformation networkInformation = getNetworkInformation();
        if (networkInformation == null){
            PlayFiLogger.logError("sdk", "PlayFiSingleton - getDeviceVersionString() failed since there is no network information!");
            return null;
        }

        String bleVersion = networkInformation.getBluetoothVersion(udn);
        // The BT part is left out when the Bluetooth version is "00000" or "0.000", ignoring case.
        // This gives "CAP: x MCU: y" instead of "CAP: x MCU: y BT: z".
        if(bleVersion!=null&&(bleVersion.equalsIgnoreCase("00000")||bleVersion.equalsIgnoreCase("0.000"))){
            return "CAP: " + networkInformation.getCapricaVersion(udn) + " MCU: " + networkInformation.getMcuVersion(udn);
        }else{
            return "CAP: " + networkInformation.getCapricaVersion(udn) + " MCU: " + networkInformation.getMcuVersion(udn) + " BT: " + networkInformation.getBluetoothVersion(udn);
        }

    }

    synchronized void requestRefresh() {
        ipChanged = true;
    }


    /**
     * Each device's role is read from the pair before any removal request, then each speaker is
     * removed with at most one retry.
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
        DeviceMode firstSpeakerRole = null;
        DeviceMode secondSpeakerRole = null;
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
            // The preset name sent to each speaker is the label followed directly by the group id.
            // For example, label "Kitchen" and id "$A$B" give "Kitchen$A$B".
            firstSuccess = removeDeviceFromPreset(firstDeviceId, newStereoPairName + newStereoPairId, firstSpeakerRole);
            if (!firstSuccess) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + firstDeviceId + " failed to remove! Retrying");
                firstSuccess = removeDeviceFromPreset(firstDeviceId, newStereoPairName + newStereoPairId, firstSpeakerRole);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + firstDeviceId + ", Retry Success? " + firstSuccess);
            }
        }

        // Remove the second speaker in the stereo pair
        if (secondDeviceId != null) {
            secondSuccess = removeDeviceFromPreset(secondDeviceId, newStereoPairName + newStereoPairId, secondSpeakerRole);
            if (!secondSuccess) {
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + secondDeviceId + " failed to remove! Retrying");
                secondSuccess = removeDeviceFromPreset(secondDeviceId, newStereoPairName + newStereoPairId, secondSpeakerRole);
                PlayFiLogger.logError("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + secondDeviceId + ", Retry Success? " + secondSuccess);
            }
        }

        success = firstSuccess || secondSuccess;

        // Wait until the pair no longer shows up
        if (success) {
            // Polls up to 10 times, 1 s apart, until no listed group has the old pair id. Unlike
            // the switch, the method still returns true if the pair is listed after the last poll.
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
        // Only LINE_IN groups are checked, and only their first device. No network information, or
        // an unknown device, gives false.
        if (devGrp.supportsFeature(ChannelKind.LINE_IN)) {
            NetworkInformation localNetworkInformation = getNetworkInformation();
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
        // Only TV_MULTIROOM groups are checked, and only their first device. An unknown device
        // gives false.
        if (groupDev.supportsFeature(ChannelKind.TV_MULTIROOM)) {
            NetworkInformation localNetworkInformation = getNetworkInformation();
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

    private void notifyPresetChanges(List<PlayFiSession> presets, String selectedUdn) {
        boolean changed;

        for (PlayFiSession session : presets) {

            String udn = session.getUdn();
            // Sessions whose udn has no registered callbacks are skipped.
            List<CallbackEntry> entries = callbacks.get(udn);
            if (entries != null) {

                for (CallbackEntry entry : entries) {

                    // Fire when the index or any watched device value differs
                    changed = true;
                    if (session.getVolume() == entry.index) {

                        changed = false;
                        for (Map.Entry<String, Integer> entrySet : entry.counts.entrySet()) {

                            String deviceName = entrySet.getKey();
                            if (entrySet.getValue().intValue() != session.getDeviceVolume(deviceName)) {

                                 changed = true;
                                 break;
                            }
                        }
                    }

                    if (changed) {
                        NetworkInformation networkInformation = getNetworkInformation();
                        // Before the callback is posted, each known device's current volume
                        // becomes its default volume.
                        for (DeviceGroup group : session.getSortedDevices()) {
                            for (String udn1 : group.getDeviceNames()) {
                                DeviceInfo info = networkInformation.getDeviceById(udn1);
                                if (info != null) {
                                    info.setDefaultVolume(info.getVolume());
                                }
                            }
                        }
                        // One callback is posted for each changed entry, so a udn with several
                        // entries can post several times.
                        postCallback(udn, entry.device, selectedUdn);
                    }
                }
            }
        }
    }

    /**
     * cachedResult is cleared under presetLock before the background task starts. The method
     * returns at once.
     */
    @Deprecated
    void refreshCachedState() {

        synchronized (presetLock) {
            cachedResult = null;
        }

        new Thread(new RearChannelDeleteTask(this)).start();
    }

    void setLevel(int level, int index) {
        // index must lie within volumes. It is not range-checked here.
        volumes[index] = level;
    }

    String[] getDeviceInfoAt(DeviceGroup devGrp, int i) throws DeviceGroup.GroupException {
        String[] deviceInfo = null;
        checkCompatible(devGrp);

        // Stereo pairs only
        if (DeviceGroup.GroupType.STEREO_PAIRED_DEVICES == devGrp.getType()) {
            // A non-pair group or an index out of range returns null without throwing.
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
            // A non-pair group or an index out of range returns null without throwing.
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
        // Only LINE_IN groups are checked, and only their first device. No network information
        // gives false.
        if (devGrp.supportsFeature(ChannelKind.LINE_IN)) {
            NetworkInformation localNetworkInformation = getNetworkInformation();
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
     * Removes the group for this udn from the group controller and returns that call's result.
     */
    boolean isDeviceAvailable(String udn) {
        return groupController.removeGroup(udn);
    }

    private void notifyPresetListeners(List<PlayFiSession> sessions, String udn) {
        // Listeners are called later on the handler's thread, with the session list and udn as
        // given here.
        synchronized (listeners) {
            for (PlayFiSessionListener listener : listeners) {
                mHandler.post(new ListCallbackDTask(this, listener, sessions, udn));
            }
        }
    }

    synchronized boolean setDeviceName(DeviceGroup devGrp, String deviceNewName, int deviceFixedZone) {

        // Get the ip address
        String deviceAddress = getDeviceIpAddress(devGrp.getGroupId());

        // Escape the new name
        String friendlyName = DeviceUtils.escapeXml(getFriendlyName(deviceNewName));

        // The rename is sent only when an address is known and the escaped name passes this check.
        // Otherwise the result is false without a request.
        if (deviceAddress != null && i.a.a.b.f_2.d(friendlyName)) {
            SSLSocketJNI ssl = new SSLSocketJNI();
            return ssl.setDeviceNameNegotiation(deviceAddress, friendlyName, deviceFixedZone, isBusy());
        } else {
            return false;
        }
    }

    void fetchDeviceName(DeviceGroup devGrp) {
        String udn = devGrp.getPrimaryDeviceId();
        String deviceAddress = getDeviceIpAddress(udn);
        if (deviceAddress != null) {
            // The request runs on a new thread for the primary device. Nothing is started when its
            // address is unknown.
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
            // A non-pair group, an index out of range or an unknown address returns false.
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

    private void notifyZoneSettingChanges(List<SpeakerSetupConfig> myDevicePresets, String pendingUdn) {
        for (SpeakerSetupConfig myDevicePreset : myDevicePresets) {
            String udn = myDevicePreset.getId();
            // Presets with no registered entry are ignored.
            DeviceInfoEntry info = deviceInfoByName.get(udn);
            if (info != null) {
                // Header values are compared ignoring case. The command is posted at most once per
                // preset, at the first header that differs.
                for (Map.Entry<String, String> entry : info.headers.entrySet()) {
                    String key = entry.getKey();
                    if (!entry.getValue().equalsIgnoreCase(myDevicePreset.getDeviceValue(key))) {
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

    boolean isSleepModeEnabled2(DeviceGroup devGrp) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);

        DeviceInfo currentDeviceInfo;
        NetworkInformation networkInformation = getNetworkInformation();
        if (networkInformation != null) {
            // True as soon as any device in the group reports the feature. False when no network
            // information is available.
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

        boolean hasFeature = false;
        DeviceInfo currentDeviceInfo;
        NetworkInformation networkInformation = getNetworkInformation();
        if (networkInformation != null) {
            // True as soon as any device in the group reports the feature. False when no network
            // information is available.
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

    void setSlot(int slot, int i) {
        presetIds[i] = i;
        // -1 leaves the channel map as it is. Otherwise the previous value moves into groupIds
        // before it is overwritten. For example, channelMap[2] = 5 and setSlot(7, 2) give
        // groupIds[2] = 5 and channelMap[2] = 7.
        if (slot != -1) {
            synchronized (pendingTasks) {
                // clearSlot and saving the old value happen together under the pendingTasks lock.
                clearSlot(i);
                groupIds[i] = channelMap[i];
            }
            channelMap[i] = slot;
        }
    }

    boolean setRequestSoundEndEnabled(DeviceGroup g, int targetZone, boolean isRequestSoundEnd) throws DeviceGroup.GroupException {
        checkCompatible(g);

        // False also covers a request that was never sent: a non-pair group, an index out of range
        // or an unknown address.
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

    void setPresetValue(String udn, String key, int value) {
        synchronized (deviceStates) {
            PlayFiSession session = deviceStates.get(udn);
            if (session != null) {
                // The same value is passed for both volume arguments. A udn without a session is a
                // no-op.
                session.setDeviceVolume(key, value, value);
            } else {
                return;
            }
        }
    }

    synchronized void setPrimarySpeakerDeviceId(String udn, int zNumber) {
        while (autoConnect);
        if (networkInfo != null) {
            networkInfo.setLinkedDevice(udn, zNumber);
        } else {
            PlayFiLogger.logError("sdk", "PlayFiSingleton - mNetworkInformation was null in setCurrentPrimarySpeakerDeviceId()!!");
        }

    }

    Boolean removeCachedValue(String deviceId) {
        synchronized (deviceLock) {
            // Returns the removed value, or null when the id had no entry.
            return flags2.remove(deviceId);
        }
    }

    boolean setRequestSoundStartEnabled(DeviceGroup g, int targetZone, boolean isRequestSoundStartEnabled) throws DeviceGroup.GroupException {
        checkCompatible(g);

        // False also covers a request that was never sent: a non-pair group, an index out of range
        // or an unknown address.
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

    void updateDeviceValue(String udn, String name, int key) {

        // Verify the name
        String newDeviceName = getFriendlyName(name);
        // The method returns silently when the name is rejected, when it is empty after escaping,
        // or when no network information exists. Network information is read only as a gate.
        if (newDeviceName == null) {
            return;
        }

        // Escape the XML characters and verify the string
        newDeviceName = DeviceUtils.escapeXml(newDeviceName);
        if (newDeviceName.contentEquals("")) {
            return;
        }

        // Only send when network information is available
        NetworkInformation networkInformation = getNetworkInformation();
        if (networkInformation == null) {
            return;
        }

        sendMessageToDevice(udn, newDeviceName, key);

    }

    void addToStereoPair(DeviceGroup device, DeviceGroup target) throws DeviceGroup.GroupException {
        List<DeviceGroup> devices = new ArrayList<>();
        // The target is wrapped in a one-element list for startSpeakerTask.
        devices.add(target);
        startSpeakerTask(device, devices);
    }

    int getAverageLevel2(DeviceGroup g) {
        List<String> devices = g.getDeviceNames();
        int average = 0;
        if (devices.size() > 0) {
            int sum = 0;

            for (String udn : devices) {
                sum += getSignalStrengthOf(udn);
            }
            // Integer division truncates toward zero. For example, 50 and 51 give 101 / 2 = 50,
            // and -101 / 2 gives -50. An empty group returns 0.
            average = sum / devices.size();
        }

        return average;
    }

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
        NetworkInformation networkInformation = getNetworkInformation();
        if (networkInformation != null) {

            // For a stereo pair with a valid index i, only that speaker is checked. A non-pair
            // group, or an index out of range, falls back to true if any speaker reports the
            // feature.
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

    float getTotalVolume(int zoneId) {
        float totalVolume = 0;
        // Adds up device volumes over every group connected to the zone. Null groups are skipped.
        List<DeviceGroup> devices = getSearchResults(zoneId, SortOrder.CONNECTED_TO_ZONE, true);
        if (null != devices) {
            for (DeviceGroup device : devices) {
                if (device != null) {
                    for (String udn : device.getDeviceNames()) {
                        totalVolume += getNetworkInformation().getDeviceById(udn).getVolume();
                    }
                }
            }
        }
        return totalVolume;
    }

    boolean setSleepMode(DeviceGroup devGrp, boolean enabled) throws DeviceGroup.GroupException {
        checkCompatible(devGrp);

        // Only the first device is addressed. The result is false when its address is unknown, and
        // get(0) throws on an empty group.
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

    private void notifyUpdateListeners(List<SpeakerSetupConfig> zoneSettings) {
        synchronized (listeners2) {
            for (DeviceListListener listener : listeners2) {
                mHandler.post(new ListCallTaskD(this, listener, zoneSettings));
            }
        }
    }

    private void notifyRefreshListeners(List<SpeakerSetupConfig> zoneSettings) {
        synchronized (listeners2) {
            for (DeviceListListener listener : listeners2) {
                mHandler.post(new ListCallTaskA(this, listener, zoneSettings));
            }
        }
    }

    String getDeviceName(int i) {
        // i must lie within aliases. It is not range-checked here.
        return aliases[i];
    }

}
