/*
 * Keeps group membership, aux-input flags, session listeners and per-device pending callbacks, and
 * hands device ranking, compatibility checks, zone lookups and event delivery to abstract hooks
 * that the subclass fills in. Group changes start from a requested device list, pass through
 * getBestDevice and checkCompatible, and reach groupController with a role for each device: 0 for
 * leader, 2 for follower. Listener and callback notifications are posted to handler, so they run
 * on that handler's thread instead of the caller's. Shared collections are guarded by locking on
 * the collection itself, and these fields must be set before the methods that use them are called.
 */
package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The controller's groups, aux inputs and session callbacks. PlayFiSingleton extends it and
 * supplies the device queries and zone events it uses; the other state stays there.
 */
abstract class MultiChannelController {

    /**
     * Links a result callback to the output channel and previous volumes given to addCallback. The
     * field named device holds the callback, and entries are matched on it by reference.
     */
    class CallbackEntry {
        final ResultCallback device;
        final int index;
        final Map<String, Integer> volumes;
        CallbackEntry(ResultCallback cb, int index, Map<String, Integer> volumes) {
            this.device = cb;
            this.index = index;
            this.volumes = volumes;
        }
    }

    /**
     * Keyed by device udn. addCallback drops any earlier entry for the same callback object before
     * appending, so each list holds that callback at most once.
     */
    TreeMap<String, List<CallbackEntry>> pendingCallbacks;
    List<PlayFiSessionListener> sessionListeners;
    Handler handler;

    ZoneId defaultZone;
    Context context;
    DeviceGroupManager groupController;
    WifiManager wifiManager;
    InetAddress broadcastAddress;
    /**
     * Indexed by zone number. Each map holds the last aux-input state that setAuxInput recorded
     * for a device, and a missing entry counts as unplugged.
     */
    List<Map<String, Boolean>> zoneDeviceFlags;

    abstract DeviceGroup getBestDevice(List<DeviceGroup> devices);

    abstract void checkCompatible(DeviceGroup device) throws DeviceGroup.GroupException;

    abstract void updateBroadcastAddress();

    abstract int getZoneNumber(ZoneId zone);

    abstract boolean isDeviceLinkedToPrimary(String deviceId, int zoneNum);

    abstract void notifyZoneEvent(ControllerEvent event, String eventText, int zoneNum);

    abstract boolean isRedistributionIndex(int route);

    abstract NetworkInformation getCachedNetworkInfo();

    // Start a scan task thread
    synchronized void startScanTask(ArrayList<String> interfaces, int zoneNum) {
        // The cast needs the runtime object to be a PlayFiSingleton. Each call starts a fresh
        // thread, and the lock only covers starting it, not the scan.
        new Thread(new ScanDevicesTask((PlayFiSingleton) this, zoneNum, interfaces) ).start();
    }

    // Start a connect task thread
    synchronized void startConnectTask(ArrayList<String> interfaces, String udn, int outputChannel) {
        new Thread(new UpdateDeviceTask((PlayFiSingleton) this, outputChannel, interfaces, udn) ).start();
    }

    /**
     * The broadcast address is computed only while none is cached, so later calls replace the
     * manager but keep the existing address.
     */
    synchronized void setWifiManager(WifiManager wm) {
        wifiManager = wm;
        if (broadcastAddress == null) {
            updateBroadcastAddress();
        }
    }

    void setContext(Context ctx) {
        context = ctx;
        // "wifi" is the same key as Context.WIFI_SERVICE. ctx must not be null, or the lookup
        // throws.
        setWifiManager((WifiManager) context.getSystemService("wifi"));
    }

    /**
     * Returns false and adds no devices when groupController refuses the name. If checkCompatible
     * throws partway through, the devices already added stay in the group.
     */
    boolean addGroup(String groupNm, List<DeviceGroup> grp) throws DeviceGroup.GroupException {
        boolean bRet = false;

        // Find a leader device first
        DeviceGroup newLeaderDevice = getBestDevice(grp);

        PlayFiLogger.logDebug("sdk", "addGroup - newLeaderDevice - " + newLeaderDevice + ", name: " + (newLeaderDevice != null ? newLeaderDevice.getGroupLabel() : null) );

        // Now, add to group controller
        if( groupController.addGroup(groupNm) ) {
            bRet = true;

            // Now, add all devices to this group (0 = leader, 2 = follower)
            for (DeviceGroup d : grp) {
                if( d != null ) {
                    checkCompatible(d);
                    // Compared with equals, so a device equal to the chosen leader joins as
                    // leader. If getBestDevice returns null, equals(null) is false and every
                    // device joins as a follower.
                    groupController.addDeviceToGroup(groupNm, d, d.equals(newLeaderDevice) ? 0 : 2, false);
                }
            }
        }

        return bRet;
    }

    void editGroup(DeviceGroup2 playFiGroup, List<DeviceGroup> grp) throws DeviceGroup.GroupException {
        // Get the group name and its current devices
        String groupNm = playFiGroup.getGroupName();
        List<DeviceGroup> existingGroupDevices = playFiGroup.getDevices();

        // Debug print
        playFiGroup.printGroupLeaderDebugLogs("editGroup");

        {
            // Special condition if the leader is removed or no leader is left. Pick one
            boolean bFindNewLeader = false;

            DeviceGroup newLeaderDevice = null;

            // See what's being added or removed
            LinkedHashSet<DeviceGroup> remove = new LinkedHashSet<>();
            // Set differences depend on DeviceGroup equals and hashCode. Example: existing {A,B}
            // and requested {B,C} give remove={A} and add={C}. LinkedHashSet keeps the order of
            // the source list and drops duplicates.
            remove.addAll(existingGroupDevices);
            remove.removeAll(grp);

            LinkedHashSet<DeviceGroup> add = new LinkedHashSet<>();
            add.addAll(grp);
            add.removeAll(existingGroupDevices);

            // Remove from group if necessary
            for( DeviceGroup d : remove )
            {
                if( d != null )
                {
                    checkCompatible(d);
                    PlayFiLogger.logDebug("sdk", "editGroup - removeDeviceFromGroup - group: " + groupNm + ", device: " + d.getGroupLabel() );

                    groupController.removeDeviceFromGroup(groupNm, d);

                    // If the device we are trying to remove was the leader and this was the only leader, mark new leader needed
                    if( playFiGroup.isGroupLeader(d) && playFiGroup.getGroupLeaderCount() <= 1 )
                    {
                        bFindNewLeader = true;
                    }
                }
            }

            // Find a new leader device
            if( bFindNewLeader || playFiGroup.getGroupLeaderCount() == 0 )
            {
                // The replacement leader is picked from the whole requested list, so it may be a
                // device that is already a member.
                newLeaderDevice = getBestDevice(grp);
            }
            PlayFiLogger.logDebug("sdk", "editGroup - newLeaderDevice - " + newLeaderDevice + ", name: " + (newLeaderDevice != null ? newLeaderDevice.getGroupLabel() : null) + ", bFindNewLeader: " + bFindNewLeader );

            // If the group has no leaders but should, turn on any best device (0 = leader, 2 = follower)
            int leaderCount = playFiGroup.getGroupLeaderCount();
            if( newLeaderDevice != null )
            {
                PlayFiLogger.logDebug("sdk", "editGroup - addDeviceToGroup(leader) - group: " + groupNm + ", device: " + newLeaderDevice.getGroupLabel() );
                // Re-adds the chosen device with role 0, passing true as the last argument, unlike
                // the plain follower adds below.
                groupController.addDeviceToGroup(groupNm, newLeaderDevice, 0, true);
            }
            else
            {
                // If we have too many leaders, keep only the best one (except any just removed)
                if( leaderCount > 1 )
                {
                    PlayFiLogger.logWarning("sdk", "editGroup - about to remove excess leaders - group: " + groupNm + ", numberOfGroupLeaders: " + leaderCount);
                    List<DeviceGroup> leaders = playFiGroup.getGroupLeaders();
                    // Iterates under the leaders list's own lock, so other code that locks the
                    // same list cannot change it during the demotions.
                    synchronized( leaders )
                    {
                        DeviceGroup bestLeader = getBestDevice(leaders);
                        if( bestLeader != null )
                        {
                            PlayFiLogger.logInfo("sdk", "editGroup - best leader was: " + bestLeader.getGroupLabel() );
                            for( DeviceGroup d2 : leaders )
                            {
                                if( bestLeader.equals(d2) == false )
                                {
                                    if( remove.contains(d2) == false )
                                    {
                                        PlayFiLogger.logInfo("sdk", "editGroup - removing as a leader: " + d2.getGroupLabel() );
                                        groupController.addDeviceToGroup(groupNm, d2, 2, true);
                                    }
                                }
                            }
                        }
                        else
                        {
                            PlayFiLogger.logError("sdk", "editGroup - best leader returned NULL???");
                        }
                    }
                }
            }

            // Now, add all devices to this group
            for( DeviceGroup d : add )
            {
                if( d != null )
                {
                    checkCompatible(d);

                    // A reference comparison. The new leader was already added with role 0, so it
                    // is not added again as a follower.
                    if( d != newLeaderDevice )
                    {
                        PlayFiLogger.logDebug("sdk", "editGroup - addDeviceToGroup - group: " + groupNm + ", device: " + d.getGroupLabel() );
                        groupController.addDeviceToGroup(groupNm, d, 2, false);
                    }
                }
            }
        }
    }

    public DeviceGroup chooseBestDevice(List<DeviceGroup> devices) {
        return getBestDevice(devices);
    }

    boolean hasGroup(String groupNm) {
        return groupController.hasGroup(groupNm);
    }

    @Deprecated
    boolean addDeviceToGroup2(String groupNm, DeviceGroup d, boolean checkFirst) throws DeviceGroup.GroupException
    {
        if (checkFirst)
            checkCompatible(d);

        // Always adds with role 2, the follower role. The compatibility check runs only when
        // checkFirst is true.
        return groupController.addDeviceToGroup(groupNm, d, 2, false);
    }

    void applyGroupLists(ArrayList<ArrayList<String>> containers, List<DeviceGroup> groups)
    {
        groupController.updateGroups(containers, groups);
    }

    void setAuxInput(String deviceId, boolean mute) {
        // Only devices linked to the primary in the default zone are tracked. zoneDeviceFlags.get
        // throws if zoneNum is outside the list.
        int zoneNum = getZoneNumber(defaultZone);
        boolean bPrimary = isDeviceLinkedToPrimary(deviceId, zoneNum);
        if( bPrimary )
        {
            ControllerEvent event = null;
            boolean isDifferent = false;
            synchronized (zoneDeviceFlags) {
                Map<String, Boolean> aux = zoneDeviceFlags.get(zoneNum);
                Boolean prev = aux.get(deviceId);

                // Fires only on a change. Example: no entry and mute=true stores true and raises
                // AUXIN_PLUGGED_IN. Repeating true does nothing, and then false raises
                // AUXIN_REMOVED. No entry and false stores nothing and raises no event.
                if (prev == null && mute || prev != null && prev.booleanValue() != mute) {
                    event = mute ? ControllerEvent.AUXIN_PLUGGED_IN : ControllerEvent.AUXIN_REMOVED;
                    aux.put(deviceId, mute);
                    isDifferent = true;
                }
            }

            if (isDifferent) {
                // Called after the zoneDeviceFlags lock is released, so event handling never runs
                // while that lock is held.
                this.notifyZoneEvent(event, null, zoneNum);
            }
        }
    }

    void addListener(PlayFiSessionListener listener) {
        synchronized (sessionListeners) {
            // Duplicates are checked with equals, so an equal listener is registered once.
            if (sessionListeners.contains(listener) == false) {
                sessionListeners.add(listener);
            }
        }
    }

    /**
     * Re-registering the same callback object for a udn moves it to the end with the new channel
     * and volumes. Example: [cb1,cb2] then adding cb1 gives [cb2,cb1'].
     */
    void addCallback(String udn, ResultCallback cb, int outputChannel, Map<String, Integer> previousVolumes) {
        synchronized(pendingCallbacks) {
            List<CallbackEntry> existing = pendingCallbacks.get(udn);
            if (existing != null) {
                Iterator<CallbackEntry> it = existing.iterator();
                for (; it.hasNext(); ) {
                    if (it.next().device == cb) {
                        it.remove();
                        break;
                    }
                }
            } else {
                existing = new ArrayList<>();
                pendingCallbacks.put(udn, existing);
            }
            existing.add(new CallbackEntry(cb, outputChannel, previousVolumes));
        }
    }

    /**
     * Returns true only when an entry with this exact callback reference was found. The udn key is
     * dropped once its list is empty, so pendingCallbacks.get returns null for it afterwards.
     */
    boolean removeCallback(String deviceId, ResultCallback cb) {

        boolean removed = false;
        synchronized(pendingCallbacks) {
            List<CallbackEntry> existing = pendingCallbacks.get(deviceId);
            if (existing != null) {
                Iterator<CallbackEntry> it = existing.iterator();
                for (; it.hasNext(); ) {
                    if (it.next().device == cb) {
                        it.remove();
                        removed = true;
                        break;
                    }
                }
                if (existing.size() == 0) {
                    pendingCallbacks.remove(deviceId);
                }
            }
        }
        return removed;
    }

    /**
     * Posts one task per listener. Every task receives the same sessions list object, and none run
     * until handler processes them.
     */
    void notifyListeners(List<PlayFiSession> sessions, String event) {
        synchronized (sessionListeners) {
            for (PlayFiSessionListener l : sessionListeners) {
                handler.post(new ListCallbackTask((PlayFiSingleton) this, l, sessions, event));
            }
        }
    }

    void postCallback(String udn, ResultCallback cb, String event) {
        // Posting means cb runs later on handler's thread, not before this returns.
        handler.post(new SessionEventRunnable((PlayFiSingleton) this, cb, udn, event));
    }

    SessionType getSessionType(boolean spotify, boolean redistribution, boolean directStream, boolean tvMultiroom,
                                       boolean alexaAvs, boolean alexa3pda, boolean windowsVideo,
                                       boolean qplayDmr, boolean dmr,
                                       boolean airplay2, boolean googleCast) {
        // The first flag that is true in this chain wins, and the chain's order differs from the
        // parameter order. Example: tvMultiroom and windowsVideo both true gives WINDOWS_VIDEO.
        // When no flag is true, the result stays REMOTE_VOLUME.
        SessionType type = SessionType.PLAYFI_REMOTE_VOLUME_SESSION;
        if (spotify) {
            type = SessionType.PLAYFI_SPOTIFY_SESSION;
        }else if(redistribution){
            type = SessionType.PLAYFI_REDISTRIBUTION_SESSION;
        } else if (directStream) {
            type = SessionType.PLAYFI_DIRECT_STREAM_SESSION;
        } else if (windowsVideo) {
            type = SessionType.PLAYFI_WINDOWS_VIDEO_SESSION;
        } else if (tvMultiroom) {
            type = SessionType.PLAYFI_TV_MULTIROOM_SESSION;
        } else if (alexaAvs) {
            type = SessionType.PLAYFI_ALEXA_AVS_SESSION;
        } else if (alexa3pda) {
            type = SessionType.PLAYFI_ALEXA_3PDA_SESSION;
        } else if (qplayDmr) {
            type = SessionType.PLAYFI_QPLAY_DMR_SESSION;
        } else if (dmr) {
            type = SessionType.PLAYFI_DMR_SESSION;
        } else if (airplay2) {
            type = SessionType.PLAYFI_AIRPLAY2_SESSION;
        } else if (googleCast) {
            type = SessionType.PLAYFI_GOOGLE_CAST_SESSION;
        }
        return type;
    }

    /**
     * Adds at most one name per group, the first device whose paired address equals pairedAddress,
     * ignoring case, and whose last route is a redistribution index. The literal string "null"
     * counts as unpaired.
     */
    List<String> findMatchingNames(List<DeviceGroup> groups, NetworkInformation ni, String pairedAddress) {
        List<String> names = new ArrayList<>();

        // Loop through all the playfi group info
        for( DeviceGroup playFiGroupInfo : groups ) {
            for (String udn : playFiGroupInfo.getDeviceNames()) {
                // Get the udn and get DeviceInfo
                DeviceInfo device = ni.getDeviceById(udn);

                // Get paired address
                if( device != null )
                {
                    String pa = device.getPairedAddress();
                    int lastRoute = device.getLastRoute();
                    // Check paired status, paired address match and redistribution route
                    if( pa.equalsIgnoreCase("null") == false && pa.equalsIgnoreCase(pairedAddress) && isRedistributionIndex(lastRoute) )
                    {
                        // Find the corresponding name match
                        names.add(device.getDeviceName());
                        // Leaves only the inner loop, so the search goes on with the next group.
                        break;
                    }
                }
            }
        }

        // Appends the linked device ids from the cached network info, skipping any string already
        // present in names.
        NetworkInformation bni = getCachedNetworkInfo();
        if( bni != null )
        {
            // Add other linked devices
            for (int i = 0; i < 7; ++i) {
                String id = bni.getLinkedDeviceId(i);
                if (id != null && names.contains(id) == false) {
                    names.add(id);
                }
            }
        }
        return names;
    }
}
