package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PlayFiSingleton {

    private static final String TAG = "sdk";

    private final List<ServiceTypeCallback> eventCallbacks;
    private final SparseArray<List<String>> deviceIdsByZone;
    private final HashMap<String, SparseIntArray> groupVolumes;

    private Handler handler;

    private BluetoothAdapter bluetoothAdapter;

    private DeviceGroupManager groupController;

    private static boolean firstInit = true;
    private Context context;
    private boolean initialized;
    private boolean searching;
    private boolean wifiConnected;
    private boolean released;
    private boolean[] zoneStates;
    private long[] zoneTimestamps;
    private final List<ServiceAccount> devices;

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

        if (leftChannel != null && rightChannel != null &&groupName != null) {
            checkCompatible(leftChannel);
            checkCompatible(rightChannel);
            // This goes ahead when at least one side is a single device. Only when neither is does
            // it log and return false.
            if (leftChannel.getType() == DeviceGroup.GroupType.SINGLE_DEVICE
                    || rightChannel.getType() == DeviceGroup.GroupType.SINGLE_DEVICE) {
                // The preset's group id is "$" + left device id + "$" + right device id, and the
                // name sent to the speakers is groupName followed by that id. With devices "A" and
                // "B" and name "Kitchen", the id is "$A$B" and the preset name is "Kitchen$A$B".
                // The search poll below matches on "$A$B" alone.
                stereoPairGroupUID = "$" + leftChannel.getFirstDeviceName() + "$" + rightChannel.getFirstDeviceName();

                PlayFiLogger.logInfo(TAG, "PlayFiSingleton - addStereoPairPreset - creating Stereo Pair \"" + groupName + stereoPairGroupUID +"\"");

                // Each channel is tried at most twice. The right channel is attempted even when
                // the left one failed. outcome needs both to succeed.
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

                outcome = leftChannelSuccess && rightChannelSuccess;

                if (outcome) {
                    boolean determinedAutoLink = false;

                    // Polls up to 10 times, 1 s apart, for a search result with this id and
                    // exactly two devices. Once found, it waits a further 1.5 s. The worst case
                    // blocks the calling thread for about 10 s. The linking below runs whether or
                    // not the pair was found.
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

                    NetworkInformation networkInformation = getNetworkInformation();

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
                            // A device counts as primary when its paired address is anything other
                            // than the text "null", compared case-insensitively. A linked entry of
                            // "null" means no link.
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

                        // A primary left channel takes precedence over a primary right one.
                        // Linking to another linked device is tried only when neither side is
                        // primary.
                        if (leftPrimary) {
                            PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking right channel to left channel");
                            remoteLinkDevice(leftChannel, rightChannel);
                        } else if (rightPrimary) {
                            PlayFiLogger.logDebug(TAG, "addStereoPairPreset - linking left channel to right channel");
                            remoteLinkDevice(rightChannel, leftChannel);
                        } else if (leftLinked) {
                            // Looks in zone 0 for the group holding the device the left channel is
                            // linked to. It links the right channel to the first such group and
                            // returns at once. If none holds it, nothing is linked.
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
                            // This mirrors the left-linked branch. The left channel is linked to
                            // the group holding the right channel's linked device.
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

        // With checkErrors false, the compatibility check is skipped. stereoPair must still be
        // non-null, because getType() is called on it.
        if (checkErrors) {
            checkCompatible(stereoPair);
        }

        if (stereoPair.getType() != DeviceGroup.GroupType.SINGLE_DEVICE) {
            List<String> stereoDeviceNames = stereoPair.getDeviceNames();

            // Needs at least two device names: the first is taken as left and the second as right.
            // With fewer, nothing is sent and false is returned.
            if (stereoDeviceNames.size() > 0) {
                leftDeviceName = stereoDeviceNames.get(0);
            }
            if (stereoDeviceNames.size() > 1) {
                rightDeviceName = stereoDeviceNames.get(1);
            }

            if (leftDeviceName != null && rightDeviceName != null) {
                // The old preset name is rebuilt the same way addStereoPairPreset builds it: the
                // label, then the group id. With oldName "Den" and id "$A$B", the old name is
                // "Den$A$B". A new name "Study" gives "Study$A$B".
                preConcatenationOldName = stereoPair.getGroupId();
                stereoPairGroupUID = "$" + leftDeviceName + "$" + rightDeviceName;

                PlayFiLogger.logDebug(TAG, "PlayFiSingleton - renameStereoPairPreset - New Name: \"" + newStereoPairName + stereoPairGroupUID + "\" - Old Name: \"" + oldName + preConcatenationOldName + "\"");

                // The rename is sent only to the left device.
                outcome = renameMultichannel(leftDeviceName, newStereoPairName + stereoPairGroupUID, oldName + preConcatenationOldName);
            }

            if (outcome) {
                // Polls up to 10 times, 1 s apart, for a stereo pair with the same id and the new
                // label. The result depends only on the rename request, not on this poll.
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
        // A new SSLSocketJNI is created for each request. The channel mode is sent as its suffix.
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
        return new SSLSocketJNI().multichannelRename(getDeviceIpAddress(deviceId), isBusy(), newStereoPairName, oldName);
    }

    /**
     * Adds a new {@link ServiceTypeCallback} to the list of callbacks for when Service Groups
     * change.
     *
     * @param serviceTypeCallback The {@link ServiceTypeCallback} to add to the list of callbacks.
     */
    void addServiceTypeCallback(ServiceTypeCallback serviceTypeCallback) {
        // Duplicates, as judged by equals, are ignored. A null can be stored once, and notify
        // skips it.
        if(!eventCallbacks.contains(serviceTypeCallback)){
            eventCallbacks.add(serviceTypeCallback);
        }
    }

    /**
     * Notifies all callbacks that Service Groups have changed for {@link ServiceAccount.ServiceType}
     *
     * @param type The {@link ServiceAccount.ServiceType} of the Service Groups that changed
     */
    void notifyServiceTypeCallbacks(ServiceAccount.ServiceType type) {
        for (ServiceTypeCallback callback: eventCallbacks) {
            if (callback != null) {
                // Callbacks run later on the handler's thread, not inside this call. The handler
                // must be set before any notification.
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
        // Returns false and leaves the accounts untouched while hasIntervalElapsed() is false.
        // add, remove and edit call markRequestTime() before sending their requests.
        if (!hasIntervalElapsed()) {
            return false;
        }

        ServiceAccount.ServiceType[] serviceTypeArray = ServiceAccount.ServiceType.values();

        HashMap<String, ServiceAccount> devices = new HashMap<>();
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

            for (int i = 0; i < numberOfGroupsInt; i++) {

                String groupName = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_name" + i);
                String serviceTypeString = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_service_type" + i);
                String importantDeviceUuid = serviceGroupResponses.get(deviceIDAsUUIDString + "com.solrovia.playfi.servicegroup.key_group_leader_id" + i);

                // A group entry missing any of its three fields is skipped. No partial account is
                // created.
                if (groupName == null || serviceTypeString == null || importantDeviceUuid == null) {
                    //We want to prematurely continue so that we don't add a service group if we don't have all the required fields
                    continue;
                }

                int serviceTypeEnumeratedOrdinal = 0;
                try {
                    // A non-numeric type falls back to ordinal 0. An ordinal at or past the enum's
                    // length maps to NONE.
                    serviceTypeEnumeratedOrdinal = Integer.parseInt(serviceTypeString);
                } catch (Exception e) {
                    PlayFiLogger.logWarning(TAG, "PlayFiSingleton - serviceGroupType wasn't a number!  It's: " + serviceTypeString + ", the error is: " + e);
                }

                ServiceAccount.ServiceType serviceType = ServiceAccount.ServiceType.NONE;
                if (serviceTypeEnumeratedOrdinal < serviceTypeArray.length) {
                    serviceType = serviceTypeArray[serviceTypeEnumeratedOrdinal];
                }

                ServiceAccount account;
                // Accounts are keyed by group name plus the raw service type string, so "Party"
                // with type "3" becomes "Party3". The first device that reports a group fixes its
                // leader id. Later devices with the same key only add themselves to that account.
                if (devices.containsKey(groupName + serviceTypeString)) {
                    account = devices.get(groupName + serviceTypeString);
                } else {
                    //Add the new Service Group Device to the list.
                    account = new ServiceAccount(groupName, importantDeviceUuid, serviceType);
                }

                account.addDevice(group);
                devices.put(groupName + serviceTypeString, account);
            }
        }

        // Clear the list of Service Groups and replace with updated info.
        synchronized (this.devices) {
            List<ServiceAccount> updatedAccounts = new ArrayList<>();
            List<ServiceAccount> changedAccounts = new ArrayList<>();

            for (String key : devices.keySet()) {
                ServiceAccount account = devices.get(key);

                updatedAccounts.add(account);
                // An account counts as changed if no equal local account exists, or if the two
                // device sets differ in either direction.
                boolean notFoundInList = true;
                boolean foundChanges = false;
                for (ServiceAccount localAccount : this.devices) {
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

            // The list is replaced wholesale. Accounts no longer reported are dropped.
            this.devices.clear();
            this.devices.addAll(updatedAccounts);

            if (changedAccounts.size() > 0) {
                // Only one round of callbacks is posted, with the type of the first changed
                // account. HashMap iteration order is unspecified. If accounts of several types
                // changed, only one of those types is reported. Accounts that disappeared do not
                // count as changes.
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
            // A group already held by any existing account is left out. Each group can belong to
            // at most one account.
            for (ServiceAccount existingDevice : devices) {
                if (existingDevice.containsDevice(originalDeviceGroup)) {
                    addThisDeviceToCheckedList = false;
                    PlayFiLogger.logVerbose("Service-Spotify", "addServiceGroup - " + originalDeviceGroup.getGroupLabel() + " is contained in " + existingDevice.getName());
                    break;
                }
            }
            boolean skipThisDeviceForService = false;
            for (String deviceId : originalDeviceGroup.getDeviceNames()) {
                String deviceLabel = originalDeviceGroup.getLabelByName(deviceId);

                // If any device in a group is labelled "1", the whole group is left out.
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
                    // Within each accepted group, only the first device whose external input is
                    // "Spotify" is taken. A later group's Spotify device overrides an earlier
                    // leader. With no Spotify device, the leader stays the first device of the
                    // first accepted group.
                    if (spotifyDeviceId == null && serviceType == ServiceAccount.ServiceType.SPOTIFY) {
                        if (getExternalInput(deviceIdString).equalsIgnoreCase("Spotify")) {
                            spotifyDeviceId = deviceIdString;
                        }
                    }
                }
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
        // At least one accepted group is needed. Otherwise nothing is stored or sent, and false is
        // returned.
        if (groupLeaderId != null && checkedDeviceList.size() > 0 && deviceIdStringArrayList.size() > 0) {
            ServiceAccount serviceAccount = new ServiceAccount(groupName, groupLeaderId, serviceType, checkedDeviceList);
            // The account is added to the local list before any request is sent. It stays there
            // even if every request fails.
            devices.add(serviceAccount);
            for (String deviceId : deviceIdStringArrayList) {
                // Every device gets the full id list, with two tries each. The returned value
                // reflects only the last device: if the first two of three fail and the third
                // succeeds, the result is true.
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
        // This status is returned when no account equal to the argument is found. Otherwise the
        // last device's result is returned.
        NegotiationResultEnum status = NegotiationResultEnum.FAIL_NOT_CONNECTED;
        for (DeviceGroup originalDeviceGroup : serviceGroupContainer.getDevices()) {
            checkCompatible(originalDeviceGroup);
        }
        markRequestTime();
        for (ServiceAccount serviceGroup : devices) {
            if (serviceGroup.equals(serviceGroupContainer)) {
                // The loop must end right after this removal. Advancing a standard list iterator
                // after a structural change throws ConcurrentModificationException. The local
                // account is dropped before any request is sent.
                devices.remove(serviceGroup);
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
                    // Each device is tried at most twice. Earlier devices' failures are
                    // overwritten by later results.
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
            for (ServiceAccount existingDevice : devices) {
                // The account being edited is skipped. This lets its own devices stay eligible for
                // the edited group.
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
        for (int i = 0; i < devices.size(); i++) {
            ServiceAccount serviceGroup = devices.get(i);
            if (serviceGroup.equals(modifiedServiceGroupContainer)) {
                String groupName = serviceGroup.getName();
                String groupLeaderId = serviceGroup.getAlias();
                ServiceAccount.ServiceType serviceType = serviceGroup.getType();
                PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - " +
                        "serviceType: " + serviceType +
                        ", groupName: " + groupName +
                        ", groupLeaderId: " + groupLeaderId +
                        ", checkedDeviceList.size(): " + checkedDeviceList.size());

                // Messages go to the union of the new devices and the account's current devices,
                // in order and without repeats. Devices dropped by the edit are told too. The
                // device list carried in each message holds only the new devices.
                LinkedHashSet<String> deviceIdStringArrayListForSendMessage = new LinkedHashSet<>();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();
                String spotifyDeviceId = null;
                boolean groupLeaderValid = false;
                for (DeviceGroup deviceGroup : checkedDeviceList) {
                    for (String deviceIdString : deviceGroup.getDeviceNames()) {
                        // Every match overwrites the last, so the last Spotify-input device wins.
                        // addServiceGroup does the opposite and keeps the first match within a
                        // group.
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
                for (DeviceGroup deviceGroup : serviceGroup.getDevices()) {
                    for (String deviceIdString : deviceGroup.getDeviceNames()) {
                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceId( from group.getListOfPlayFiDevices() ): " + deviceIdString);
                        deviceIdStringArrayListForSendMessage.add(deviceIdString);
                    }
                }

                // The leader is kept only if it is among the new devices. Otherwise it becomes the
                // Spotify-input device found above, or else the first device of the first accepted
                // group.
                if (!groupLeaderValid) {
                    if (spotifyDeviceId != null) {
                        groupLeaderId = spotifyDeviceId;
                    } else {
                        groupLeaderId = checkedDeviceList.get(0).getDeviceNames().get(0);
                    }
                    PlayFiLogger.logWarning("Service-Spotify", "editServiceGroup - groupLeaderId was no longer valid. Changing ID to " + groupLeaderId);
                }
                if (groupLeaderId != null) {
                    // The old entry is replaced by a new account with the same name and type, but
                    // possibly a new leader and device set. The index loop stops right after this
                    // change.
                    devices.remove(serviceGroup);
                    ServiceAccount serviceAccount = new ServiceAccount(groupName, groupLeaderId, serviceType, checkedDeviceList);
                    devices.add(serviceAccount);
                    for (String deviceId : deviceIdStringArrayListForSendMessage) {
                        PlayFiLogger.logVerbose("Service-Spotify", "editServiceGroup - deviceIdForSendMessage: " + deviceId);
                        // Each device is tried twice. success reflects only the last device
                        // messaged.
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

}
