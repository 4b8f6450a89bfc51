/*
 * Holds one named group's member DeviceGroup objects, plus a second list with the subset marked as
 * leaders. Both lists are wrapped with Collections.synchronizedList and are also locked explicitly
 * around compound steps. Membership is matched on each DeviceGroup's group id, while leader
 * lookups use the list's contains and so rely on DeviceGroup's equals. The rename, the
 * four-argument add and the remove look up each gateway's IP through PlayFiSingleton and send the
 * change over a new SSLSocketJNI. The two-argument add only changes the local lists.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a named group that contains DeviceGroup objects, some of which act as group leaders.
 */
public class DeviceGroup2 implements Serializable {

    /**
     * Members are added only when no existing member has the same group id.
     */
    private final List<DeviceGroup> devices = Collections.synchronizedList(new ArrayList<DeviceGroup>());
    /**
     * Members flagged as leaders; removeDevice drops an entry only when the passed object itself
     * is found here.
     */
    private final List<DeviceGroup> groupLeaders = Collections.synchronizedList(new ArrayList<DeviceGroup>());
    private String groupName;

    DeviceGroup2(String groupName) {
        this.groupName = groupName;
    }

    boolean isGroupLeader(DeviceGroup device) {
        synchronized (groupLeaders) {
            return groupLeaders.contains(device);
        }
    }

    /**
     * Matches on group id with contentEquals rather than object identity, so a different
     * DeviceGroup instance with the same id counts as present.
     */
    boolean containsDevice(DeviceGroup device) {
        synchronized (devices) {
            for (DeviceGroup groupDevice : devices) {
                if (groupDevice.getGroupId().contentEquals(device.getGroupId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first member whose group id matches the passed device's, then handles each of
     * the passed device's names in turn. For each name it clears the device from the leaders and
     * tells the speaker at that name's IP to drop it from the group. Only the first pass can still
     * find the device among the leaders, so only that message carries its first device name; later
     * messages send "0". Returns false when no member matches.
     */
    boolean removeDevice(DeviceGroup device) {
        synchronized (devices) {
            for (int d = 0; d < devices.size(); d++) {
                DeviceGroup groupDevice = devices.get(d);
                if (groupDevice.getGroupId().contentEquals(device.getGroupId())) {
                    // The method returns right after this removal, so the loop never continues
                    // over shifted indices.
                    devices.remove(d);
                    List<String> gatewayRemoveIds = device.getDeviceNames();
                    for (String gatewayRemoveId : gatewayRemoveIds) {
                        String ipAddress = PlayFiSingleton.getInstance().getDeviceIpAddress(gatewayRemoveId);
                        String gatewayId = null;
                        synchronized (groupLeaders) {
                            if (groupLeaders.contains(device)) {
                                gatewayId = device.getFirstDeviceName();
                                groupLeaders.remove(device);
                            }
                            PlayFiLogger.logVerbose("PlayFiDeviceGroup", "editGroup - remove - mListOfGroupLeaderDevices.size(): " + groupLeaders.size());
                        }
                        if ((ipAddress != null) && (gatewayRemoveId != null)) {
                            SSLSocketJNI socketJNI = new SSLSocketJNI();
                            socketJNI.groupRemoveDevice(ipAddress, PlayFiSingleton.getInstance().isBusy(), gatewayRemoveId, groupName, (gatewayId != null) ? gatewayId : "0");
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public String getGroupName() {
        return groupName;
    }

    List<DeviceGroup> getGroupLeaders() {
        return groupLeaders;
    }

    public List<DeviceGroup> getDevices() {
        return devices;
    }

    int getGroupLeaderCount() {
        synchronized (groupLeaders) {
            return groupLeaders.size();
        }
    }

    void printGroupLeaderDebugLogs(String logPrefix) {
        synchronized (groupLeaders) {
            PlayFiLogger.logDebug("PlayFiDeviceGroup", logPrefix + " - printGroupLeaderDebugLogs - size: " + groupLeaders.size());
            for(DeviceGroup group : groupLeaders) {
                if (group != null) {
                    PlayFiLogger.logDebug("PlayFiDeviceGroup", logPrefix + " - printGroupLeaderDebugLogs - name: " + group.getGroupLabel());
                }
            }
        }
    }

    /**
     * Changes the local name first, then sends both the old and the new name to the first member's
     * first device when its IP is known. With no members, only the local name changes.
     */
    void setGroupName(String newGroupName) {
        String previousGroupName = this.groupName;
        this.groupName = newGroupName;

        synchronized (devices) {
            if (devices.size() > 0) {
                String gatewayId = devices.get(0).getFirstDeviceName();
                String ipAddress = PlayFiSingleton.getInstance().getDeviceIpAddress(gatewayId);
                if ((ipAddress != null) && (gatewayId != null)) {
                    SSLSocketJNI socketJNI = new SSLSocketJNI();
                    socketJNI.groupRename(ipAddress, PlayFiSingleton.getInstance().isBusy(), gatewayId, previousGroupName, newGroupName);
                }
            }
        }
    }

    /**
     * Adds the device when no member shares its group id; with isRestore set, an existing member
     * is processed again. A true isLeader adds the device to the leaders without duplicating it,
     * and false removes it from them. Every device name with a known IP then gets a group-add
     * message carrying the mirroring leader id, or "0" when that id is null.
     */
    void addDevice(DeviceGroup device, boolean isLeader, String leaderIdNeededForAudioMirroring, boolean isRestore) {
        boolean containsDevice = containsDevice(device);

        if ((!containsDevice) || isRestore) {
            if (!containsDevice) {
                synchronized (devices) {
                    devices.add(device);
                }
            }

            if (isLeader) {
                synchronized (groupLeaders) {
                    if (!groupLeaders.contains(device)) {
                        groupLeaders.add(device);
                    }
                    PlayFiLogger.logVerbose("PlayFiDeviceGroup", "editGroup - add - mListOfGroupLeaderDevices.size(): " + groupLeaders.size());
                }
            } else {
                synchronized (groupLeaders) {
                    if (groupLeaders.contains(device)) {
                        groupLeaders.remove(device);
                    }
                }
            }

            List<String> gatewayIds = device.getDeviceNames();
            for (String gatewayId : gatewayIds) {
                String ipAddress = PlayFiSingleton.getInstance().getDeviceIpAddress(gatewayId);
                if ((ipAddress != null) && (gatewayId != null)) {
                    SSLSocketJNI socketJNI = new SSLSocketJNI();
                    socketJNI.groupAddDevice(ipAddress, PlayFiSingleton.getInstance().isBusy(), gatewayId, groupName, (leaderIdNeededForAudioMirroring != null) ? leaderIdNeededForAudioMirroring : "0");
                }
            }
        }
    }

    /**
     * Local-only add, as used by DeviceGroupManager.updateGroups. It sends no message and never
     * removes a leader, and it does nothing when a member with the same group id already exists,
     * so a leader flag on a later duplicate is ignored.
     */
    void addDevice(DeviceGroup device, boolean isLeader) {
        boolean containsDevice = containsDevice(device);

        if (!containsDevice) {
            synchronized (devices) {
                devices.add(device);
            }

            if (isLeader) {
                synchronized (groupLeaders) {
                    groupLeaders.add(device);
                }
            }
        }
    }
}
