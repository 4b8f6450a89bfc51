package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the PlayFi devices on the network, their volumes and the devices linked to each zone.
 */
class NetworkInformation {

    private final String logTag = "sdk";
    private final String logPrefix = "NetworkInformation - ";
    private final boolean useSpecialGroups;

    /*
     * Contains a list of devices on the network and their properties.
     */
    private List<DeviceInfo> networkedDevices = Collections.synchronizedList(new ArrayList<DeviceInfo>());

    private float volume;

    /*
     * Volume step carried over between calls of #setGroupVolume when raising the volume at 100.
     */
    private float newVolumeToSetTo = 0;

    /**
     * Determines how to sort a list of PlayFi device groups.
     */
    private Comparator<DeviceGroup> sortComparator = new NameComparator(this);

    private boolean changed = true;

    /**
     * Contains the names of devices queued for addition.
     */
    private ArrayList<String> queuedAdditions = new ArrayList<>();

    /**
     * Contains the names of devices queued for removal.
     */
    private ArrayList<String> queuedRemovals = new ArrayList<>();

    /**
     * Unique names/IDs of the primary device of each zone, or null if none is set.
     */
    private String[] linkedDeviceIds = new String[7];

    /**
     * Populates global variables used throughout the app.
     */
    NetworkInformation() {
        for (int i = 0; i < 7; i++) {
            linkedDeviceIds[i] = null;
        }
        // hasFlag2 is read once here, so later changes to it do not affect this instance.
        useSpecialGroups = PlayFiSingleton.getInstance().hasFlag2();
    }

    /**
     * Link PlayFi device objects.  Looks at a PlayFi device to determine if it is linked
     * with other PlayFi devices.  If so, links those PlayFi device objects.
     */
    private void linkDevices() {
        //populate a list of the devices on the network that are linked
        synchronized(networkedDevices) {
            // Only devices whose paired address is not the text "null" can gain links below.
            ArrayList<DeviceInfo> linkedPairs = new ArrayList<>();
            for (DeviceInfo deviceInfo : networkedDevices) {
                if (!deviceInfo.getPairedAddress().equalsIgnoreCase("null")) {
                    linkedPairs.add(deviceInfo);
                }
            }

            //compare two devices to see if any of them is telling us that the two are actually linked.  if the other device reports the link but this one doesn't have it in its linked devices list, add it there.
            for (DeviceInfo linkedDeviceInfo : linkedPairs) {
                // If another device lists this paired device as linked but this one does not list
                // it back, the link is added here, so the link becomes mutual. Example: B lists A
                // and paired A does not list B, so A gains B. A device with the paired address
                // "null" is never changed here.
                for (DeviceInfo deviceInfo : networkedDevices) {
                    if ((!deviceInfo.getDeviceName().equalsIgnoreCase(linkedDeviceInfo.getDeviceName())) && (!linkedDeviceInfo.hasLinkedDevice(deviceInfo.getDeviceName())) && (deviceInfo.hasLinkedDevice(linkedDeviceInfo.getDeviceName()))) {
                        linkedDeviceInfo.updateLinkedDevice(deviceInfo.getDeviceName(), true);
                    }
                }
            }
        }
    }

    /**
     * Moves playfi devices with matching names with zoneId to the front of the list of devices.
     *
     * @param devices List used to return the collection of devices that connect to a zone.
     * @param whichZoneOfDevices       Zone that the requested page is selecting content for.
     */
    private void moveToFront(List<DeviceGroup> devices, int whichZoneOfDevices) {
        //move selected device to front
        for (int i = 1; i < devices.size(); i++) {
            // The scan starts at 1 because index 0 is already at the front. Removing at i and
            // inserting at 0 leaves every later element at its index, so the scan continues at i +
            // 1 without skipping. With no primary for the zone, nothing matches and the list is
            // unchanged.
            DeviceGroup group = devices.get(i);
            if (group != null) {
                for (String name : group.getDeviceNames()) {
                    if (name.equalsIgnoreCase(linkedDeviceIds[whichZoneOfDevices])) {
                        devices.add(0, devices.remove(i));
                    }
                }
            }
        }
    }

    /**
     * Clusters playfi device groups that are connected to the same zone together in the list of
     * devices.
     *
     * @param devices List used to return the collection of devices that connect to a zone.
     * @param whichLinkedDevice       Zone that the requested page is selecting content for.
     */
    private void groupLinkedFirst(List<DeviceGroup> devices, int whichLinkedDevice) {
        //only applies when a primary device is set for this zone
        if (linkedDeviceIds[whichLinkedDevice] != null) {
            // Slot 0 is left to the group moveToFront placed there, so clustering starts at index
            // 1. Example: [P, x, a, y, b] with a and b linked to the zone becomes [P, a, b, x, y].
            // Removing at i and inserting at an earlier point keeps later indices unchanged, so
            // the scan skips nothing.
            int insertionPoint = 1;

            //first move all the devs linked to the last clicked on devs to the top
            for (int i = 1; i < devices.size(); i++) {
                DeviceGroup group = devices.get(i);
                if (group != null) {
                    // Only the first device name of a group decides whether the group is moved.
                    if (isLinkedToPrimary(group.getFirstDeviceName(), whichLinkedDevice)) {
                        devices.add(insertionPoint, devices.remove(i));
                        insertionPoint++;
                    }
                }
            }

            //then cluster the devices linked to each of the other zones
            for (int linkedDeviceIndex = 0; linkedDeviceIndex < 7; linkedDeviceIndex++) {
                //the selected zone was handled above, so don't go through it again
                if (linkedDeviceIndex != whichLinkedDevice && linkedDeviceIds[linkedDeviceIndex] != null) {
                    // Clusters for the other zones follow each other in zone order 0 to 6. Each
                    // scan starts at insertionPoint, so groups already clustered are not moved
                    // again.
                    int tempInsertionPoint = insertionPoint;

                    //but we do have to keep scanning through the list even if we're passing others b/c we're looking for devices from other link sets, so no "break;"...
                    for (int i = insertionPoint; i < devices.size(); i++) {
                        DeviceGroup group = devices.get(i);
                        if (group != null) {
                            if (isLinkedToPrimary(group.getFirstDeviceName(), linkedDeviceIndex)) {
                                devices.add(tempInsertionPoint, devices.remove(i));
                                tempInsertionPoint++;
                            }
                        }
                    }
                    insertionPoint = tempInsertionPoint;
                }
            }
        }
    }

    /**
     * Clears all the devices from the map of devices connected to this app.
     */
    void clearDevices() {
        //You might think the synchronized block is unnecessary here, but there are going to be a couple places where we hand out references to the the internal list of devices, so we must lock it all over...
        synchronized (networkedDevices) {
            networkedDevices.clear();
        }
        // The queues and the zone primaries are reset along with the devices. changed is not set.
        queuedRemovals.clear();
        queuedAdditions.clear();
        for (int i = 0; i < 7; i++) {
            linkedDeviceIds[i] = null;
        }
    }

    /**
     * Gets the volume associated with this network.
     * @return Returns the volume associated with this network.
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Returns the list of devices on the network.  Basically use to get the list of
     * devices on the network.
     *
     * @return 	The list of devices on the network.
     */
    List<DeviceInfo> getNetworkedDevices() {
        return networkedDevices;
    }

    /**
     * Returns the number of devices on the network.
     * It's basically just the size of mNetworkedDevices.
     *
     * @return 	The number of devices on the network.
     */
    int getDeviceCount() {
        return networkedDevices.size();
    }

    /**
     * Resets all the volumes for the devices passed in to the default volumes.
     * @param whichLinkedDevice Which linked device or zone is selected? -1=all devices.
     */
    void resetAllVolumes(int whichLinkedDevice){
        resetVolumes(networkedDevices, whichLinkedDevice);
    }

    /**
     * Returns the device ID of the device with the given name.
     * @param deviceName The name (ID) of the device.
     * @return The device ID, or <code>null</code> if there is no such device.
     */
    String getDeviceId(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getDeviceId();
    }

    /**
     * Returns whether the device is muted.
     * @param deviceName	The name of the device.
     * @return Whether the device is muted.
     */
    @SuppressWarnings("unused")
    boolean isMuted(String deviceName){
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getPreviousVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return false;
        } else {
            return deviceInfo.isMuted();
        }
    }

    /**
     * Looks in the array of discovered devices and then returns the IP address given the unique device ID.
     *
     * @param name	The unique ID of the device.
     * @return The IP address of the device.
     */
    String getIpAddress(String name){
        //have to iterate b/c we don't know the index
        synchronized(networkedDevices) {
            for (DeviceInfo deviceInfo : networkedDevices) {
                if (deviceInfo.getDeviceName().equalsIgnoreCase(name)) {
                    return deviceInfo.getDeviceModel();
                }
            }
        }
        PlayFiLogger.logError(logTag, logPrefix + "getIpAddressGivenId() going to return null; should never get this error!");

        return null;
    }

    /**
     * Returns the MCU version integers of the device with the given ID.
     * @param name	The ID of the device (i.e. device name).
     * @return The MCU version integers of the device.
     */
    @SuppressWarnings("unused")
    int[] getMcuVersionInts(String name) {
        DeviceInfo deviceInfo = getDeviceById(name);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getMCUVersionIntOfDeviceGivenAnId() failed since there is no device with that id!");
            return null;
        }else{
            return deviceInfo.getChannelArray();
        }
    }

    /**
     * Returns the MCU version of the device with the given ID.
     * @param idx	The ID of the device.
     * @return The MCU version of the device.
     */
    String getMcuVersion(String idx) {
        DeviceInfo deviceInfo = getDeviceById(idx);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getMCUVersionOfDeviceGivenAnId() failed since there is no device at that index!");
            return null;
        } else {
            return deviceInfo.getChannelList();
        }
    }

    /**
     * Returns the previous volume of the device.
     * @param deviceName	The name of the device.
     * @return The previous volume of the device, or -1 if there is no such device.
     */
    float getPreviousVolume(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getPreviousVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return -1;
        }else{
            return deviceInfo.getDefaultVolume();
        }
    }

    /**
     * Returns the device state of a given device.
     *
     * @param idx The ID of the device of interest.
     * @return The state of the device, or <code>0</code> if there is no such device.
     */
    int getDeviceState(String idx) {
        DeviceInfo deviceInfo = getDeviceById(idx);
        return deviceInfo == null ? 0 : deviceInfo.getInputIndex();
    }

    /**
     * Returns the streamURL associated with the given device.
     *
     * @param deviceName    The ID of the device.
     * @return  Returns the stream URL associated with the given device; or an empty string if there is
     * no such device.
     */
    String getDeviceModel(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        return deviceInfo == null ? "" : deviceInfo.getStreamUrl();
    }

    /**
     * Returns the secondary / pro volume of the device.
     * @param deviceName	The name of the device.
     * @return The secondary / pro volume of the device.
     */
    float getVolumeForDevice(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return -1;
        } else {
            return deviceInfo.getSecondaryVolume();
        }
    }

    /**
     * Returns the current aggregate volume for the given device.
     * @param deviceName	The name of the device.
     * @return Returns the current aggregate volume for the given device.
     */
    float getCurrentVolume(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return -1;
        }else{
            return deviceInfo.getVolume();
        }
    }

    /**
     * Adds the input device onto the queue for devices to add, and sets mSomethingChanged to true.
     *
     * @param deviceName The name of the device.
     */
    public void queueAddition(String deviceName) {
        // Duplicate names are kept in the queue.
        queuedAdditions.add(deviceName);
        changed = true;
    }

    /**
     * Adds the input device onto the queue for devices to remove.
     *
     * @param deviceName The name of the device.
     */
    void queueRemoval(String deviceName) {
        queuedRemovals.add(deviceName);
        changed = true;
    }

    /**
     * Returns whether the device should be visible.
     * @param deviceName	The ID of the device.
     * @return Whether the device should be visible.
     */
    boolean isVisible(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        return deviceInfo != null && deviceInfo.isUpdating();
    }

    /**
     * Sets the name of the 1st device of the linked set.
     *
     * @param deviceName				The input name of the device.
     * @param whichLinkedDevice	The zone to set the device for.
     */
    synchronized void setLinkedDevice(String deviceName, int whichLinkedDevice) {
        // whichLinkedDevice must be 0 to 6. Passing null removes the zone's primary.
        linkedDeviceIds[whichLinkedDevice] = deviceName;
        changed = true;
    }

    /**
     * Returns the count of the number of devices linked to a zone.
     *
     * @param whichLinkedDevice The zone to count.
     * @return count of the number of devices connected to a zone
     */
    int countLinked(int whichLinkedDevice) {
        int count = 0;
        // The primary counts itself when it is in the list. A zone with no primary counts 0.
        String deviceId = linkedDeviceIds[whichLinkedDevice];
        if (deviceId == null) {
            return 0;
        } else {
            synchronized (networkedDevices) {
                for (DeviceInfo deviceInfo : networkedDevices) {
                    if (isLinkedToPrimary(deviceInfo.getDeviceName(), whichLinkedDevice)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Get the aggregate volume level of a group of devices.
     *
     * @param whichLinkedDevice The zone to be calculated on.
     * @return The aggregate volume.
     */
    float getAggregateVolume(int whichLinkedDevice) {
        return getAggregateVolumeLocked(networkedDevices, whichLinkedDevice);
    }

    /**
     * Thread safe version of  {@link #resetVolumes(List, int)}.
     *
     * @param devices       List of the devices to reset the volumes for.
     * @param whichLinkedDevice Zone to reset the device volumes of, or -1 for all devices.
     */
    void resetVolumesLocked(List<DeviceInfo> devices, int whichLinkedDevice) {
        synchronized (networkedDevices) {
            resetVolumes(devices, whichLinkedDevice);
        }
    }

    /**
     * Computes the aggregate of the previous volumes of a group of devices, either the maximum
     * or the average depending on the aggregation mode.
     *
     * @param devices       List of the devices to get volumes for.
     * @param whichLinkedDevice Zone to get devices volume from, or -1 for all devices.
     * @return The aggregate volume level of a group of devices.
     */
    float computeAggregateVolume(List<DeviceInfo> devices, int whichLinkedDevice) {
        float totalVolumes = 0;
        float maxVolume = 0;
        int deviceCount = 0;
        float vol;
        // This uses the default (previous) volumes, not the current ones. The -1 test comes first
        // so isLinkedToPrimary never indexes the zone array with -1.
        for (DeviceInfo deviceInfo : devices) {
            //for some zones we have to calculate the total only for a specific zone b/c there are multiple linked pairs of devices
            if ((whichLinkedDevice == -1) || (isLinkedToPrimary(deviceInfo.getDeviceName(), whichLinkedDevice))) {
                vol = deviceInfo.getDefaultVolume();
                totalVolumes += vol;
                deviceCount++;

                //can't use avg b/c sometimes we need to use the max
                if (maxVolume < vol) {
                    maxVolume = vol;
                }
            }
        }

        // In MAXIMUM mode the result is the largest default volume, or 0 with no devices.
        // Otherwise it is the average, with an empty set giving 0. Example: default volumes 30 and
        // 50 give 50 in MAXIMUM mode and 40 otherwise.
        float returnVal = 0;
        if (ControllerConstants.defaultAggregation == ControllerConstants.AggregationMode.MAXIMUM) {
            returnVal = maxVolume;
        } else if (deviceCount != 0) {
            returnVal = totalVolumes / deviceCount;
        }

        return returnVal;
    }

    /**
     * Thread safe method to set a name of a device.
     * @param deviceIdentifier 	Old name (i.e. id) of the device.
     * @param deviceName	Name of the device to be set.
     */
    void setDeviceName(String deviceIdentifier, String deviceName){
        synchronized(networkedDevices) {
            for (DeviceInfo deviceInfo : networkedDevices) {
                if (deviceInfo.getDeviceName().equalsIgnoreCase(deviceIdentifier)) {
                    deviceInfo.setDeviceId(deviceName);
                }
            }
            changed = true;
        }
    }

    /**
     * Sorts the list of devices based on the device keys.
     */
    synchronized void sortDevicesByName() {
        synchronized(networkedDevices) {
            // numDevices is taken once and used for both passes, while the lock keeps the list
            // from changing in between.
            int numDevices = networkedDevices.size();

            //create a list to keep track of the keys as we change them
            ArrayList<String> deviceKeyList = new ArrayList<>();
            String key, keyTruncated;
            for (int idx = 0; idx < numDevices; idx++) {
                DeviceInfo deviceInfo = networkedDevices.get(idx);
                if(deviceInfo != null) {
                    deviceKeyList.add(deviceInfo.getDeviceKey());
                }
            }

            //sort the list of names
            Collections.sort(deviceKeyList,  String.CASE_INSENSITIVE_ORDER);

            //iterate through sorted results and reassign to the sorted list of devices
            ArrayList<DeviceInfo> sortedList = new ArrayList<>();

            for (int idx = 0; idx < numDevices; idx++) {
                key = deviceKeyList.get(idx);
                //the device ID is the part of the key after the last ';'
                keyTruncated = key.substring(key.lastIndexOf(";") + 1);
                // A key without ';' has lastIndexOf -1, so the whole key is used. Example:
                // "a;b;Kitchen" looks up "Kitchen". The lookup compares device names without
                // regard to case.
                DeviceInfo deviceInfo = findDeviceInList(networkedDevices, keyTruncated);
                sortedList.add(deviceInfo);
            }

            //now set the devices to the sorted list
            networkedDevices.clear();
            // The same list object is refilled, so references handed out by getNetworkedDevices
            // see the new order.
            for (int idx = 0; idx < sortedList.size(); idx++) {
                networkedDevices.add(sortedList.get(idx));
            }

            changed = true;
        }
    }

    /**
     * Sets the volume associated with this network.
     * @param volume The volume to set if it is at most 99.
     * @param proVolume	The volume to set otherwise.
     */
    public void setVolume(float volume, float proVolume){
        // The test reads the stored volume, not the new one. Example: a volume of 100 stores
        // proVolume, and a volume of 50 while the stored volume is 50 stores 50.
        if(volume <= 99 && this.volume <= 100){
            this.volume = volume;
        }else{
            this.volume = proVolume;
        }
    }

    /**
     * Gets the device name of the connected device with the given host name.
     * @param name	The host name of the device.
     * @return The device name, or <code>null</code> if there is no match.
     */
    synchronized String getDeviceIdByName(String name){
        synchronized(networkedDevices) {
            if(name != null) {
                DeviceInfo deviceInfo;
                int size = networkedDevices.size();
                for (int i = 0; i < size; i++) {
                    deviceInfo = networkedDevices.get(i);
                    // Only connected devices match, compared on their connected host without
                    // regard to case. A null name returns null.
                    if (deviceInfo.isConnected() && name.equalsIgnoreCase(deviceInfo.getConnectedHost())) {
                        return deviceInfo.getDeviceName();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sets the volume of the device.
     * @param deviceName	The device name the device.
     * @param volume	The volume for device.
     */
    synchronized void setVolumeForDeviceId2(String deviceName, int volume){
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "setVolumeForDeviceId() failed since there is no device at that index!");
        } else {
            int aggregateVolume = Math.round(deviceInfo.getVolume());
            // Nothing is written when the requested level equals the current volume rounded.
            // Example: a device at 42.4 rounds to 42, so a request of 42 changes nothing, but
            // changed is still set. A request of 0 is stored as 0.999999, which is neither 0 nor
            // 1, so the branches of setGroupVolume that test a device volume of exactly 0 or 1 do
            // not apply to it.
            if (volume != aggregateVolume) {
                deviceInfo.setDefaultVolume(aggregateVolume);
                // a volume of 0 is stored as just below 1
                deviceInfo.setVolume(volume == 0 ? 0.999999F : volume);
            }
            changed = true;
        }
    }

    /**
     * Sets the paired address on the primary device of a zone.
     *
     * @param name              The paired address to set.
     * @param whichLinkedDevice The zone whose primary device is updated.
     */
    synchronized void setLinkedDeviceName(String name, int whichLinkedDevice){
        synchronized(networkedDevices) {
            DeviceInfo deviceInfo;
            int size = networkedDevices.size();
            for (int i = 0; i < size; i++) {
                deviceInfo = networkedDevices.get(i);
                if (deviceInfo.getDeviceName().equalsIgnoreCase(linkedDeviceIds[whichLinkedDevice])) {
                    deviceInfo.setPairedAddress(name);
                    changed = true;
                    break;
                }
            }
        }
    }

    /**
     * Creates a new device from the input parameters and adds it to the list of networked devices,
     * keeping the list sorted by device ID.
     *
     * @return The device that was added, or <code>null</code> if it was not added.
     */
    synchronized DeviceInfo addDevice(String deviceId, String deviceKey, String friendlyName, String model, String pairedAddress, String hostAddress, String macAddr, String playfiVersion, String channelList, String channelArray, float volume, boolean isMuted, int inputIndex, String stateString, String ssid, String streamUrl, String baseMode, String pairedDevice, String zoneId, String accessKey, String connectApSsid, int zoneType, String zoneNeedsGroup, String zoneName, String deviceNetworkRole, String groupRole, String modelId, String input, String numChannels, String numMics, String encoder, String decoder, String supportedServices, String currentTrackUri, String currentArtistName, String currentTrackName, String currentStationName, String currentAlbumName, String currentGenre, String currentDuration, String currentElapsedTime, String currentArtworkUrl, String currentSource, List<ZoneEntry> metaList) {
        // Devices with hasFeature28 are never added. For them null is returned, linkDevices does
        // not run and changed is not set.
        DeviceInfo toAdd = null;
        try {
            synchronized (networkedDevices) {
                DeviceInfo deviceInfo = new DeviceInfo(deviceId, deviceKey, friendlyName, model, pairedAddress,
                        hostAddress, macAddr, playfiVersion, channelList,
                        channelArray, volume, isMuted,
                        inputIndex, stateString, ssid, streamUrl,
                        baseMode, pairedDevice, zoneId, accessKey,
                        connectApSsid, zoneType, zoneNeedsGroup, zoneName,
                        deviceNetworkRole, groupRole, modelId, input,
                        numChannels, numMics, encoder, decoder,
                        supportedServices, currentTrackUri, currentArtistName, currentTrackName,
                        currentStationName, currentAlbumName, currentGenre, currentDuration,
                        currentElapsedTime, currentArtworkUrl, currentSource, metaList);

                //devices with this feature are not added to the list
                if (deviceInfo.hasFeature28() == true) {
                    return null;
                }

                //add the device to the complete list of devices
                toAdd = deviceInfo;
                networkedDevices.add(toAdd);

                //sort the devices by id
                for (int i = 0; i < networkedDevices.size() - 1; i++) {
                    if (networkedDevices.size() > 1) {
                        for (int j = i + 1; j < networkedDevices.size(); j++) {
                            if (networkedDevices.get(i).getDeviceId().compareTo(networkedDevices.get(j).getDeviceId()) > 0) {
                                Collections.swap(networkedDevices, i, j);
                            }
                        }
                    }
                }
            }

            //PlayFi Device and its linked PlayFi device if one exists.
            linkDevices();

            changed = true;
        } catch (Exception e) {
            // The exception is logged and not rethrown. toAdd is returned as it stands, so a
            // device already added before the failure is still returned.
            PlayFiLogger.logError(logTag, logPrefix + "Exception: " + e);
        }
        return toAdd;
    }

    /**
     * Returns the linked volume for a given zone.
     *
     * @param whichLinkedDevice The zone.
     * @return The linked volume level.
     */
    @SuppressWarnings("unused")
    float getLinkedVolume(int whichLinkedDevice) {
        return getVolumeLocked(networkedDevices, whichLinkedDevice);
    }

    /**
     * Returns the address of the device given a device name.
     * @param name The name of the device.
     * @return The address of the device given a device name.
     */
    @SuppressWarnings("unused")
    String getAddressForDevice(String name) {
        DeviceInfo deviceInfo = getDeviceById(name);
        return deviceInfo == null ? null : deviceInfo.getDeviceModel();
    }

    /**
     * Computes the volume for a group of devices.
     * @param groupDevices  List of the devices to sum the volumes of.
     * @param whichZone Zone to be calculated for, or -1 for all devices.
     * @return      The aggregate volume of the group, 255 if every counted device has an
     * invalid volume, or 0 if no device was counted.
     */
    float computeGroupVolume(List<DeviceInfo> groupDevices, int whichZone) {
        float totalVolume = 0;
        int deviceCount = 0;
        float tempVolume = 0;
        float maxVolume = 0;
        // Master volume invalid count
        int invalidCount = 0;
        // Invalid devices add to deviceCount but not to the sum or the maximum. Devices for which
        // isNotFeature18 is false are not counted at all.
        for (DeviceInfo deviceInfo : groupDevices) {
            //Skip devices whose master volume is not used.
            if (deviceInfo.isNotFeature18()) {
                //For some zones we have to calculate the total only for a specific zone b/c
                // there are multiple linked pairs of devices
                if ((whichZone == -1) || (isLinkedToPrimaryInList(groupDevices, deviceInfo.getDeviceName(), whichZone))) {
                    deviceCount++;
                    //Don't count master volume invalid device into group volume.
                    if (!deviceInfo.isVolumeInvalid()) {
                        tempVolume = deviceInfo.getVolume();
                        totalVolume += tempVolume;
                        //can't use avg b/c sometimes we need to use the max
                        if (maxVolume < tempVolume) {
                            maxVolume = tempVolume;
                        }
                    } else {
                        invalidCount++;
                    }
                }
            }
        }
        // With at least one counted device, the result is 255 when every counted device is
        // invalid. Otherwise it is the average or the maximum of the valid devices. Example: three
        // counted devices, one invalid, the others at 40 and 60, give 50 as the average or 60 as
        // the maximum. The division never sees 0 because the all-invalid case returns first.
        if (deviceCount > 0) {
            if (invalidCount == deviceCount) {
                return 255;
            }
            if (ControllerConstants.defaultAggregation != ControllerConstants.AggregationMode.MAXIMUM) {
                return totalVolume / (deviceCount - invalidCount);
            } else {
                return maxVolume;
            }
        } else {
            // No counted device, for example an empty list or a zone with no members in the list,
            // gives 0.
            return 0;
        }
    }

    /**
     * Returns the Bluetooth version of the device.
     * @param deviceName	The name (device ID) of the device.
     * @return The Bluetooth version of the device.
     */
    String getBluetoothVersion(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getBluetoothVersionOfDeviceGivenAnId() failed since there is no device for that id!");
            return null;
        } else {
            return deviceInfo.getModel();
        }
    }

    /**
     * Returns the device object for a given device ID.
     * @param deviceName		The name of the ID of the device.
     * @return The device for a given device ID.
     */
    DeviceInfo getDeviceById(String deviceName){
        // The size is read before the lock is taken. An empty list logs a warning and returns
        // null. A null name matches nothing and returns null without a warning.
        if(networkedDevices.size() == 0) {
            PlayFiLogger.logWarning(logTag, logPrefix + "getDeviceGivenDeviceId() going to return null; synchronizedNetworkedDevices was null or size 0!!!");
        } else {
            synchronized(networkedDevices) {
                for(DeviceInfo deviceInfo : networkedDevices){
                    if(deviceInfo.getDeviceName().equalsIgnoreCase(deviceName)){
                        return deviceInfo;
                    }
                }
            }
            if(deviceName!=null) {
                PlayFiLogger.logWarning(logTag, logPrefix + "getDeviceGivenDeviceId() going to return null; should never get this warning unless, possibly, you're in the alarm settings activity...! idPassedIn: "+deviceName);
            }
        }
        return null;
    }

    /**
     * Thread safe method to set the RSSI, aka signal strength or "state", of a device.
     * @param deviceName 	Old name (i.e. id) of the device.
     * @param rssiLevel	Signal strength of a device; 3 is used if it isn't a number.
     */
    void setRssiLevel(String deviceName, String rssiLevel){
        synchronized(networkedDevices) {
            for (DeviceInfo deviceInfo : networkedDevices) {
                if (deviceInfo.getDeviceName().equalsIgnoreCase(deviceName)) {
                    // A value that is not a number stores 3. The value is written through
                    // setInputIndex, which getDeviceState reads back. Every matching device is
                    // updated, and changed is set even when nothing matched.
                    int rssi = 3;
                    try {
                        rssi = Integer.parseInt(rssiLevel);
                    } catch (Exception ignore) {
                        PlayFiLogger.logWarning(logTag, logPrefix + "rssiLevel wasn't a number!  It's: "+rssiLevel+", the error is: " + ignore);
                    }
                    deviceInfo.setInputIndex(rssi);
                }
            }
            changed = true;
        }
    }

    /**
     * Sets the volume for a group of speakers set-up in to a group or zone.
     * @param volume The new volume to set the group to.
     * @param groupDevices The List of devices to change the volume of.
     * @param whichZone Zone that the requested page is selecting content for.
     */
    void setGroupVolume(float volume, List<DeviceInfo> groupDevices, int whichZone) {
        //Compute the total volume so the speakers in the group can be adjusted relative to each other
        float totalVolume = getVolumeLocked(groupDevices, whichZone);

        // A requested group volume of 0 mutes each device that the branches below change. Any
        // other value unmutes it.
        boolean muted = false;
        if (volume == 0) {
            muted = true;
        }

        // Devices for which isNotFeature18 is false are never touched. When whichZone is not -1,
        // devices that are not linked to the zone's primary are not touched either. The -1 test
        // comes first so the zone array is never indexed with -1.
        for (DeviceInfo deviceInfo : groupDevices) {
            //Skip devices whose master volume is not used.
            if (deviceInfo.isNotFeature18()) {
                //For some zones we have to calculate the total only for a specific zone b/c
                // there are multiple linked pairs of devices
                if (((whichZone == -1) || (isLinkedToPrimary(deviceInfo.getDeviceName(), whichZone)))) {
                    //don't adjust volume if device is in volume invalid state
                    if (deviceInfo.isVolumeInvalid()) {
                    } else {
                        // A group volume of 255 is applied to each device as is.
                        if (volume == 255) {
                            // A group volume of 255 is written to each device unchanged. The
                            // previous volume is saved as the default only when the device was not
                            // already at 255.
                            float startingValue = deviceInfo.getVolume();
                            float endingValue;
                            endingValue = 255;
                            if (endingValue != startingValue) {
                                deviceInfo.setDefaultVolume(startingValue);
                                deviceInfo.setVolume(endingValue);
                            }

                        } else {
                            //start with the current device volume and add how much the group volume is changing by
                            float startingValue = deviceInfo.getVolume();
                            // Every counted device moves by the same amount as the group, so the
                            // devices keep their levels relative to each other. Example: the group
                            // is at 50 and the new group volume is 60, so a device at 40 gets 40 -
                            // 50 + 60 = 50 and a device at 60 gets 70.
                            float endingValue = startingValue - totalVolume + volume;

                            // Only adjust when the new device volume differs from the current one
                            if (endingValue != startingValue) {
                                deviceInfo.setMuted(muted);
                                //first make sure we aren't setting mVolume to less than 1, which is the minimum
                                if ((endingValue <= 0) && (volume >= 1.0f) && (volume < totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(1.0f);
                                    deviceInfo.updateGlobalVolume(1.0f, volume, totalVolume);
                                } else if ((volume == 0) && (volume < totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(0);
                                    deviceInfo.updateGlobalVolume(0f, volume, totalVolume);
                                } else if (deviceInfo.getVolume() == 100 && deviceInfo.getSecondaryVolume() > 100 && volume < totalVolume) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(100);
                                    deviceInfo.setSecondaryVolume(deviceInfo.getSecondaryVolume() - 10);
                                    setVolume(volume, deviceInfo.getSecondaryVolume());
                                } else if ((deviceInfo.getVolume() > 0) && (volume < totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(endingValue);
                                    deviceInfo.updateGlobalVolume(endingValue, volume, totalVolume);
                                } else if ((deviceInfo.getVolume() == 0) && (volume > totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(1.0f);
                                    deviceInfo.setSecondaryVolume(deviceInfo.getSecondaryVolume() + 1);
                                } else if ((deviceInfo.getVolume() == 1) && (deviceInfo.getSecondaryVolume() <= 0) && (volume > totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    float volToSet = deviceInfo.getSecondaryVolume();
                                    volToSet = volToSet + endingValue;
                                    if (volToSet > 1) {
                                        deviceInfo.setVolume(volToSet);
                                    } else {
                                        deviceInfo.setVolume(1.0f);
                                    }
                                    deviceInfo.updateGlobalVolume(1.0f, volume, totalVolume);
                                } else if ((deviceInfo.getVolume() >= 1) && (volume > totalVolume)) {
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setVolume(endingValue);
                                    deviceInfo.updateGlobalVolume(endingValue, volume, totalVolume);
                                } else {
                                    if ((endingValue > 100) && (endingValue != 255))
                                        endingValue = 100;
                                    else if ((endingValue <= 0) && (volume == 0))
                                        endingValue = 0;
                                    else if ((endingValue <= 0) && (volume >= 1.0f))
                                        endingValue = 1.0f;
                                    deviceInfo.setDefaultVolume(startingValue);
                                    deviceInfo.setVolume(endingValue);
                                    deviceInfo.updateGlobalVolume(endingValue, volume, totalVolume);
                                }

                            } else {
                                // This branch runs when endingValue equals startingValue, which
                                // happens when the requested group volume equals totalVolume. With
                                // the group at 100 and this device at 100, extra level goes into
                                // the secondary volume, bounded by 100 per device in the list.
                                // Example: two devices at 100 sum to 200, which equals
                                // getMaxGroupVolume, so only a carried step between 0 and 10 left
                                // by the branch below is added, and then it is cleared.
                                if ((volume == 100) && (deviceInfo.getVolume() == 100)) {
                                    if (sumVolume(groupDevices) <= getMaxGroupVolume(groupDevices)) {
                                        if (sumVolume(groupDevices) == getMaxGroupVolume(groupDevices) && newVolumeToSetTo != 0 && newVolumeToSetTo < 10) {
                                            deviceInfo.setSecondaryVolume(deviceInfo.getSecondaryVolume() + newVolumeToSetTo);
                                            newVolumeToSetTo = 0;
                                        } else if (sumVolume(groupDevices) < getMaxGroupVolume(groupDevices)) {
                                            // While the sum is below the maximum, each call raises
                                            // the secondary volume by a fixed step of 10.
                                            deviceInfo.setSecondaryVolume(deviceInfo.getSecondaryVolume() + 10);
                                        }
                                        setVolume(volume, deviceInfo.getSecondaryVolume());
                                    }
                                } else if (volume == 100 && deviceInfo.getVolume() < 100) {
                                    // A device below 100 under a group volume of 100 is raised by
                                    // 10, capped at 100, and its volume and secondary volume end
                                    // up equal. Example: a device at 95 would reach 105, so the
                                    // step is cut to 5 and the device ends at 100. That 5 stays in
                                    // newVolumeToSetTo and is added to the secondary volume by the
                                    // branch above on a later call.
                                    float defaultVolumead = deviceInfo.getVolume();
                                    deviceInfo.setDefaultVolume(defaultVolumead);
                                    deviceInfo.setMuted(muted);
                                    newVolumeToSetTo = deviceInfo.getVolume() + 10;
                                    PlayFiLogger.logDebug(logTag, "Temp mNewVolumeToSetTo : " + newVolumeToSetTo);
                                    if (newVolumeToSetTo > 100) {
                                        PlayFiLogger.logDebug(logTag, "existing Speaker Volume : " + deviceInfo.getVolume());
                                        PlayFiLogger.logDebug(logTag, "mNewVolumeToSetTo > 100 And mNewVolumeToSetTo : " + newVolumeToSetTo);
                                        newVolumeToSetTo = 100 - deviceInfo.getVolume();
                                        deviceInfo.setVolume(deviceInfo.getVolume() + newVolumeToSetTo);
                                        deviceInfo.setSecondaryVolume(deviceInfo.getVolume());
                                    } else {
                                        deviceInfo.setVolume(newVolumeToSetTo);
                                        deviceInfo.setSecondaryVolume(newVolumeToSetTo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        changed = true;
    }

    /**
     * Returns the Caprica version of the device.
     * @param deviceName	The name (device ID) of the device.
     * @return The Caprica version of the device.
     */
    String getCapricaVersion(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "getCapricaVersionOfDeviceGivenAnId() failed since there is no device with that id!");
            return null;
        } else {
            return deviceInfo.getIpAddress();
        }
    }

    /**
     * Returns a list of PlayFi devices and groups, without Windows PlayFi devices.
     *
     * @param firstDeviceName   The device name (not used for the result).
     * @param zoneId            The zone to sort or filter for.
     * @param sortOption        The sorting to return the list of devices in.
     * @param pairStereo        Whether stereo pairs are grouped together.
     * @return List of PlayFi devices.
     */
    List<DeviceGroup> getPlayFiDevices(final String firstDeviceName,
            int zoneId, final SortOrder sortOption, boolean pairStereo) {
        return getPlayFiDevicesFiltered(firstDeviceName, zoneId, sortOption, pairStereo, false);
    }

    /**
     * Returns a list of PlayFi devices and groups, optionally picking out the stereo pairs.
     *
     * @param firstDeviceName   The device name (not used for the result).
     * @param zoneId            The zone to sort or filter for.
     * @param sortOption        The sorting to return the list of devices in.
     * @param stereoPairAudio   Whether stereo pairs are grouped together.
     * @param addGroups         Whether Windows PlayFi devices are included.
     * @return List of PlayFi devices.
     */
    List<DeviceGroup> getPlayFiDevicesFiltered(final String firstDeviceName, int zoneId, final SortOrder sortOption, boolean stereoPairAudio, boolean addGroups) {
        // The result is a new list built while the device list is locked, not the internal list.
        ArrayList<DeviceGroup> playFiDevices = new ArrayList<>();

        //Synchronizing the mNetworkDevices to avoid Concurrent Modification Exception
        synchronized (networkedDevices) {
            boolean comparatorNeeded = false;
            try {
                if (stereoPairAudio) {
                    // This marks partners that were already put into a pair, so they are not
                    // listed again on their own turn. The partner search only looks forward from
                    // idx, because a partner earlier in the list would already have claimed this
                    // device.
                    boolean[] idxsHandled = new boolean[networkedDevices.size()];
                    //create the pair / group list
                    for (int idx = 0; idx < networkedDevices.size(); idx++) {
                        if (idxsHandled[idx] == true) {
                            continue;
                        }

                        //check if it's a playfi device
                        DeviceInfo deviceInfo = networkedDevices.get(idx);
                        if (deviceInfo == null || (deviceInfo.isWindowsPlayFi() && !addGroups)) {
                            continue;
                        }

                        DeviceGroup deviceGroup;

                        //if no channel mode, then it's a single device
                        if (deviceInfo.getChannelModeValue().length() <= 0) {
                            // With useSpecialGroups set, a device that has a zone id becomes a
                            // SpeakerSetupConfig group. Stereo pairing is tried only for devices
                            // with a non-empty channel mode value.
                            if (useSpecialGroups && deviceInfo.getZoneId() != null) {
                                deviceGroup = new SpeakerSetupConfig(deviceInfo.getZoneId(), deviceInfo.hasFeature9());
                            } else {
                                deviceGroup = new DeviceGroup(DeviceGroup.GroupType.SINGLE_DEVICE);
                            }
                            deviceGroup.addDevice(deviceInfo);
                        } else {
                            deviceGroup = new DeviceGroup(DeviceGroup.GroupType.STEREO_PAIRED_DEVICES);
                            //NB: here we are taking the first of a pair, and then looking for the second, so just because a device has Stereo-Left/right, it doesn't necessarily have its second in the pair
                            DeviceInfo channelRightDevice = null;
                            DeviceInfo channelLeftDevice = null;
                            if (deviceInfo.getChannelMode() == ChannelMode.STEREO_LEFT) {
                                channelLeftDevice = deviceInfo;

                                //try to find the right speaker
                                for (int i = idx + 1; i < networkedDevices.size(); i++) {
                                    DeviceInfo speakerInfo = networkedDevices.get(i);
                                    //if the basemode matches and this is a R device, then it's paired
                                    if ((deviceInfo.getBaseMode().contentEquals(speakerInfo.getBaseMode())) && (speakerInfo.getChannelMode() == ChannelMode.STEREO_RIGHT)) {
                                        channelRightDevice = speakerInfo;
                                        idxsHandled[i] = true;
                                        break;
                                    }
                                }
                            } else if (deviceInfo.getChannelMode() == ChannelMode.STEREO_RIGHT) {
                                channelRightDevice = deviceInfo;

                                //try to find the left speaker
                                for (int i = idx + 1; i < networkedDevices.size(); i++) {
                                    DeviceInfo speakerInfo = networkedDevices.get(i);
                                    //if the basemode matches and this is an L device, then it's paired
                                    if ((deviceInfo.getBaseMode().contentEquals(speakerInfo.getBaseMode())) && (speakerInfo.getChannelMode() == ChannelMode.STEREO_LEFT)) {
                                        channelLeftDevice = speakerInfo;
                                        idxsHandled[i] = true;
                                        break;
                                    }
                                }
                            }

                            //if we can't find a pair for the device, just add it to the group or else we will lose the speaker
                            if (channelLeftDevice == null || channelRightDevice == null) {
                                // An unmatched device still gets a STEREO_PAIRED_DEVICES group,
                                // holding just that one device.
                                deviceGroup.addDevice(deviceInfo);
                            } else {
                                // Sorting with sortComparator happens only when at least one real
                                // pair was formed.
                                comparatorNeeded = true;
                                deviceGroup.addDevice(channelLeftDevice);
                                deviceGroup.addDevice(channelRightDevice);
                            }
                        }
                        playFiDevices.add(deviceGroup);
                    }
                } else {
                    //just add all devices to a list with one device in each group
                    for (int idx = 0; idx < networkedDevices.size(); idx++) {
                        DeviceInfo deviceInfo = networkedDevices.get(idx);

                        //check if it's a playfi device
                        if (deviceInfo != null && (!deviceInfo.isWindowsPlayFi() || addGroups)) {
                            DeviceGroup deviceGroup;

                            if (useSpecialGroups && deviceInfo.getZoneId() != null) {
                                deviceGroup = new SpeakerSetupConfig(deviceInfo.getZoneId(), deviceInfo.hasFeature9());
                            } else {
                                deviceGroup = new DeviceGroup(DeviceGroup.GroupType.SINGLE_DEVICE);
                            }
                            deviceGroup.addDevice(deviceInfo);
                            playFiDevices.add(deviceGroup);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception leaves the groups built so far in the list, and that partial list
                // is still sorted and returned.
                PlayFiLogger.logError(logTag, logPrefix + "exception in getListOfPlayFiDevices", e);
            }

            if (sortOption != null) {
                switch (sortOption) {
                    case DEFAULT:
                        // moveToFront must run before groupLinkedFirst, which keeps slot 0 and
                        // clusters from index 1.
                        moveToFront(playFiDevices, zoneId);
                        groupLinkedFirst(playFiDevices, zoneId);
                        break;

                    // Only show speakers associated with the zone we are trying to configure.
                    case CONNECTED_TO_ZONE:
                        //iterate backwards since groups are removed while iterating
                        for (int i = playFiDevices.size()-1; i >= 0 ; i--) {
                            DeviceGroup deviceGroup = playFiDevices.get(i);
                            boolean foundNonNullDevice = false;
                            for (String deviceNameInGroup : deviceGroup.getDeviceNames()) {
                                // A group is kept when any of its non-null device names is linked
                                // to the zone.
                                if (deviceNameInGroup != null && isLinkedToPrimary(deviceNameInGroup, zoneId)) {
                                    foundNonNullDevice = true;
                                }
                            }

                            if (!foundNonNullDevice) {
                                playFiDevices.remove(i);
                            }
                        }

                        if (comparatorNeeded && playFiDevices.size() > 1) {
                            Collections.sort(playFiDevices, sortComparator);
                        }
                        break;

                    default:
                        if (comparatorNeeded && playFiDevices.size() > 1) {
                            Collections.sort(playFiDevices, sortComparator);
                        }
                        break;
                }
            } else {
                // With no sort option, the groups are returned in the order they were built.
                PlayFiLogger.logError(logTag, logPrefix + "getListOfPlayFiDevices - sorting options was NULL!");
            }

            return playFiDevices;
        }
    }

    /**
     * Thread safe way to calculate the aggregate volume level for all devices of a group or zone
     * of devices, optionally modified by which device is linked to which.
     *
     * @param devices           List of the devices we're interested in getting the aggregate volume of.
     * @param whichLinkedDevice Which zone to compute the volume for. If -1, then just use all the given devices.
     * @return The aggregate volume.
     */
    float getAggregateVolumeLocked(List<DeviceInfo> devices, int whichLinkedDevice) {
        float volume = 0;
        // The device list of this instance is locked whatever list is passed in.
        synchronized(networkedDevices) {
            volume = computeAggregateVolume(devices, whichLinkedDevice);
        }
        return volume;
    }

    /**
     * Resets all the volumes for the devices passed in to the default volumes.
     * @param devices			List of devices to reset the volumes for.
     * @param whichLinkedDevice Which zone to reset the volumes for. If -1, then just use all the given devices.
     */
    void resetVolumes(List<DeviceInfo> devices, int whichLinkedDevice){
        for (DeviceInfo deviceInfo : devices) {
            //for some zones we have to calculate the total only for a specific zone b/c there are multiple linked pairs of devices
            if ((whichLinkedDevice == -1) || (isLinkedToPrimary(deviceInfo.getDeviceName(), whichLinkedDevice))) {
                // The volume goes back to the default, and the default itself stays the same.
                deviceInfo.setDefaultVolume(deviceInfo.getDefaultVolume());
                deviceInfo.setVolume(deviceInfo.getDefaultVolume());
            }
        }
    }

    /**
     * Thread safe check whether a connected device with the given host name is in the list.
     * @param deviceName Host name of the device to look for.
     * @return Whether there is such a device.
     */
    boolean hasDeviceWithName(String deviceName){
        synchronized(networkedDevices) {
            if (deviceName != null) {
                DeviceInfo deviceInfo;
                int size = networkedDevices.size();
                for (int i = 0; i < size; i++) {
                    deviceInfo = networkedDevices.get(i);
                    // This uses the same matching rule as getDeviceIdByName: connected devices
                    // only, compared on host.
                    if (deviceInfo.isConnected() && deviceName.equalsIgnoreCase(deviceInfo.getConnectedHost())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Gets the device for a given device name.
     * @param list		The list of devices.
     * @param deviceName The name of the device.
     * @return The device for a given device name.
     */
    DeviceInfo findDeviceInList(List<DeviceInfo> list, String deviceName) {
        if (list == null) {
            return null;
        } else {
            for (DeviceInfo deviceInfo : list) {
                if (deviceInfo.getDeviceName().equalsIgnoreCase(deviceName)) {
                    return deviceInfo;
                }
            }
        }
        return null;
    }

    /**
     * Gets the ID of the primary device of a zone.
     *
     * @param whichLinkedDevice The zone.
     * @return The ID of the linked device.
     */
    String getLinkedDeviceId(int whichLinkedDevice) {
        return linkedDeviceIds[whichLinkedDevice];
    }

    /**
     * Determines if a specific device is the primary device of a zone or is linked to it.
     *
     * @param deviceName The name of the possible linked device.
     * @param whichLinkedDevice The zone.
     * @return true or false for whether this device is part of a set of linked devices
     */
    boolean isLinkedToPrimary(String deviceName, int whichLinkedDevice) {
        // A device counts as linked when it is the zone's primary itself or appears in the
        // primary's linked devices. With no primary set, equalsIgnoreCase(null) is false and the
        // lookup finds nothing, so the result is false. whichLinkedDevice must be 0 to 6, and
        // deviceName must not be null.
        if (deviceName.equalsIgnoreCase(linkedDeviceIds[whichLinkedDevice])) {
            return true;
        } else {
            //first make sure we actually have devices
            if (getDeviceCount() > 0) {
                //get the first device in the set of linked
                DeviceInfo deviceInfo = getDeviceById(linkedDeviceIds[whichLinkedDevice]);
                if (deviceInfo != null) {
                    return deviceInfo.hasLinkedDevice(deviceName);
                }
            } else {
                PlayFiLogger.logError(logTag, logPrefix + "deviceIsLinkedToPrimary() - The list of devices shouldn't be empty here!!!");
            }
        }
        return false;
    }

    /**
     * Used to check the maximum volume a group should have.
     *
     * @param groupDevices List of devices to calculate the max volume of.
     * @return Maximum volume of the set of devices.
     */
    float getMaxGroupVolume(List<DeviceInfo> groupDevices) {
        // This is 100 per device in the list. Example: 3 devices give 300.
        return groupDevices.size() * 100;
    }

    /**
     * For each device taken, one entry is appended to each of the three lists, so index i of each
     * list describes the same device. The lists are not cleared first. Volumes are rounded, so
     * 42.5 becomes "43". An empty device list logs and appends nothing.
     */
    void getDeviceIdsAndVolumes(ArrayList<String> deviceNames, ArrayList<String> volumeLevels, ArrayList<String> secondaryVolumes, List<DeviceInfo> devices, int whichLinkedDevice) {
        //first make sure we actually have devices to iterate through -- if there aren't any, don't bother even trying!
        int deviceCount = devices.size();
        if (deviceCount < 1) {
            PlayFiLogger.logError(logTag, logPrefix + "getDeviceIdsAndVolumeLevels() - networkedDevices.size() should never be less than 1 here!!");
            return;
        }

        //now let's send in the data
        Iterator<DeviceInfo> iterator = devices.iterator();
        try {
            DeviceInfo deviceInfo;
            while (iterator.hasNext()) {
                deviceInfo = iterator.next();
                if(deviceInfo != null) {
                    //for some zones we have to calculate the total only for a specific zone b/c there are multiple linked pairs of devices
                    if ((whichLinkedDevice == -1) || (isLinkedToPrimary(deviceInfo.getDeviceName(), whichLinkedDevice))) {
                        deviceNames.add(deviceInfo.getDeviceName());
                        volumeLevels.add(Integer.toString(Math.round(deviceInfo.getVolume())));
                        secondaryVolumes.add(Integer.toString(Math.round(deviceInfo.getSecondaryVolume())));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException stupidJavaForcingUsToHandleExceptions) {
            PlayFiLogger.logError(logTag, logPrefix + "Caught exception - " + stupidJavaForcingUsToHandleExceptions);
        }
    }

    /**
     * Checks if a device is the primary device of a zone or linked to it, looking only in the given list.
     *
     * @param list             List of the devices to check against.
     * @param deviceName       The name of the device to test if in the list.
     * @param whichZoneShouldWeCheckFor The zone to check
     * @return Whether the device is a member of the zone.
     */
    boolean isLinkedToPrimaryInList(List<DeviceInfo> list, String deviceName, int whichZoneShouldWeCheckFor) {
        // This is the same rule as isLinkedToPrimary, but the primary is looked up only in the
        // given list. If the primary is not in that list, only the primary's own name returns
        // true.
        if (deviceName.equalsIgnoreCase(linkedDeviceIds[whichZoneShouldWeCheckFor])) {
            return true;
        } else {
            //first make sure we actually have devices
            if (list.size() > 0) {
                //get the first device in the set of linked
                DeviceInfo deviceInfo = findDeviceInList(list, linkedDeviceIds[whichZoneShouldWeCheckFor]);
                if (deviceInfo != null) {
                    return deviceInfo.hasLinkedDevice(deviceName);
                }
            } else {
                PlayFiLogger.logError(logTag, logPrefix + "deviceIsLinkedToPrimary() - The list of devices shouldn't be empty here!!!");
            }
        }
        return false;
    }

    /**
     * Sets the linked state for a specific device on the primary device of a zone.
     * When a device is unlinked, its own linked devices are cleared.
     *
     * @param deviceId The unique id of the device to link or unlink.
     * @param linkState The state to set the link to.
     * @param whichLinkedDevice	The zone.
     */
    public synchronized void setLinkState(String deviceId, boolean linkState, int whichLinkedDevice) {
        synchronized (networkedDevices) {
            if (networkedDevices.size() <= 0) {
                PlayFiLogger.logError(logTag, logPrefix + "setLinkStateForDeviceId - mNetworkedDevices size was 0!!! deviceId: " + deviceId + ", linked: " + linkState);
                return;
            }

            // With no primary for the zone, or no device of that name, nothing changes and changed
            // is left as it was.
            String primaryDeviceId = getLinkedDeviceId(whichLinkedDevice);
            if (primaryDeviceId != null) {
                // get the device we are linking up to, i.e. the first / originally selected one
                DeviceInfo deviceInfo = null;
                for (DeviceInfo candidate : networkedDevices) {
                    if (candidate != null && candidate.getDeviceName().equalsIgnoreCase(primaryDeviceId)) {
                        deviceInfo = candidate;
                        break;
                    }
                }
                if (deviceInfo != null) {
                    //tell the primary device about the other one
                    boolean setChanged = deviceInfo.updateLinkedDevice(deviceId, linkState);

                    // The unlinked device's own links are cleared only when updateLinkedDevice
                    // reports a change. That device must be in the list.
                    if (!linkState && setChanged == true) {
                        //get rid of the linked devices of the unlinked device
                        findDeviceInList(networkedDevices, deviceId).clearLinkedDevices();
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * Returns the power state of a device.
     * @param deviceName	The ID of the device.
     * @return The power state of the device, or "off" if there is no such device.
     */
    String getPowerState(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        return deviceInfo == null ? "off" : deviceInfo.getExternalSource();
    }

    /**
     * Sets the volume level for a device.
     * @param deviceName	The ID of the device.
     * @param levelText		The volume level for the device.
     */
    void setVolumeLevel(String deviceName, String levelText){
        synchronized(networkedDevices) {
            for (DeviceInfo deviceInfo : networkedDevices) {
                if (deviceInfo.getDeviceName().equalsIgnoreCase(deviceName)) {
                    // Text that is not a number counts as a level of 0.
                    int levelNum = 0;
                    try {
                        levelNum = Integer.parseInt(levelText);
                    } catch (Exception ignore) {
                        PlayFiLogger.logWarning(logTag, logPrefix + "volumeLevel wasn't a number!  It's: " + levelText + ", the error is: " + ignore);
                    }
                    // A level above 100 stores 255 and sets the invalid flag. Example: 120 on a
                    // device at 40 stores 255 and marks it invalid. A level of 100 or less leaves
                    // the flag as it is.
                    if (levelNum > 100) {
                        float defaultVolumead = deviceInfo.getVolume();
                        int aggregateVolume = Math.round(defaultVolumead);
                        if (levelNum != aggregateVolume) {
                            deviceInfo.setDefaultVolume(defaultVolumead);
                            //a level over 100 is stored as 255, the invalid volume value
                            deviceInfo.setVolume(255.0f);
                        }
                        //Master volume has invalid data.
                        deviceInfo.setVolumeInvalid(true);
                    } else {
                        float startVol = deviceInfo.getVolume();
                        int aggregateVolume = Math.round(startVol);
                        if (levelNum != aggregateVolume) {
                            deviceInfo.setDefaultVolume(startVol);
                            deviceInfo.setVolume(levelNum);
                        }
                    }
                }
            }
            changed = true;
        }
    }

    /**
     * Gets volume of the entire group in a synchronized way.
     * @param list		List of the devices to get the volumes of.
     * @param whichZone Zone to get devices volume from, or -1 for all devices.
     * @return Get the volume of a group.
     */
    float getVolumeLocked(List<DeviceInfo> list, int whichZone){
        float volume = 0;
        synchronized(networkedDevices) {
            // The device list of this instance is locked whatever list is passed in.
            volume = computeGroupVolume(list, whichZone);
        }
        return volume;
    }

    /**
     * Sets the volume for a group of speakers.
     * @param volume	The volume for the group.
     * @param whichLinkedDevice The zone.
     */
    void applyGroupVolume(float volume, int whichLinkedDevice){
        applyGroupVolumeLocked(volume, networkedDevices, whichLinkedDevice);
    }

    /**
     * Sets the volume for a group of speakers in a synchronized way.
     * @param volume	The group volume to set the devices to.
     * @param list		List of the devices to set the volumes of.
     * @param whichLinkedDevice The zone.
     */
    void applyGroupVolumeLocked(float volume, List<DeviceInfo> list, int whichLinkedDevice){
        // setGroupVolume runs under the device list lock, including the sumVolume and
        // getVolumeLocked reads it makes.
        synchronized(networkedDevices) {
            setGroupVolume(volume, list, whichLinkedDevice);
        }
    }

    /**
     * Sums the speaker volume and returns the sum of the elements within the list.
     *
     * @param groupDevices List to sum the speaker volume of.
     * @return Summed speaker volume.
     */
    float sumVolume(List<DeviceInfo> groupDevices) {
        float totalVolume = 0;
        for (DeviceInfo deviceInfo : groupDevices) {
            // Every device in the list is summed, including invalid ones at 255 and devices that
            // setGroupVolume skips.
            totalVolume += deviceInfo.getVolume();
        }
        return totalVolume;
    }

    /**
     * Fills the list of id's, volumes and pro volumes for a device or zone.
     *
     * @param ids Return collection for containing device id's.
     * @param volumesDefault Return collection for containing device volume.
     * @param secondaryVolumes Return collection for containing device pro volume.
     * @param whichLinkedDevice The zone.
     */
    void fillDeviceInfo(ArrayList<String> ids, ArrayList<String> volumesDefault, ArrayList<String> secondaryVolumes, int whichLinkedDevice) {
        fillDeviceInfoFrom(ids, volumesDefault, secondaryVolumes, networkedDevices, whichLinkedDevice);
    }

    /**
     * Fills the list of id's, volumes and pro volumes for a device or zone.
     *
     * @param ids Return collection for containing device id's.
     * @param volumesDefault Return collection for containing device volume.
     * @param secondaryVolumes Return collection for containing device pro volume.
     * @param devices List of devices to populate the data for.
     * @param whichLinkedDevice The zone.
     */
    void fillDeviceInfoFrom(ArrayList<String> ids, ArrayList<String> volumesDefault, ArrayList<String> secondaryVolumes, List<DeviceInfo> devices, int whichLinkedDevice) {
        synchronized (networkedDevices) {
            getDeviceIdsAndVolumes(ids, volumesDefault, secondaryVolumes, devices, whichLinkedDevice);
        }
    }

    /**
     * Copies the volume values of this instance's devices onto the matching devices of another instance.
     *
     * @param comparison Instance whose devices receive the volumes.
     */
    synchronized void cloneVolumesFrom(NetworkInformation comparison) {
        //first make sure we actually have devices to iterate through -- if there aren't any, don't bother even trying!
        int totalDevices = networkedDevices.size();
        if (totalDevices < 1) {
            PlayFiLogger.logError(logTag, logPrefix + "cloneVolumes() - networkedDevices.size() should never be less than 1 here!!");
            return;
        }

        List<DeviceInfo> comparisonDevices = comparison.getNetworkedDevices();

        //make a temporary copy of the other list
        ArrayList<DeviceInfo> tempList;
        // The other list is copied under its own lock, and only then is this list locked, so the
        // two list locks are never held at the same time.
        synchronized (comparisonDevices) {
            tempList = new ArrayList<>(comparisonDevices);
        }

        // Volumes flow from this instance's devices onto the other instance's devices with the
        // same name, compared without regard to case.
        synchronized (networkedDevices) {
            for (int index2 = 0; index2 < tempList.size(); index2++) {
                for (DeviceInfo deviceInfo : networkedDevices) {
                    if (deviceInfo.getDeviceName().equalsIgnoreCase(tempList.get(index2).getDeviceName())) {
                        DeviceInfo device2 = tempList.get(index2);
                        device2.setDefaultVolume(deviceInfo.getDefaultVolume());
                        device2.setVolumes(deviceInfo.getVolume(), deviceInfo.getSecondaryVolume());
                    }
                }
            }
        }
    }

    /**
     * Gets the pairing state of a device relative to the primary device of a zone.
     *
     * @param deviceName    The name of the device.
     * @param possibleLink  The name of the device to compare.
     * @param whichLinkedDevice	The zone.
     * @return	The pairing state, or PAIRED_TO_OTHER_DEVICE if there is no such device.
     */
    PairingState getPairingStatus(String deviceName, String possibleLink, int whichLinkedDevice) {
        String hostAddressOfPairedDevice;

        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            return PairingState.PAIRED_TO_OTHER_DEVICE;
        }

        //get the address of the primary device of the zone, if any
        DeviceInfo pairedDeviceInfo;
        // With no primary for the zone, or a primary not found, the text "null" is passed as the
        // host address. An unknown deviceName returns PAIRED_TO_OTHER_DEVICE.
        if (linkedDeviceIds[whichLinkedDevice] != null
                && (pairedDeviceInfo = getDeviceById(linkedDeviceIds[whichLinkedDevice])) != null) {
            hostAddressOfPairedDevice = pairedDeviceInfo.getDeviceModel();
        } else {
            hostAddressOfPairedDevice = "null";
        }
        return deviceInfo.getPairingStatus(possibleLink, hostAddressOfPairedDevice, whichLinkedDevice);
    }

    /**
     * Gets whether the device is paired from the auxIn to the speaker.
     * @param name	The name of the device.
     * @return Whether the device is paired from the auxIn to the speaker.
     */
    @SuppressWarnings("unused")
    boolean isStereoPaired(String name){
        DeviceInfo deviceInfo = getDeviceById(name);
        // An unknown device reads as false.
        return deviceInfo == null ? false : deviceInfo.isAuxToSpeaker();
    }

    /**
     * Sets the volume for the device.
     * @param deviceName 	The device ID (device name).
     * @param newVolume	The volume that the device needs to be set to.
     * @param secondaryVolume The pro volume that the device needs to be set to.
     */
    synchronized void setVolumeAndLevel(String deviceName, int newVolume, int secondaryVolume){
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        if (deviceInfo == null) {
            PlayFiLogger.logError(logTag, logPrefix + "setVolumeForDeviceId() failed since there is no device at that index!");
        } else {
            // The saved default is the current volume rounded. Values are written only when either
            // one differs after rounding.
            int defaultVolumead = Math.round(deviceInfo.getVolume());
            int secondaryVolumead = Math.round(deviceInfo.getSecondaryVolume());
            if (newVolume != defaultVolumead || secondaryVolume != secondaryVolumead) {
                deviceInfo.setDefaultVolume(defaultVolumead);
                deviceInfo.setVolumes(newVolume, secondaryVolume);
            }
            changed = true;
        }
    }

    /**
     * Whether the device's auxiliary input is in use, false for an unknown device.
     */
    boolean isAuxInput(String deviceName) {
        DeviceInfo deviceInfo = getDeviceById(deviceName);
        return deviceInfo != null && deviceInfo.isAuxToSpeaker();
    }
}
