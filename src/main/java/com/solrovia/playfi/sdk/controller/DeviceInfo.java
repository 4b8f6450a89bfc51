/*
 * Holds the state one PlayFi device reports and turns its raw strings into typed values. The
 * constructor parses volume, network info, mode, stereo channel and the numeric capability bitmask
 * once. It replaces out-of-range volumes with the 255 sentinel and takes a snapshot of two
 * capability flags from PlayFiSingleton. checkFlag then answers the many single-bit queries, and
 * getPlaybackState and getPairingStatus combine these fields in a fixed priority order to classify
 * the device. setVolume and setVolumes are synchronized and keep volumeInvalid in step with the
 * volume, while the copy constructor rebuilds a device by feeding its getters back through the
 * main constructor.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * State of one PlayFi device as reported by the device: identity, volume, source, network
 * information and capability flags.
 */
class DeviceInfo implements Serializable {
    private static final String LOG_TAG = "ContentValues";

    private final String networkChannel;
    private final String deviceName;
    private final String deviceModel;
    private final String hostAddress;
    private final String serialNumber;
    private final String macAddress;
    private final String stereoChannel;
    private ChannelMode channelMode;
    /**
     * The constructor stores 255 here when the reported level is out of range; volumeInvalid
     * records whether the current value lies in 0 up to but not including 101.
     */
    private float volume;
    private boolean volumeInvalid;
    private boolean muted;
    private float defaultVolume;
    private float secondaryVolume;
    private int inputIndex;
    private boolean auxToSpeaker;
    private DeviceType2 deviceRole;
    private final String networkInfo;
    private NetworkType networkType;
    private String externalSource;
    private String presetName;
    private final String capabilityBitsText;
    private final String multiroomFlag;
    private final String eq;
    private String deviceKey;
    private final boolean rearChannelCapable;
    private String channelList;
    private String deviceId;
    private String pairedAddress;
    /**
     * Parsed once from capabilityBitsText; every checkFlag and hasFeature call reads bits of this
     * value.
     */
    private final long capabilityBits;
    private final String trackName;
    private final String artistName;
    private final String sessionId;
    private final String stationName;
    private final String serviceName;
    private final String lastUpdateTime;
    /**
     * Starts with the constructor's linkedDevice value, which may be the text "null" used as a
     * placeholder.
     */
    private final List<String> linkedDevices = new ArrayList<String>();
    private String ipAddress;
    private String model;
    private String networkName;
    private boolean connected;
    private String connectedHost;
    private String modeString;
    private int lastRoute;
    private String zoneName;
    private String protocolVersion;
    private String clientPlatform;
    private final String zoneId;
    private final String zoneType;
    private final String groupId;
    private final String streamUrl;
    private final boolean tvMultiroomCapable;
    private String baseMode;
    /**
     * Holds everything from the first "$" of the mode, "$" included, or "" when the mode has none.
     */
    private String modeSuffix;
    private List<ZoneEntry> zoneMembers;

    /**
     * Builds the device from raw report strings; volume and capabilityBitsText go through
     * Float.parseFloat and Long.parseLong, so they must be numeric text, and methods are called on
     * mode, stereo and modeString, so they must not be null.
     */
    DeviceInfo(String deviceId, String deviceName, String deviceModel, String pairedAddress, String hostAddress, String
            serialNumber, String macAddress, String linkedDevice, String volume, String secondaryVolume, float
            defaultVolume, boolean muted, int inputIndex, String unusedValue, String ipAddress, String model, String
                       channelList, String networkName, String connected, String connectedHost, String modeString, int
                       lastRoute, String zoneName, String protocolVersion, String clientPlatform, String networkInfo,
               String externalSource, String presetName, String mode, String stereo, String capabilityBitsText, String
                       multiroomFlag, String eq, String artistName, String trackName, String sessionId, String
                       stationName, String serviceName, String lastUpdateTime, String zoneId, String zoneType, String
                       groupId, String streamUrl, List<ZoneEntry> zoneMembers) {

        this.deviceId = deviceId;
        this.deviceName = deviceName;
        // The key joins id and name with ";", so id "12" and name "Kitchen" give "12;Kitchen";
        // setDeviceId rebuilds it the same way.
        this.deviceKey = deviceId + ";" + deviceName;
        this.deviceModel = deviceModel;
        this.pairedAddress = pairedAddress;
        this.hostAddress = hostAddress;
        this.serialNumber = serialNumber;
        this.macAddress = macAddress;
        this.linkedDevices.add(linkedDevice);
        this.volume = Float.parseFloat(volume);
        // Only values from 0 up to but not including 101 are real levels; anything else, such as
        // "150", becomes the 255 sentinel and marks the volume invalid.
        if (this.volume < 101 && this.volume >= 0) {
            volumeInvalid = false;
        } else {
            this.volume = 255;
            volumeInvalid = true;
        }
        this.muted = muted;
        // The value -1 asks for a derived default: the parsed volume when it is valid, otherwise
        // the level PlayFiSingleton reports for index 0.
        if (defaultVolume == -1) {
            if (this.volume != 255) {
                this.defaultVolume = this.volume;
            } else {
                this.defaultVolume = PlayFiSingleton.getInstance().getVolumeLevel(0);
            }
        } else {
            this.defaultVolume = defaultVolume;
        }
        // A missing secondary volume falls back to the main volume, which can itself be 255; the
        // check below then swaps 255 for the default, so volume "150" with an empty secondary ends
        // with secondaryVolume equal to defaultVolume.
        if (secondaryVolume == null || secondaryVolume.isEmpty()) {
            this.secondaryVolume = this.volume;
        } else {
            this.secondaryVolume = Float.parseFloat(secondaryVolume);
        }
        if (this.secondaryVolume == 255) {
            this.secondaryVolume = this.defaultVolume;
        }
        this.inputIndex = inputIndex;
        this.ipAddress = ipAddress;
        this.model = model;
        this.channelList = channelList;
        this.networkName = networkName;
        // Only the text "connected", in any case, sets the flag; null or any other text leaves it
        // false.
        if (connected != null) {
            this.connected = connected.equalsIgnoreCase("connected");
        }
        this.connectedHost = connectedHost;
        this.modeString = modeString;
        this.lastRoute = lastRoute;
        this.zoneName = zoneName;
        this.protocolVersion = protocolVersion;
        this.clientPlatform = clientPlatform;
        this.networkInfo = networkInfo;
        // Network info is "<network type>$<channel>[$...]"
        StringTokenizer st = new StringTokenizer(networkInfo, "$");
        String networkType = null;
        String networkChannel = null;
        int iter = 0;
        // Only the first two tokens are kept. StringTokenizer skips empty tokens, so
        // "wireless-5g$$149$x" still gives type "wireless-5g" and channel "149".
        while (st.hasMoreTokens()) {
            switch (iter) {
                case 0:
                    networkType = st.nextToken();
                    break;
                case 1:
                    networkChannel = st.nextToken();
                    break;
                default:
                    st.nextToken();
                    break;
            }
            iter++;
        }

        // Type names match case-insensitively. Unknown names map to OTHER_NETWORK_TYPE but keep
        // the reported text through setName, and a missing type gets the empty name.
        if (networkType != null) {
            if (networkType.equalsIgnoreCase("wired")) {
                this.networkType = NetworkType.WIRED;
            } else if (networkType.equalsIgnoreCase("wireless-2.4g")) {
                this.networkType = NetworkType.WIRELESS_2_4_G;
            } else if (networkType.equalsIgnoreCase("wireless-5g")) {
                this.networkType = NetworkType.WIRELESS_5_G;
            } else {
                this.networkType = NetworkType.OTHER_NETWORK_TYPE;
            }
            this.networkType.setName(networkType);
        } else {
            this.networkType = NetworkType.OTHER_NETWORK_TYPE;
            this.networkType.setName("");
        }

        // A missing channel is stored as "" rather than null.
        if (networkChannel == null) {
            networkChannel = "";
        }
        this.networkChannel = networkChannel;
        this.externalSource = externalSource;
        this.presetName = presetName;
        this.capabilityBitsText = capabilityBitsText;
        this.multiroomFlag = multiroomFlag;
        this.eq = eq;
        this.zoneId = zoneId;
        this.zoneType = zoneType;
        this.groupId = groupId;
        this.streamUrl = streamUrl;
        this.capabilityBits = Long.parseLong(this.capabilityBitsText);
        this.trackName = trackName;
        this.artistName = artistName;
        this.sessionId = sessionId;
        this.stationName = stationName;
        this.serviceName = serviceName;
        this.lastUpdateTime = lastUpdateTime;
        this.zoneMembers = zoneMembers;
        // Splits at the first "$" and keeps the "$" in the suffix, so "stereo$3" gives base
        // "stereo" and suffix "$3"; base plus suffix rebuilds the original mode, which the copy
        // constructor relies on.
        int modeIndex = mode.indexOf("$");
        if (modeIndex != -1) {
            this.baseMode = mode.substring(0, modeIndex);
            this.modeSuffix = mode.substring(modeIndex, mode.length());
        } else {
            this.baseMode = mode;
            this.modeSuffix = "";
        }
        this.stereoChannel = stereo;
        // Matches "l" and "r" exactly and case-sensitively; any other value, including "L", is
        // treated as plain stereo.
        if (stereo.contentEquals("l")) {
            this.channelMode = ChannelMode.STEREO_LEFT;
        } else if(stereo.contentEquals("r")) {
            this.channelMode = ChannelMode.STEREO_RIGHT;
        } else {
            this.channelMode = ChannelMode.STEREO;
        }

        if (modeString.startsWith("receiver"))
            this.deviceRole = DeviceType2.RECEIVER;
        else
            this.deviceRole = DeviceType2.SPEAKER;

        // This call must come after deviceRole is set, because the aux check depends on both the
        // role and modeString.
        this.updateAuxState();
        // Both flags are read from PlayFiSingleton once, here, and later changes there are not
        // picked up. supportsRearChannel, supportsTvMultiroom and getPlaybackState use these
        // stored values.
        this.rearChannelCapable = PlayFiSingleton.getInstance().hasFlag2();
        this.tvMultiroomCapable = PlayFiSingleton.getInstance().hasFlag1();
    }

    private String getMultiroomFlag() {
        return multiroomFlag;
    }

    /**
     * Entries equal to the text "null", in any case, are placeholders and do not count; the copy
     * constructor seeds exactly such a placeholder.
     */
    private boolean hasLinkedDevices() {
        for (String specificLinkedDevice : linkedDevices) {
            if (!specificLinkedDevice.equalsIgnoreCase("null")) {
                return true;
            }
        }
        return false;
    }

    ChannelMode getChannelMode() {
        return channelMode;
    }

    boolean hasFeature24() {
        return checkFlag(24);
    }

    String getModeSuffix() {
        return modeSuffix;
    }

    boolean hasFeature38() {
        return checkFlag(38);
    }

    String getBaseMode() {
        return baseMode;
    }

    boolean hasFeature37() {
        return checkFlag(37);
    }

    String getStereoChannel() {
        return stereoChannel;
    }

    boolean hasFeature16() {
        return checkFlag(16);
    }

    String getDeviceId() {
        return deviceId;
    }

    boolean hasFeature26() {
        return checkFlag(26);
    }

    String getDeviceKey() {
        return deviceKey;
    }

    boolean hasFeature27() {
        return checkFlag(27);
    }

    String getNetworkInfo() {
        return networkInfo;
    }

    boolean hasFeature25() {
        return checkFlag(25);
    }

    NetworkType getNetworkType() {
        return networkType;
    }

    boolean lacksFeature20() {
        return checkFlag(20) == false;
    }

    String getPairedAddress() {
        return pairedAddress;
    }

    /**
     * True when multiroomFlag is "1"; getPlaybackState then reports IN_UPDATE ahead of every other
     * state.
     */
    boolean isUpdating() {
        return multiroomFlag.equalsIgnoreCase("1");
    }

    String getHostAddress3() {
        return hostAddress;
    }

    boolean hasFeature19() {
        return checkFlag(19);
    }

    String getProtocolVersion() {
        return protocolVersion;
    }

    boolean isWindowsPlayFi() {
        return clientPlatform.equals("windows_playfi");
    }

    String getMacAddress() {
        return macAddress;
    }

    boolean hasFeature22() {
        return checkFlag(22);
    }

    String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Recomputed from modeString and deviceRole. Receivers count as aux-to-speaker when the mode
     * ends with "in1offout1on", and all other roles when it ends with "in1onout1off".
     * getPairingStatus calls this again before using the result, while getPlaybackState reads the
     * stored value.
     */
    void updateAuxState() {
        auxToSpeaker = false;
        if (DeviceType2.RECEIVER == deviceRole) {
            if (modeString.endsWith("in1offout1on")) {
                auxToSpeaker = true;
            }
        } else //SPEAKER
        {
            if (modeString.endsWith("in1onout1off")) {
                auxToSpeaker = true;
            }
        }
    }

    float getDefaultVolume() {
        return defaultVolume;
    }

    String getClientPlatform() {
        return clientPlatform;
    }

    int getInputIndex() {
        return inputIndex;
    }

    String getZoneId() {
        return zoneId;
    }

    String getCapabilityBitsText() {
        return capabilityBitsText;
    }

    int getLastRoute() {
        return lastRoute;
    }

    /**
     * Works out the current source state of this device from its capability flags and source fields.
     *
     * @return the source state, with its active flag set from the auxiliary input state.
     */
    SourceType getPlaybackState() {
        // The checks run in priority order and the first match wins; a device with bit 2 set that
        // is also Bluetooth-connected reports LINE_IN_ACTIVE. IDLE remains only when nothing
        // matches.
        SourceType sourceType = SourceType.IDLE;

        if (isUpdating()) {
            sourceType = SourceType.IN_UPDATE;
		} else if(hasFeature2()) {
			sourceType = SourceType.LINE_IN_ACTIVE;
		} else if(hasFeature1()) {
			sourceType = SourceType.LINE_IN_PAIRED;
        } else if(isConnected()) {
            sourceType = SourceType.BLUETOOTH;
        } else if(rearChannelCapable && hasFeature9()) {
			sourceType = SourceType.REAR_CHANNEL_PAIRED;
		} else if(rearChannelCapable && hasFeature10()) {
            sourceType = SourceType.REAR_CHANNEL_ACTIVE;
            //Empty off and null
            sourceType.setLabel(externalSource != null &&
                    !externalSource.equalsIgnoreCase("off") ? externalSource : "");
		} else if(tvMultiroomCapable && hasFeature26()) {
            sourceType = SourceType.TV_MULTIROOM_ACTIVE;
            //Empty off and null
            sourceType.setLabel(externalSource != null &&
                    !externalSource.equalsIgnoreCase("off") ? externalSource : "");
        } else if (externalSource != null && !hasFeature10() && !hasFeature2()
                && !hasFeature26() && !externalSource.equalsIgnoreCase("off")) {
            if (externalSource.equalsIgnoreCase("Spotify")) {
                sourceType = SourceType.SPOTIFY;
            } else {
                sourceType = SourceType.EXTERNAL_SOURCE;
                sourceType.setLabel(externalSource);
            }
		} else if (pairedAddress != null && !pairedAddress.equalsIgnoreCase("null")) {
            sourceType = SourceType.PAIRED;
        } else if (hasLinkedDevices()) {
            sourceType = SourceType.LINKED;
        }

        // The active flag is applied to whichever state was chosen, IDLE included.
        sourceType.setActive(isAuxToSpeaker());

        return sourceType;
    }

    String getSessionId() {
        return sessionId;
    }

    List<ZoneEntry> getZoneMembers() {
        return zoneMembers;
    }

    String getStreamUrl() {
        return streamUrl;
    }

    boolean isMuted() {
        return muted;
    }

    /**
     * While the main volume is above 1 and at most 100 and the secondary is below 100, the main
     * volume is returned. Volume 40 with secondary 30 returns 40, whereas volume 255 returns the
     * secondary.
     */
    float getSecondaryVolume() {
        if(volume > 1 && volume <= 100 && secondaryVolume < 100) {
            return volume;
        }
        return secondaryVolume;
    }

    float getVolume() {
        return this.volume;
    }

    /**
     * Classifies how this device is paired or connected relative to the given Bluetooth address
     * and route. The first matching condition below decides, and AVAILABLE_TO_PAIR_OR_LINK is
     * returned when none applies.
     */
    PairingState getPairingStatus(String bluetoothAddress,String DeviceIdSelected,int mRouteId) {

        PairingState pairingState = PairingState.AVAILABLE_TO_PAIR_OR_LINK;
        boolean linked = hasLinkedDevices();
        boolean connectedBt = isConnected();
        String connectedName = "";
        boolean connectedOm = false;
        boolean connectedOt = false;

        // If the device is not connected, both flags stay false. If it is connected and the given
        // address is null, or the host is some other address, connectedOt is set. A
        // case-insensitive host match sets connectedOm, and a null connected host sets neither.
        if ((bluetoothAddress != null) || !connectedBt) {
            if (connectedBt) {
                connectedName = getConnectedHost();
                if ((connectedName == null) || connectedName.equalsIgnoreCase(bluetoothAddress)) {
                    connectedOm = (connectedName != null) && connectedName.equalsIgnoreCase(bluetoothAddress);
                } else
                    connectedOt = true;
            }
        } else
            connectedOt = true;

        updateAuxState();
        // The aux state takes precedence only for non-receivers; a receiver with aux routed falls
        // through to the Bluetooth and link checks.
        if (auxToSpeaker && (DeviceType2.RECEIVER != deviceRole)) {
            pairingState = PairingState.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
        } else if (connectedOt) {
            pairingState = PairingState.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
        } else if (connectedOm) {
            pairingState = PairingState.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
        } else if (linked) {
            pairingState = PairingState.LINKED_TO_OTHER_DEVICE;
        } else if(hasFeature2()) {
            pairingState = PairingState.PAIRED_TO_OTHER_DEVICE;
		} else if (pairedAddress != null && !pairedAddress.equalsIgnoreCase("null")) {
            // A paired address that differs from the local host address counts as paired to
            // another device. When the addresses match, the pairing still counts as another
            // device's if lastRoute is not -1 and differs from the preset id for mRouteId.
            if (!pairedAddress.equalsIgnoreCase(PlayFiSingleton.getInstance().getLocalAddress().getHostAddress())) {
                pairingState = PairingState.PAIRED_TO_OTHER_DEVICE;
            }
			else if((lastRoute != -1) && (lastRoute != PlayFiSingleton.getInstance().getPresetId(mRouteId))) {
                pairingState = PairingState.PAIRED_TO_OTHER_DEVICE;
            }
        }

        return pairingState;
    }

    String getGroupId() {
        // "-1" means no group and is returned as "".
        return groupId.contentEquals("-1") ? "" : groupId;
    }

    /**
     * Rebuilds deviceKey with the new id so that the id and the key stay consistent.
     */
    synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        this.deviceKey = deviceId + ";" + this.deviceName;
    }

    boolean isNotFeature18Available() {
        return checkFlag(18) == false;
    }

    synchronized void setPairedAddress(String pairedAddress) {
        this.pairedAddress = pairedAddress;
    }

    boolean hasFeature32() {
        return checkFlag(32);
    }

    void clearLinkedDevices() {
        this.linkedDevices.clear();
    }

    boolean hasFeature15() {
        return checkFlag(15);
    }

    String getNetworkChannel() {
        return networkChannel;
    }

    boolean hasFeature30() {
        return checkFlag(30);
    }

    String getPresetName() {
        return presetName;
    }

    boolean hasFeature31() {
        return checkFlag(31);
    }

    String getEq() {
        return eq;
    }

    boolean hasFeature29() {
        return checkFlag(29);
    }

    String getTrackName() {
        return trackName;
    }

    boolean hasFeature42() {
        return checkFlag(42);
    }

    String getArtistName() {
        return artistName;
    }

    boolean hasFeature34() {
        return checkFlag(34);
    }

    String getModeString() {
        return modeString;
    }

    boolean hasFeature36() {
        return checkFlag(36);
    }

    String getNetworkName() {
        return networkName;
    }

    boolean hasFeature35() {
        return checkFlag(35);
    }

    String getConnectedHost() {
        return connectedHost;
    }

    boolean isAuxToSpeaker() {
        return auxToSpeaker;
    }

    String getModel() {
        return model;
    }

    boolean isConnected() {
        return connected;
    }

    String getIpAddress() {
        return ipAddress;
    }

    boolean hasFeature4() {
        return checkFlag(4);
    }

    DeviceType2 getDeviceRole() {
        return deviceRole;
    }

    boolean hasFeature21() {
        return checkFlag(21);
    }

    String getExternalSource() {
        return externalSource;
    }

    boolean isVolumeInvalid() {
        return volumeInvalid;
    }

    String getPairedZoneType() {
        return zoneType;
    }

    boolean hasFeature11() {
        return checkFlag(11);
    }

    String getServiceName() {
        return serviceName;
    }

    boolean hasFeature28() {
        return checkFlag(28);
    }

    String getDeviceName() {
        return deviceName;
    }

    boolean hasFeature10() {
        return checkFlag(10);
    }

    String getStationName() {
        return stationName;
    }

    boolean hasFeature9() {
        return checkFlag(9);
    }

    String getDeviceModel() {
        return deviceModel;
    }

    boolean hasFeature8() {
        return checkFlag(8);
    }

    List<String> getLinkedDevices() {
        return linkedDevices;
    }

    boolean hasFeature2() {
        return checkFlag(2);
    }

    String getChannelList() {
        return channelList;
    }

    boolean hasFeature3() {
        return checkFlag(3);
    }

    int[] getChannelArray() {
        return DeviceUtils.parseMcuVersion(channelList);
    }

    boolean hasFeature1() {
        return checkFlag(1);
    }

    /**
     * Gets the last update time.
     *
     * @return The last update time.
     */
    String getLastUpdateTime() {
        return lastUpdateTime;
    }

    boolean hasFeature0() {
        return checkFlag(0);
    }

    /**
     * Gets the zone name.
     *
     * @return The zone name.
     */
    String getZoneName() {
        return zoneName;
    }

    boolean hasFeature23() {
        return checkFlag(23);
    }


    /**
     * The secondary volume follows only levels above 1 and at most 99, so setVolume(50) updates it
     * while setVolume(0) or setVolume(100) leaves it alone. Unlike the constructor, an
     * out-of-range value is stored as given and only flagged invalid.
     */
    synchronized void setVolume(float value) {
        volume = value;

        if(value > 1 && value <= 99) {
            secondaryVolume = value;
        }
        if (value < 101 && value >= 0) {
            volumeInvalid = false;
        } else {
            volumeInvalid = true;
        }
    }

    // Tests a single bit of the capability bitmask.
    private boolean checkFlag(int bitToCheck) {

        // Masks one bit with a long shift, so indexes 0 to 63 are meaningful. For capabilityBits 6
        // (binary 110), checkFlag(1) and checkFlag(2) are true and checkFlag(0) is false.
        return ((capabilityBits & (1L << bitToCheck)) == (1L << bitToCheck));
    }

    synchronized void setSecondaryVolume(float value) {
        // Values outside -100..200 are dropped silently and the old value stays.
        if(value >= -100 && value <= 200) {
            secondaryVolume = value;
        }
    }

    void setMuted(boolean muted) {
        this.muted = muted;
    }

    boolean hasLinkedDevice(String serialNumber) {
        for (String specificLinkedDevice : linkedDevices) {
            if (specificLinkedDevice.equalsIgnoreCase(serialNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both values are stored as given; only the main volume is range-checked for the invalid flag.
     */
    synchronized void setVolumes(float volume, float secondaryVolume) {
        this.volume = volume;
        this.secondaryVolume = secondaryVolume;
        if (this.volume < 101 && this.volume >= 0) {
            volumeInvalid = false;
        } else {
            volumeInvalid = true;
        }
    }

    /**
     * This will update the Volume.
     * @param globalVolume
     * @param previousGlobalVolume
     */
    synchronized void updateGlobalVolume(float volume, float globalVolume, float previousGlobalVolume) {
        PlayFiLogger.logDebug(LOG_TAG, "globalVolume : "+globalVolume+" previousGlobalVolume : "+previousGlobalVolume);
        // The volume parameter shadows the field, and 255 changes nothing. A level above 1 and at
        // most 99 is taken directly; otherwise the secondary volume shifts by the global change,
        // so secondary 40 with global 60 after 50 becomes 50. Both ternary branches work out to
        // secondary + globalVolume - previousGlobalVolume, and setSecondaryVolume still discards
        // results outside -100..200.
        if(volume != 255) {
            if(volume > 1 && volume <= 99) {
                setSecondaryVolume(volume);
            } else if(secondaryVolume >= -100 && secondaryVolume <= 200) {
                setSecondaryVolume(globalVolume > previousGlobalVolume ? secondaryVolume + (globalVolume - previousGlobalVolume)
                : secondaryVolume - (previousGlobalVolume - globalVolume));
            }
        }
    }

    void setDefaultVolume(float defaultVolume) {
        // The 255 sentinel is never stored as the default; the old default stays.
        if(defaultVolume != 255) {
            this.defaultVolume = defaultVolume;
        }
    }

    synchronized void setVolumeInvalid(boolean volumeInvalid) {
        this.volumeInvalid = volumeInvalid;
    }

    synchronized void setInputIndex(int inputIndex) {
        this.inputIndex = inputIndex;
    }

    /**
     * Adding returns true only when the serial was not already present, and a duplicate leaves the
     * list unchanged and returns false. Removing returns whether an entry was actually removed.
     */
    boolean updateLinkedDevice(String serialNumber, boolean addLinkedDevice) {
        if(addLinkedDevice) {
            if (!linkedDevices.contains(serialNumber)) {
                return linkedDevices.add(serialNumber);
            }
        } else {
            return linkedDevices.remove(serialNumber);
        }
        return false;
    }

    /**
     * Rebuilds a device by passing the old getters through the main constructor. Linked devices
     * restart with only the "null" placeholder, volumes round-trip as text, and the connected flag
     * maps back to "connected" or null. The mode is rebuilt from base plus suffix, and the
     * PlayFiSingleton flags are read again. The secondary volume comes from getSecondaryVolume, so
     * it may equal the main volume, group id "-1" arrives as "", and the same zoneMembers list
     * object is shared with the old device.
     */
    DeviceInfo(DeviceInfo oldDevice) {
        this(oldDevice.getDeviceId(), oldDevice.getDeviceName(), oldDevice.getDeviceModel(),
                oldDevice.getPairedAddress(), oldDevice.getHostAddress3(), oldDevice.getSerialNumber(),
                oldDevice.getMacAddress(), "null", Float.toString(oldDevice.getVolume()), Float.toString(
                        oldDevice.getSecondaryVolume()), oldDevice.getDefaultVolume(), oldDevice.isMuted(), oldDevice
                .getInputIndex(), "", oldDevice.getIpAddress(), oldDevice.getModel(), oldDevice.getChannelList(),
                oldDevice.getNetworkName(), oldDevice.isConnected() ? "connected" : null, oldDevice.getConnectedHost(),
                oldDevice.getModeString(), oldDevice.getLastRoute(), oldDevice.getZoneName(), oldDevice
                .getProtocolVersion(), oldDevice.getClientPlatform(), oldDevice.getNetworkInfo(), oldDevice
                .getExternalSource(), oldDevice.getPresetName(), oldDevice.getBaseMode() + oldDevice.getModeSuffix()
                , oldDevice.getStereoChannel(), oldDevice.getCapabilityBitsText(), oldDevice.getMultiroomFlag(),
                oldDevice.getEq(), oldDevice.getArtistName(), oldDevice.getTrackName(), oldDevice.getSessionId(),
                oldDevice.getStationName(), oldDevice.getServiceName(), oldDevice.getLastUpdateTime(), oldDevice
                .getZoneId(), oldDevice.getPairedZoneType(), oldDevice.getGroupId(), oldDevice.getStreamUrl(),
                oldDevice.getZoneMembers());
    }

    /**
     * Each alias below forwards to one getter, so read its body rather than its name: getSerial
     * returns the host address, getChannel returns the serial number and getDisplayName returns
     * the device id.
     */
    String getName() {
        return getDeviceName();
    }

    String getId() {
        return getDeviceId();
    }

    String getDisplayName() {
        return getDeviceId();
    }

    String getLabel() {
        return getZoneName();
    }

    String getTitle() {
        return getNetworkName();
    }

    String getStereoId() {
        return getModeSuffix();
    }

    String getStereoSecondaryId() {
        return getBaseMode();
    }

    String getChannelModeValue() {
        return getStereoChannel();
    }

    String getAddress() {
        return getMacAddress();
    }

    String getSerial() {
        return getHostAddress3();
    }

    String getChannel() {
        return getSerialNumber();
    }

    String getPairedWith() {
        return getPairedAddress();
    }

    String getToken() {
        return getDeviceKey();
    }

    String getValue() {
        return getEq();
    }

    DeviceType2 getRole() {
        return getDeviceRole();
    }

    boolean isNotFeature18() {
        return isNotFeature18Available();
    }

    /**
     * True when bit 20 is clear.
     */
    boolean hasAbsoluteVolume() {
        return lacksFeature20();
    }

    boolean hasStepVolume() {
        return hasFeature19();
    }

    boolean hasSingleDeviceFlag() {
        return hasFeature0();
    }

    boolean isNa() {
        return hasFeature4();
    }

    boolean isEa() {
        return hasFeature8();
    }

    boolean isGa() {
        return hasFeature16();
    }

    boolean isHa() {
        return hasFeature25();
    }

    boolean isKindCa() {
        return hasFeature29();
    }

    boolean isKindDa() {
        return hasFeature30();
    }

    boolean isKindHa() {
        return hasFeature37();
    }

    boolean isAirplayReceiver() {
        return hasFeature42();
    }

    boolean isDirectStreamCastX() {
        return checkFlag(5);
    }

    boolean isWifiReceiver() {
        return checkFlag(6);
    }

    boolean isWifiSender() {
        return checkFlag(7);
    }

    boolean isVisible() {
        return checkFlag(12);
    }

    boolean isAmazon3PDARegistered() {
        return checkFlag(13);
    }

    boolean supportsLineIn() {
        return checkFlag(14);
    }

    /**
     * Needs the rearChannelCapable value stored at construction as well as bit 17;
     * supportsTvMultiroom likewise needs tvMultiroomCapable and bit 39.
     */
    boolean supportsRearChannel() {
        return rearChannelCapable && checkFlag(17);
    }

    boolean supportsTvMultiroom() {
        return tvMultiroomCapable && checkFlag(39);
    }
}
