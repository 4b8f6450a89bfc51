package com.solrovia.playfi.sdk.controller;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class holds information about an audio session.
 */
public class PlayFiSession implements Serializable {
    private static final DeviceNameComparator nameComparator = new DeviceNameComparator();

    //<editor-fold desc="Public constants and enumerations">
    /**
     * This enum defines the current playback state of the session.
     */
    public enum PlaybackState {
        /**
         * Playback is occurring.
         */
        PLAYING,
        /**
         * Playback is paused.
         */
        PAUSED,
        /**
         * Playback is stopped.
         */
        NOT_PLAYING,
        /**
         * We do not know what the playback is.
         */
        UNKNOWN;

        /**
         * Maps the wire values "0", "1" and "2"; any other string gives UNKNOWN, and a null value
         * throws NullPointerException from the String switch.
         */
        static PlaybackState fromValue(String value) {
            PlaybackState state = UNKNOWN;
            switch (value) {
                case "0":
                    state = NOT_PLAYING;
                    break;
                case "1":
                    state = PLAYING;
                    break;
                case "2":
                    state = PAUSED;
                    break;
            }
            return state;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Private variables">
    // The devices in the session.
    private final TreeMap<String, DeviceGroup> devices = new TreeMap<>();
    // The IDs of the devices in the order they were added.
    private final List<String> orderedDeviceIds = new ArrayList<>();
    // Our current session playback state.
    private PlaybackState playbackState = PlaybackState.UNKNOWN;
    // Our current repeat mode.
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    // Our current shuffle mode.
    private boolean shuffleEnabled = false;
    // If there are multiple devices in the session.
    private boolean grouped = false;
    // If the session is in standby.
    private boolean standby = false;
    // If the current media is seekable.
    private boolean seekable = false;
    // If this is a local session.
    private boolean local = false;
    // The current global volume.
    private int globalVolume;
    // The cached volume (in case networkVolumes is null).
    private int cachedVolume;

    // The unique ID of the session.
    private String udn;
    // The content's name.
    private String title = "";
    // The name of the session.  This is either a single device name, a list of the names of each device in the
    // session, or the name given by updateState.
    private String name = "";
    private String playerId; // Our current player ID.
    private String contentId; // Our current content ID.
    private String trackId; // Our current track ID.
    private SessionType sessionType; // Our current session type.
    private String mediaServerId; // Our current media server id.
    private String sessionName; // The session name reported by the session entry.
    private List<ZoneEntry> tracks; // The tracks used for a local session.
    private String deviceId; // Our current device id.
    private String ipAddress; // Our current device ip address.
    private String zoneId; // Our current zone id.
    private String groupId; // Our current group id.
    private String sessionId; // Our current session id.
    private int port; // The port.
    private boolean active;

    // What a remote controller plays; the speakers' reports carry no album, artist or art yet.
    private String artistName = "";
    private String albumName = "";
    private String albumArtUrl = "";

    private DeviceGroup master; // Our master device.
    private boolean ready;

    /**
     * Transient, so it is left out of the serialized form of the session.
     */
    private transient PlayFiSingleton networkVolumes = PlayFiSingleton.getInstance();
    // Number parsed from the master device's channel name.
    private int version;
    // </editor-fold>

    //<editor-fold desc="Sorting and parsing helpers">
    // Returns the devices of the session sorted by their labels.
    @Deprecated
    public List<DeviceGroup> getSortedDevices() {
        // Copies the values into a new list, so sorting never reorders the map or leaks it to
        // callers.
        ArrayList<DeviceGroup> devices = new ArrayList<>(this.devices.values());
        Collections.sort(devices, nameComparator);
        return devices;
    }

    @Deprecated
    private static RepeatMode parseRepeatMode(String sshMode) {
        // Unknown values, including an explicit "3", all fall back to REPEAT_OFF rather than
        // failing.
        switch (sshMode) {
            case "10":
                return RepeatMode.REPEAT_ONE;
            case "11":
                return RepeatMode.REPEAT_ALL;
            case "3":
                return RepeatMode.REPEAT_OFF;
            default:
                return RepeatMode.REPEAT_OFF;
        }
    }

    @Deprecated
    private static boolean parseShuffle(String value) {
        // Only "1" enables shuffle; every other value, including garbage, reads as off.
        switch (value) {
            case "0":
                return false;
            case "1":
                return true;
            default:
                return false;
        }
    }
    // </editor-fold>

    //<editor-fold desc="Private nested classes">
    private static class DeviceNameComparator implements Comparator<DeviceGroup> {
        @Override
        public int compare(DeviceGroup lhs, DeviceGroup rhs) {
            String lhsName = lhs.getGroupLabel();
            String rhsName = rhs.getGroupLabel();
            // Case-insensitive, so "den" and "Den" sort as equal and keep their relative order.
            return lhsName.compareToIgnoreCase(rhsName);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Package-private constructors">
    /* package */ @Deprecated
    PlayFiSession(String udn) {
        this.udn = udn;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        networkVolumes = PlayFiSingleton.getInstance();
    }
    //</editor-fold>

    //<editor-fold desc="Public getters">
    /**
     * Gets a unique identifier for this session.
     */
    public String getUdn() {
        return udn;
    }

    /**
     * Gets the current title.
     */
    @Deprecated
    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    /**
     * Gets the current session name.
     */
    @Deprecated
    public String getName() {
        return name;
    }

    /**
     * The device ID of the device on the network.  This may be null or empty.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The session ID used to identify the session on the network.  This may be null or empty.
     */
    @Deprecated
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The session name of the current session.  This may be null or empty.
     */
    public String getSessionName() {
        return sessionName;
    }

    /**
     * The zone ID used in the device's entry.  This may be null or empty.
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * The group ID used in the device's entry.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * The media server ID used in the device's entry.
     */
    public String getMediaServerId() {
        return mediaServerId;
    }

    /**
     * This is the master device of the session.  This may be null.
     */
    public DeviceGroup getMaster() {
        return master;
    }

    /**
     * This is the IP Address of the session.  This may be null.
     */
    @Deprecated
    public String getIpAddress() {
        return ipAddress;
    }

    @Deprecated
    public int getPort() {
        return port;
    }

    /**
     * Gets the current playback state.
     */
    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Gets if the session is currently seekable.
     */
    public boolean getSeekable() {
        // External source sessions always report false, whatever was set through setSeekable.
        return sessionType != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && seekable;
    }

    /**
     * Gets the SessionType of the session.
     */
    public SessionType getSessionType() {
        return sessionType;
    }

    /**
     * Hash based on the session type, the devices and the UDN.
     */
    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal sessions hash alike; sessionType
        // and udn must be non-null here.
        int hash = sessionType.hashCode();
        hash = 31 * hash + devices.hashCode();
        hash = 31 * hash + udn.hashCode();
        return hash;
    }

    /**
     * Compares the session's fields, its devices and its ordered device IDs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PlayFiSession.class != obj.getClass()) {
            return false;
        }
        final PlayFiSession other = (PlayFiSession)obj;
        if (!TextUtils.equals(udn, other.udn)) {
            return false;
        }
        if (!TextUtils.equals(name, other.name)) {
            return false;
        }

        // Now compare each member.
        if (!TextUtils.equals(playerId, other.playerId)
                || !TextUtils.equals(contentId, other.contentId)
                || !TextUtils.equals(trackId, other.trackId)) {
            return false;
        }

        if (playbackState != other.playbackState) {
            return false;
        }
        if (repeatMode != other.repeatMode) {
            return false;
        }
        if (shuffleEnabled != other.shuffleEnabled) {
            return false;
        }
        if (grouped != other.grouped) {
            return false;
        }
        if (standby != other.standby) {
            return false;
        }
        if (seekable != other.seekable) {
            return false;
        }

        if (!TextUtils.equals(groupId, other.groupId)) {
            return false;
        }
        if (!TextUtils.equals(zoneId, other.zoneId)) {
            return false;
        }
        if (!TextUtils.equals(mediaServerId, other.mediaServerId)) {
            return false;
        }
        if (!TextUtils.equals(deviceId, other.deviceId)) {
            return false;
        }
        if (!TextUtils.equals(ipAddress, other.ipAddress)) {
            return false;
        }
        if (!TextUtils.equals(sessionName, other.sessionName)) {
            return false;
        }
        if (!TextUtils.equals(title, other.title)) {
            return false;
        }

        if (!TextUtils.equals(sessionId, other.sessionId)) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        if (sessionType != other.sessionType) {
            return false;
        }
        if (ready != other.ready) {
            return false;
        }
        if (local != other.local) {
            return false;
        }
        // Every device must be present and equal in both sessions.
        if (devices.size() != other.devices.size()) {
            return false;
        }
        // Sizes already match, so finding every other key in this map with an equal value proves
        // the maps are equal.
        for (Map.Entry<String, DeviceGroup> entry : other.devices.entrySet()) {
            String key = entry.getKey();
            DeviceGroup device = entry.getValue();
            DeviceGroup myDevice = devices.get(key);
            if (myDevice == null || !myDevice.equals(device)) {
                return false;
            }
        }
        // Only size and membership are compared, so the same IDs in a different order still count
        // as equal.
        return orderedDeviceIds.size() == other.orderedDeviceIds.size() && other.orderedDeviceIds.containsAll(orderedDeviceIds);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Labels come out in group-ID key order, each followed by ", ", before the type and
        // session name.
        for (DeviceGroup device : devices.values()) {
            builder.append(device.getGroupLabel());
            builder.append(", ");
        }
        return builder.append(sessionType).append(", ").append(sessionName).toString();
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    @Deprecated
    boolean hasMaster() {
        return master != null;
    }

    /**
     * Indicates if the session is active.
     */
    @Deprecated
    public boolean getActive() {
        return active;
    }

    /**
     * Indicates whether or not the session is controllable.
     */
    @Deprecated
    public boolean isControllable() {
        // False for the four listed non-controllable types, and also when none of the five
        // identifiers has been set.
        return (sessionType != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && sessionType != SessionType.PLAYFI_REDISTRIBUTION_SESSION && sessionType != SessionType.PLAYFI_TV_MULTIROOM_SESSION && sessionType != SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) && (zoneId != null || groupId != null || mediaServerId != null || deviceId != null || sessionName != null);
    }

    /**
     * Indicates if this session is grouped.
     */
    @Deprecated
    public boolean getGrouped() {
        // External source sessions are never reported as grouped, whatever was set through
        // setGrouped.
        return sessionType != SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && grouped;
    }

    /**
     * Indicates if this session is in standby.
     */
    @Deprecated
    public boolean getStandby() {
        return standby;
    }

    /**
     * Returns if this is a local session or not.
     */
    public boolean getLocal() {
        return local;
    }

    /**
     * Getter for tracks
     */
    public List<ZoneEntry> getTracks() {
        return tracks;
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">
    public boolean hasTracks() { return tracks != null; }
    //</editor-fold>

    //<editor-fold desc="Package-private methods">
    @Deprecated
    void setUdn(String udn) {
        this.udn = udn;
    }

    @Deprecated
    void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Sets if the session is in standby or not.
     */
    @Deprecated
    void setStandby(boolean standby) {
        this.standby = standby;
    }

    @Deprecated
    void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    /**
     * Sets the session type and updates the display name.
     */
    @Deprecated
    void setSessionType(SessionType type) {
        this.sessionType = type;
        // The display name depends on the type, so it is rebuilt here; sessionType must not be
        // null when a master is set.
        updateDisplayName();
    }

    /**
     * Set the master, visibility, and version of this session.
     * @param device The device to set as the master.
     * @param master Flag indicating if this device is the master of the session.
     * @param visible True if the device should be added to the session's devices; false otherwise.
     * @param addToSortedList Add to sortedList
     */
    @Deprecated
    void updateDevice(DeviceGroup device, boolean master, boolean visible, boolean addToSortedList) {
        if (master) {
            this.master = device;
            // Only the master's visibility is stored; it also changes how updateDisplayName counts
            // devices.
            active = visible; // Only master's visibility value is used.
            // update version
            String masterUdn = device.getChannelByName(device.getFirstNamedDeviceName());
            // This version decides in usesModernVolume whether volumes go through the master or to
            // each device.
            version = networkVolumes.convertStringToInt(networkVolumes.extractDigits(masterUdn));
        }
        if (visible) {
            // Keyed by group ID, so a second put with the same ID replaces the earlier device.
            devices.put(device.getGroupId(), device);

            // Add this device to the end of the ordered list.
            if (addToSortedList) {
                // Not deduplicated: adding the same group twice with this flag leaves the ID twice
                // in the ordered list.
                orderedDeviceIds.add(device.getGroupId());
            }

            // The display name depends on the devices in the session.
            updateDisplayName();
        }
    }

    /**
     * Sets the device group information of this session.
     *
     * @param groupId The group ID.
     * @param zoneId The zone ID.
     * @param msId The media server ID.
     * @param deviceId The device ID.
     * @param ipAddress The IP address of this session.
     * @param entrySessionName The session name.
     * @param tracks List of tracks of this session.
     */
    /* package */ @Deprecated
    void setDetails(String groupId, String zoneId, String msId, String deviceId, String ipAddress, String entrySessionName, List<ZoneEntry> tracks) {
        this.groupId = groupId;
        this.zoneId = zoneId;
        this.mediaServerId = msId;
        this.deviceId = deviceId;
        this.ipAddress = ipAddress;
        this.sessionName = entrySessionName;
        this.tracks = tracks;
    }

    @Deprecated
    void setReady(boolean ready) {
        this.ready = ready;
    }

    @Deprecated
    void updateState(String sessionName, String entries, int port, String playerState, String mode, String sessionId, boolean local) {
        // The name may be rebuilt from the device labels when the session type or devices change.
        this.name = sessionName;
        this.sessionId = sessionId;
        this.port = port;
        this.local = local;

        this.playbackState = PlaybackState.fromValue(playerState);

        // mode: shuffle$repeat
        StringTokenizer tokenizer = new StringTokenizer(mode, "$");
        int index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (index) {
                case 0:
                    this.shuffleEnabled = parseShuffle(token);
                    break;
                case 1:
                    this.repeatMode = parseRepeatMode(token);
                    break;
            }
            index++;
        }

        // Entries are space-delimited: player ID, content ID, track ID
        tokenizer = new StringTokenizer(entries, " ");
        index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (index) {
                case 0:
                    playerId = token;
                    break;
                case 1:
                    contentId = token;
                    break;
                case 2:
                    trackId = token;
                    break;
            }
            index++;
        }
    }

    /**
     * Updates the global volume level of this session.
     * @param volume The value to set the volume level.
     */
    @Deprecated
    void setGlobalVolume(int volume) {
        NetworkInformation myNetworkInformation = networkVolumes.getNetworkInfo();
        if (myNetworkInformation == null) {
            PlayFiLogger.logError("PlayFiSession", "setGlobalVolumeLevel() failed since there is no network information!");
        } else {
            List<DeviceInfo> deviceInfos = collectVolumeTargets(myNetworkInformation);
            // The new level is applied to the network model first; applyVolumes then sends what
            // that model now holds.
            myNetworkInformation.applyGroupVolumeLocked(volume, deviceInfos, -1);
            applyVolumes(deviceInfos, myNetworkInformation);
        }
        // A volume of 255 is kept only as cachedVolume, so resetVolumeToPrevious restores the last
        // other value.
        if (volume != 255) {
            globalVolume = volume;
        }
        cachedVolume = volume;
    }

    /**
     * Updates the volume level of a device in this session.
     * @param udn The key of the device whose volume we are updating.
     * @param level The volume level to set.
     * @param index The index of the device in the session.
     */
    @Deprecated
    void setDeviceVolume(String udn, int level, int index) {
        // The key is the group ID used in devices; an unknown key does nothing at all, not even
        // caching the level.
        DeviceGroup device = devices.get(udn);
        if (device != null) {
            NetworkInformation myNetworkInformation = networkVolumes.getNetworkInfo();
            if (myNetworkInformation == null) {
                PlayFiLogger.logError("PlayFiSession", "setVolumeOfDevice() failed since there is no network information!");
                cachedVolume = level;
            } else {
                List<String> deviceNames = device.getDeviceNames();
                for(String name : deviceNames) {
                    myNetworkInformation.setVolumeAndLevel(name, level, index);
                    networkVolumes.connectDevice(name, level);
                }
                // Re-read from the network model so the cache matches the aggregate rather than
                // this one device's level.
                cachedVolume = getVolume();
            }
        }
    }

    @Deprecated
    int getDeviceVolume(String udn) {
        DeviceGroup device = devices.get(udn);
        if (device == null) {
            // An unknown group reads as 0 instead of failing.
            return 0;
        } else {
            return networkVolumes.getAverageVolume(device);
        }
    }

    /**
     * Sets the current volume to its previous level.
     */
    /* package */ @Deprecated
    void resetVolumeToPrevious() {
        NetworkInformation myNetworkInformation = networkVolumes.getNetworkInfo();
        if (myNetworkInformation == null) {
            PlayFiLogger.logError("PlayFiSession", "setAverageVolumeLevelToItsPreviousLevel() failed since there is no network information!");
            cachedVolume = globalVolume;
        } else {
            // Restores the cache from globalVolume on both paths, so getVolume is consistent even
            // without network information.
            cachedVolume = globalVolume;
            List<DeviceInfo> deviceInfos = collectVolumeTargets(myNetworkInformation);
            myNetworkInformation.resetVolumesLocked(deviceInfos, -1);
            applyVolumes(deviceInfos, myNetworkInformation);
        }
    }

    /**
     * Gets the current global volume level of this session, rounded to the nearest int.
     */
    @Deprecated
    int getVolume() {
        NetworkInformation myNetworkInformation = networkVolumes.getNetworkInfo();
        if (myNetworkInformation == null) {
            // Without network information this is the last value cached by the setters.
            return cachedVolume;
        } else {
            List<DeviceInfo> deviceInfos = collectVolumeTargets(myNetworkInformation);

            return Math.round(myNetworkInformation.getVolumeLocked(deviceInfos, -1));
        }
    }

    /**
     * Gets the aggregate global volume level of this session, rounded to the nearest int.
     */
    /* package */ @Deprecated
    int readGlobalVolume() {
        NetworkInformation myNetworkInformation = networkVolumes.getNetworkInfo();
        if (myNetworkInformation == null) {
            // Falls back to the stored globalVolume, which never holds 255.
            return globalVolume;
        }
        List<DeviceInfo> deviceInfos = collectVolumeTargets(myNetworkInformation);
        return Math.round(myNetworkInformation.getAggregateVolumeLocked(deviceInfos, -1));
    }

    @Deprecated
    private List<DeviceInfo> collectVolumeTargets(NetworkInformation myNetworkInformation){
        // Expands each group into its member devices; names the network model does not know are
        // skipped.
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        for(DeviceGroup group : devices.values()) {
            List<String> deviceList = group.getDeviceNames();
            for(String deviceId : deviceList) {
                DeviceInfo device = myNetworkInformation.getDeviceById(deviceId);
                if (device != null) {
                    deviceInfos.add(device);
                }
            }
        }
        return deviceInfos;
    }

    @Deprecated
    private void applyVolumes(List<DeviceInfo> deviceInfos, NetworkInformation myNetworkInformation) {
        ArrayList<String> deviceNames = new ArrayList<>();
        ArrayList<String> levelStrings = new ArrayList<>();
        ArrayList<String> indexStrings = new ArrayList<>();

        // Fills the three lists in step, so entry i of each belongs to the same device.
        myNetworkInformation.fillDeviceInfoFrom(deviceNames, levelStrings, indexStrings, deviceInfos, -1);

        if (usesModernVolume()) { // send all levels through the master device
                // Needs a non-null master; all levels go in one call through its first named
                // device.
                networkVolumes.sendVolumeLevels(master.getFirstNamedDeviceName(), deviceNames, levelStrings, indexStrings);
        } else { // set the level of each device
            int counter = 0;
            for (String udn : deviceNames) {
                // Each level string must parse as an int, or NumberFormatException stops the loop
                // part-way.
                int globalVolume = Integer.parseInt(levelStrings.get(counter));
                networkVolumes.connectDevice(udn, globalVolume);
                counter++;
            }
        }
    }

    @Deprecated
    private boolean usesModernVolume() {
        // Windows video sessions always set volumes per device, whatever the version.
        if (sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
            return false;
        }
        return version > 330098;
    }

    /**
     * Updates the session name if there are multiple devices in the session.
     */
    @Deprecated
    private void updateDisplayName() {
        // Only sessions with a master and volume support get a name built from their devices.
        if (master != null && sessionType.getVolumeSupported()) {
            int deviceCount;
            name = master.getGroupLabel();

            // For these three types an inactive master is not counted among the devices; otherwise
            // one device is taken to be the master.
            if ((sessionType == SessionType.PLAYFI_REDISTRIBUTION_SESSION || sessionType == SessionType.PLAYFI_TV_MULTIROOM_SESSION || sessionType == SessionType.PLAYFI_WINDOWS_VIDEO_SESSION) && !active) {
                deviceCount = devices.size();
            } else {
                deviceCount = devices.size() - 1;
            }

            // For example, two devices in a normal session give a count of 1, so the name becomes
            // the joined labels.
            if (deviceCount > 0) {
                // Build the name from the labels of all devices.
                StringBuilder sessionNameBuilder = new StringBuilder();
                // Joined in group-ID key order, e.g. "Den, Kitchen", not in the order the devices
                // were added.
                for (DeviceGroup device : devices.values()) {
                    if (device != null) {
                        String channelName = device.getGroupLabel();
                        if (sessionNameBuilder.length() != 0) {
                            sessionNameBuilder.append(", ");
                            sessionNameBuilder.append(channelName);
                        } else {
                            sessionNameBuilder.append(channelName);
                        }
                    }
                }
                if (sessionNameBuilder.length() > 0) {
                    name = sessionNameBuilder.toString();
                } else {
                    // Reached only when no device added a label, e.g. "Den +2".
                    name = name + " +" + deviceCount;
                }
            }
        }
    }
    //</editor-fold>
}
