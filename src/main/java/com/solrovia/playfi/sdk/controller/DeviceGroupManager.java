/*
 * Keeps the controller's list of named groups (DeviceGroup2), applies local edits to it and
 * rebuilds it from group reports sent by speakers. Each local edit, and clearGroups, calls touch.
 * updateGroups acts only once 10 seconds have passed since the last touch; it does not touch
 * itself, so after that point every report rebuilds the list. Group names serve as ids, and every
 * lookup compares them with contentEquals. Edits that must reach a speaker go through DeviceGroup2
 * or a direct SSLSocketJNI call.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides group management functions.
 */
class DeviceGroupManager {

    /**
     * Per-group cap: updateGroups trims by DeviceGroup count, while addDeviceToGroup counts device
     * names.
     */
    private final int maxMembersPerGroup = 16;
    /**
     * Cap on the group count, checked by canAddGroup and addGroup.
     */
    private final int maxGroups = 20;

    private final ArrayList<DeviceGroup2> groups = new ArrayList<>();
    /**
     * Time of the last touch in epoch milliseconds; it is 0 before the first touch, so the list
     * starts out stale.
     */
    private long lastUpdateTime;

    DeviceGroupManager() {}

    /**
     * Counts as a local edit, so speaker reports are ignored for the next 10 seconds.
     */
    void clearGroups() {
        synchronized (groups) {
            touch();
            groups.clear();
        }
    }

    /**
     * True while another group fits (at most 20 are kept).
     */
    boolean canAddGroup() {
        synchronized (groups) {
            return groups.size() < maxGroups;
        }
    }

    /**
     * Returns a copy of the list so callers can iterate while it changes; the DeviceGroup2 objects
     * inside are shared, not copied.
     */
    List<DeviceGroup2> getGroups() {
        List<DeviceGroup2> groupListCopy = new ArrayList<>();
        synchronized (groups) {
            groupListCopy.addAll(groups);
        }
        return groupListCopy;
    }

    /**
     * Example: a report arriving 8000 ms after an edit is ignored, while one arriving 10001 ms
     * after it triggers a rebuild.
     */
    boolean isStale() {
        return ((System.currentTimeMillis() - lastUpdateTime) > 10000);
    }

    void touch() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Finds the first group with this name. When the IP of its first member's first device name is
     * known, that speaker is asked to delete the group. The group is then removed locally even if
     * no message was sent. Returns false when the name is absent.
     */
    boolean removeGroup(String groupId) {
        touch();
        synchronized (groups) {
            boolean didRemove = false;

            for (int i = 0; i < groups.size(); i++) {
                DeviceGroup2 group = groups.get(i);
                if (group.getGroupName().contentEquals(groupId)) {

                    List<DeviceGroup> devices = group.getDevices();
                    PlayFiLogger.logInfo("temp4", "Remove group: devices are - " + devices);

                    if ((devices != null) && (devices.size() > 0)) {
                        DeviceGroup device = devices.get(0);

                        PlayFiLogger.logInfo("temp4", "Remove group: sending to device - " + device.getGroupLabel());

                        String firstDeviceName = device.getFirstDeviceName();
                        String ipAddress = PlayFiSingleton.getInstance().getDeviceIpAddress(firstDeviceName);
                        if ((ipAddress != null) && (firstDeviceName != null)) {
                            SSLSocketJNI socketJNI = new SSLSocketJNI();
                            socketJNI.groupDelete(ipAddress, PlayFiSingleton.getInstance().isBusy(), firstDeviceName, groupId);
                        }
                    }

                    groups.remove(i);
                    didRemove = true;
                    break;
                }
            }

            return didRemove;
        }
    }

    /**
     * Fails when 20 groups already exist or the name is taken. New groups start empty, which is
     * why updateGroups carries them over.
     */
    boolean addGroup(String groupId) {
        touch();

        if (groups.size() >= maxGroups) {
            return false;
        }

        if (hasGroup(groupId)) {
            return false;
        }

        groups.add(new DeviceGroup2(groupId));

        return true;
    }

    /**
     * Exact, case-sensitive name match over the live list.
     */
    boolean hasGroup(String groupId) {
        for (DeviceGroup2 group : groups) {
            if (group.getGroupName().contentEquals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the list was stale and has been rebuilt. Each report row holds the
     * reporter's first device name, a count n, then n pairs of group name and leader id. The
     * reporter is matched against allDevices by first device name, and rows from unknown reporters
     * are skipped. Groups with no members are kept and all other groups are replaced by ones built
     * from the rows; each group is then trimmed and sorted, and the list is sorted by name.
     */
    boolean updateGroups(ArrayList<ArrayList<String>> groupDatas, List<DeviceGroup> allDevices) {
        if (isStale()) {
            synchronized (groups) {
                //Must copy prior to the clear to keep independent copy list.
                ArrayList<DeviceGroup2> newGroupDefs = new ArrayList<>();
                // Every group built from a row gets at least one member, so empty groups can only
                // come from the old list and must be copied before the clear.
                for (DeviceGroup2 group : groups) {
                    if (group.getDevices().size() == 0) {
                        newGroupDefs.add(group);
                    }
                }

                ArrayList<DeviceGroup2> processedGroups = new ArrayList<>();

                for (ArrayList<String> data : groupDatas) {
                    String groupLeaderId = data.get(0);
                    String numberGroups = data.get(1);

                    DeviceGroup groupLeader = null;
                    for (DeviceGroup find : allDevices) {
                        String firstDeviceName = find.getFirstDeviceName();
                        if (firstDeviceName.contentEquals(groupLeaderId)) {
                            groupLeader = find;
                            break;
                        }
                    }

                    if (groupLeader != null) {
                        int iter = 0;
                        try {
                            iter = Integer.parseInt(numberGroups);
                        } catch (Exception e) {
                            PlayFiLogger.logWarning("temp4", "PlayFiDeviceGroups - numberGroups wasn't a number!  It's: " + numberGroups + ", the error is: " + e);
                        }
                        // Example: the row [A, 2, g1, A, g2, B] from reporter A visits i=2 and
                        // i=4, adding A to g1 as leader and to g2 as a plain member. A row shorter
                        // than 2 + 2n entries throws IndexOutOfBoundsException.
                        for (int i = 2; i < (2 + (iter * 2)); i += 2) {
                            String groupId = data.get(i);
                            String leaderId = data.get(i + 1);
                            boolean isLeader = ((leaderId != null) && leaderId.contentEquals(groupLeader.getFirstDeviceName()));
                            addToGroup(processedGroups, groupId, groupLeader, isLeader);
                        }
                    }
                }

                groups.clear();
                for (DeviceGroup2 newGroup : newGroupDefs) {
                    groups.add(newGroup);
                }
                for (DeviceGroup2 newGroup : processedGroups) {
                    groups.add(newGroup);
                }

                // A group over 16 members loses entries from the end of its list until 16 remain,
                // and removeDevice also sends a remove message for each one. Example: with 18
                // members, extraCount starts at 2 and indices 17 and 16 are removed.
                for (DeviceGroup2 validateGroup : groups) {
                    List<DeviceGroup> groupDevices = validateGroup.getDevices();
                    if (groupDevices.size() > maxMembersPerGroup) {
                        int extraCount = groupDevices.size() - maxMembersPerGroup;
                        for (int val = (groupDevices.size() - 1); val >= 0; val--) {
                            DeviceGroup groupDevice = groupDevices.get(val);
                            validateGroup.removeDevice(groupDevice);
                            extraCount--;
                            if (extraCount <= 0) {
                                break;
                            }
                        }
                    }
                    // getDevices returns the live list, so this sorts the group's members in
                    // place.
                    sortDevices(groupDevices);
                }

                sortGroups(groups);

                return true;
            }
        }
        return false;
    }

    /**
     * Adds the device to the named group in the working list, creating that group first if it is
     * missing.
     */
    private void addToGroup(ArrayList<DeviceGroup2> groups, String groupId, DeviceGroup group, boolean isGroupLeader) {
        for (DeviceGroup2 currentGroup : groups) {
            if (currentGroup.getGroupName().contentEquals(groupId)) {
                currentGroup.addDevice(group, isGroupLeader);
                return;
            }
        }

        DeviceGroup2 newGroup = new DeviceGroup2(groupId);
        groups.add(newGroup);

        newGroup.addDevice(group, isGroupLeader);
    }

    /**
     * Renames the first group with this name; setGroupName also sends the rename to the speaker.
     */
    boolean renameGroup(String groupId, String newGroupName) {
        touch();

        boolean didUpdate = false;
        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup2 group = groups.get(i);
            if (group.getGroupName().contentEquals(groupId)) {
                group.setGroupName(newGroupName);
                didUpdate = true;
                break;
            }
        }

        return didUpdate;
    }

    boolean removeDeviceFromGroup(String groupId, DeviceGroup remove) {
        touch();
        boolean didUpdate = false;

        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup2 group = groups.get(i);
            if (group.getGroupName().contentEquals(groupId)) {
                // Takes removeDevice's result, which is false when the group holds no member with
                // that group id.
                didUpdate = group.removeDevice(remove);
            }
        }
        return didUpdate;
    }

    /**
     * Adds the device to the first matching group that still has room. The leader flag and the
     * mirroring gateway are chosen by addType, and any other addType adds a plain member with no
     * gateway. Room is counted in device names: a group whose members hold 14 names accepts a
     * device with 2 names (14 <= 16 - 2) but not one with 3.
     */
    boolean addDeviceToGroup(String groupId, DeviceGroup add, int addType, boolean isRestore) {
        touch();
        boolean didUpdate = false;

        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup2 group = groups.get(i);
            if (group.getGroupName().contentEquals(groupId)) {
                boolean isGroupLeader = false;
                String gatewayForAudioMirroring = null;

                // 0: always becomes a leader; 1: becomes a leader only if the group has none and a playable channel exists.
                switch (addType) {
                    case 0:
                        gatewayForAudioMirroring = findPlayableChannel(add);
                        isGroupLeader = true;
                        break;
                    case 1:
                        if (group.getGroupLeaderCount() == 0) {
                            gatewayForAudioMirroring = findPlayableChannel(add);
                            if (gatewayForAudioMirroring != null) {
                                isGroupLeader = true;
                            }
                        }
                        break;
                }

                int size = add.getDeviceNames().size();
                List<DeviceGroup> groupDevices = group.getDevices();
                int counted = 0;
                for (DeviceGroup groupDevice : groupDevices) {
                    counted += groupDevice.getDeviceNames().size();
                }

                if (counted <= (maxMembersPerGroup - size)) {
                    group.addDevice(add, isGroupLeader, gatewayForAudioMirroring, isRestore);
                    didUpdate = true;
                    break;
                }
            }
        }

        return didUpdate;
    }

    /**
     * Returns the first device name whose label parses to an integer of at least 3, or null if
     * none does.
     */
    private String findPlayableChannel(DeviceGroup device) {
        String gatewayId = null;

        List<String> gatewayIds = device.getDeviceNames();
        for (String gatewayTest : gatewayIds) {

            int channel = 0;
            try {
                channel = Integer.parseInt(device.getLabelByName(gatewayTest));
            } catch (NumberFormatException ex) {
                // not a number; treated as 0
            }
            // A label that is not a number stays 0, so it never qualifies.
            if (channel >= 3) {
                gatewayId = gatewayTest;
                break;
            }
        }

        return gatewayId;
    }

    void sortGroups(ArrayList<DeviceGroup2> list) {
        Collections.sort(list, new GroupIdComparator());
    }

    void sortDevices(List<DeviceGroup> list) {
        Collections.sort(list, new DeviceNameComparator());
    }

    //This class sorts DeviceGroup objects by their labels, ignoring case.
    class DeviceNameComparator implements Comparator<DeviceGroup> {

        /**
         * The comparison ignores case, and Collections.sort is stable, so labels that differ only
         * in case keep their existing order.
         */
        @Override
        public int compare(DeviceGroup o1, DeviceGroup o2) {
            return o1.getGroupLabel().compareToIgnoreCase(o2.getGroupLabel());
        }
    }

    //This class sorts DeviceGroup2 objects by their group names.
    class GroupIdComparator implements Comparator<DeviceGroup2> {

        /**
         * The comparison is case-sensitive, so uppercase names come first; for example, "Zone"
         * sorts before "kitchen".
         */
        @Override
        public int compare(DeviceGroup2 o1, DeviceGroup2 o2) {
            return o1.getGroupName().compareTo(o2.getGroupName());
        }
    }
}
