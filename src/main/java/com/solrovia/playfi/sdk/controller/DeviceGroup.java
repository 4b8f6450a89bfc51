package com.solrovia.playfi.sdk.controller;

import org.apache.commons.lang3.StringUtils;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Represents a group of devices that can contain one or more {@link DeviceInfo} objects.
 */
public class DeviceGroup implements Serializable {

    /**
     * Represents a volume control type.
     */
    public enum VolumeControlType {
        NONE(0),
        STEP(1),
        ABSOLUTE(2);

        private final int value;

        VolumeControlType(int value) {
            this.value = value;
        }
    }

    /**
     * Represents a group type.
     */
    public enum GroupType {
        /**
         * This group holds only one device.
         */
        SINGLE_DEVICE,

        /**
         * This group holds multiple devices that are paired together for stereo mode.
         */
        STEREO_PAIRED_DEVICES
    }

    /**
     * Represents the compatibility state of this group relative to the current version of the SDK.
     */
    public enum CompatibilityState {
        /**
         * This group is compatible with the current version of the SDK.
         */
        COMPATIBLE,

        /**
         * This group is incompatible because the device needs an update.
         */
        INCOMPATIBLE_DEVICE_NEEDS_UPDATE,

        /**
         * This group is incompatible because the SDK needs an update.
         */
        INCOMPATIBLE_SDK_NEEDS_UPDATE,

        /**
         * This group is incompatible because the device is no longer supported.
         */
        INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED
    }

    /**
     * An {@link Exception} for device group errors.
     */
    public static class GroupException extends Exception {

        GroupException(String msg) {
            super(msg);
        }
    }

    /**
     * The type and the compatibility are fixed at construction. Since the field is final and the
     * shown constructor sets COMPATIBLE, compatibility is always COMPATIBLE.
     */
    private final GroupType type;
    /**
     * Index 0 is the primary device. The getFirst accessors, the group ID, the label and the hash
     * code all read it.
     */
    private final List<DeviceInfo> devices;
    private final CompatibilityState compatibility;

    /**
     * Creates an empty group of the given type.
     *
     * @param type The type of the new group.
     */
    DeviceGroup(GroupType type) {

        this.type = type;
        this.compatibility = CompatibilityState.COMPATIBLE;
        this.devices = new ArrayList<>();
    }

    /**
     * Returns the first device's ID only if StringUtils.isNotEmpty accepts it. Otherwise, and for an empty group,
     * it returns an empty string.
     */
    private String getFirstSpeakerId() {

        if (devices.size() > 0) {
            DeviceInfo info = this.devices.get(0);
            if (StringUtils.isNotEmpty(info.getId())) {
                return info.getId();
            }
        }

        return "";
    }

    /**
     * Same pattern as getFirstSpeakerId, for the stereo ID that getGroupId uses for stereo groups.
     */
    private String getFirstStereoId() {

        if (devices.size() > 0) {
            DeviceInfo info = this.devices.get(0);
            if (StringUtils.isNotEmpty(info.getStereoId())) {
                return info.getStereoId();
            }
        }

        return "";
    }

    /**
     * Same pattern, for the secondary stereo ID that getGroupLabel uses for stereo groups.
     */
    private String getFirstStereoSecondaryId() {

        if (devices.size() > 0) {
            DeviceInfo info = this.devices.get(0);
            if (StringUtils.isNotEmpty(info.getStereoSecondaryId())) {
                return info.getStereoSecondaryId();
            }
        }

        return "";
    }

    /**
     * Checks to see if this group holds only one device and that device contains the "SingleDevice" flag.
     *
     * @return true if only one device is in the group, and that device has the "SingleDevice" flag, otherwise false
     */
    public boolean hasSingleDeviceFlag() {
        // The size check runs first, so an empty group returns false without touching index 0.
        return devices.size() == 1 && this.devices.get(0).hasSingleDeviceFlag();
    }

    /**
     * Checks to see if <b>any</b> device held in the group has the CA kind flag.
     *
     * @return true if one or more devices have the CA kind flag, otherwise false
     */
    @Deprecated()
    public boolean hasAnyDeviceKindCa() {
        for (DeviceInfo device : this.devices) {
            if (device.isKindCa())
                return true;
        }

        return false;
    }

    /**
     * Checks to see if any device held in the group has the DA kind flag.
     *
     * @return true if one or more devices have the DA kind flag, otherwise false
     */
    @Deprecated
    public boolean hasAnyDeviceKindDa() {
        for (DeviceInfo device : this.devices) {
            if (device.isKindDa())
                return true;
        }

        return false;
    }

    /**
     * Checks to see if any device held in the group has the HA kind flag and an address that matches none of the
     * excluded vendor names.
     *
     * @return true if such a device is in this group, otherwise false
     */
    @Deprecated
    public boolean hasAnyNonExcludedDevice() {
        for (DeviceInfo device : this.devices) {
            // Pattern.quote makes each vendor name a literal, and find() matches it anywhere in
            // the address, ignoring case. A device counts only if it is HA kind and its address
            // contains neither name.
            if ((device.isKindHa()) && !(Pattern.compile(Pattern.quote("Northwind"), Pattern.CASE_INSENSITIVE).matcher(device.getAddress()).find()) && !(Pattern.compile(Pattern.quote("Contoso"), Pattern.CASE_INSENSITIVE).matcher(device.getAddress()).find()))
                return true;
        }

        return false;
    }

    /**
     * Adds a copy of the given device to the group.
     *
     * @param device The device to add to the group.
     */
    void addDevice(DeviceInfo device) {
        // Stores a new DeviceInfo built from the argument, not the argument itself.
        this.devices.add(new DeviceInfo(device));
    }

    /**
     * Returns whether or not the speaker at the given index of a stereo group is an "EA" device.
     *
     * @param index The index of the speaker.
     * @return True if this is a stereo group and the speaker at that index is an "EA" device, otherwise false.
     */
    @Deprecated
    public boolean isSpeakerEaAt(int index) {
        // The size check comes before get(), so an index past the end returns false instead of
        // throwing. Non-stereo groups always return false.
        return this.getType() == GroupType.STEREO_PAIRED_DEVICES && this.devices.size() > index && this.devices.get(index).isEa();
    }

    /**
     * Returns whether or not the speaker at the given index of a stereo group is a "GA" device.
     *
     * @param index The index of the speaker.
     * @return True if this is a stereo group and the speaker at that index is a "GA" device, otherwise false.
     */
    @Deprecated
    public boolean isSpeakerGaAt(int index) {
        return this.getType() == GroupType.STEREO_PAIRED_DEVICES && this.devices.size() > index && this.devices.get(index).isGa();
    }

    /**
     * For the given device name, returns the channel mode for that device.  If the device is not a part of the group,
     * its mode defaults to stereo.
     *
     * @param deviceName The device name, not label.
     * @return The mode for the given device.
     */
    public ChannelMode getDeviceModeByName(String deviceName) {
        // The first case-insensitive name match wins. No match, or an empty group, yields STEREO.
        ChannelMode mode = ChannelMode.STEREO;
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                mode = device.getChannelMode();
                break;
            }
        }
        return mode;
    }

    /**
     * Returns the ID of the device with the given name.
     *
     * @return The ID of the device, or blank if it can't be found in this group.
     */
    public String getIdByName(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device.getId();
            }
        }
        return "";
    }

    /**
     * Compares groups by the return value of {@link #getGroupId()}.
     */
    @Override
    public boolean equals(Object rhs) {
        // Stereo groups compare by the first device's stereo ID, other groups by the first device
        // name (see getGroupId).
        return (rhs != null && rhs instanceof DeviceGroup && this.getGroupId().equals(((DeviceGroup) rhs).getGroupId()));
    }

    /**
     * Returns the address for the given device name, or blank if the device can't be found in this DeviceGroup.
     *
     * @return The address for the device with the given name.
     */
    public String getAddressByName(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device.getAddress();
            }
        }
        return "";
    }

    /**
     * Returns the display name for the given device name.
     *
     * @return The display name of the device, or blank if it can't be found in this group.
     */
    public String getDisplayNameByName(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device.getDisplayName();
            }
        }
        return "";
    }

    /**
     * Returns the {@link VolumeControlType} of the last device in the group with the given name.
     *
     * @param deviceName The device name, not label.
     * @return The device's volume control type, or ABSOLUTE if it can't be found.
     */
    @Deprecated
    public VolumeControlType getVolumeControlByName(String deviceName) {
        // There is no break, so the last matching device decides. Absolute volume wins over step
        // volume. A match with neither gives NONE, and no match gives ABSOLUTE.
        VolumeControlType type = VolumeControlType.ABSOLUTE;
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                type = device.hasAbsoluteVolume() ? VolumeControlType.ABSOLUTE :
                        device.hasStepVolume() ? VolumeControlType.STEP :
                                VolumeControlType.NONE;
            }
        }
        return type;
    }

    @Override
    public int hashCode() {

        // Hashes the same value that equals compares (see getGroupId).
        return getGroupId().hashCode();
    }

    /**
     * Returns the type of this group.
     *
     * @return The type of this group.
     */
    public GroupType getType() {
        return this.type;
    }

    /**
     * Returns the speaker role.  For a single device, that device's role is returned.  For several devices, SPEAKER
     * is returned if at least one of them is a speaker, otherwise RECEIVER.
     */
    public DeviceType2 getSpeakerRole() {

        // An empty group skips both branches and reports SPEAKER.
        DeviceType2 role = DeviceType2.SPEAKER;

        if (this.devices.size() == 1) {
            role = this.devices.get(0).getRole();
        } else if (this.devices.size() > 1) {
            // Stops at the first SPEAKER and turns any other role into RECEIVER. For example,
            // roles [RECEIVER, SPEAKER] give SPEAKER, and [RECEIVER, RECEIVER] give RECEIVER.
            for (DeviceInfo device : this.devices) {
                role = device.getRole();
                if (role == DeviceType2.SPEAKER) {
                    break;
                } else {
                    role = DeviceType2.RECEIVER;
                }
            }
        }

        return role;
    }

    public String getPrimaryDeviceId() {
        // Throws IndexOutOfBoundsException on an empty group, unlike the private helpers, which
        // return an empty string.
        return this.devices.get(0).getDeviceName();
    }

    public String getGroupId() {
        // Stereo groups are identified by the first device's stereo ID, others by the first device
        // name. equals relies on this value.
        return (this.getType() == GroupType.STEREO_PAIRED_DEVICES) ? getFirstStereoId() : getFirstDeviceName();
    }

    /**
     * Returns the device names for this group.
     *
     * @return The device names for the associated devices.
     */
    public List<String> getDeviceNames() {

        List<String> names = new ArrayList<>();

        for (DeviceInfo device : this.devices) {
            names.add(device.getName());
        }

        return names;
    }

    /**
     * Returns the first device name in the group.
     *
     * @return The first device name, or blank if there are none.
     */
    String getFirstDeviceName() {
        if (devices.size() > 0) {
            DeviceInfo info = this.devices.get(0);
            if (StringUtils.isNotEmpty(info.getName())) {
                return info.getName();
            }
        }

        return "";
    }

    /**
     * Returns the device label of the first device in the group.
     *
     * @return The first device label in the group.
     */
    @Deprecated
    public String getFirstDeviceLabel() {
        return this.devices.get(0).getLabel();
    }

    /**
     * Returns the label of this group: the secondary stereo ID of the first device for stereo groups, otherwise the
     * ID of the first device.
     *
     * @return The label of this group.
     */
    public String getGroupLabel() {
        // Mirrors getGroupId: stereo groups use the secondary stereo ID, others the first device's
        // ID. Returns an empty string when the value is unavailable.
        return (this.getType() == GroupType.STEREO_PAIRED_DEVICES) ? getFirstStereoSecondaryId() : getFirstSpeakerId();
    }


    /**
     * Gets the device name of the first {@link DeviceInfo} whose paired-with value is neither null nor "null".
     *
     * @return The first such device name in the group or null if none exist.
     */
    @Deprecated
    public String getFirstNamedDeviceName() {
        for (DeviceInfo device : this.devices) {
            String pairedWith = device.getPairedWith();
            // A literal "null" string, in any case, counts as no pairing, just like a real null.
            if (pairedWith != null && !pairedWith.equalsIgnoreCase("null")) {
                return device.getName();
            }
        }

        return null;
    }

    /**
     * Returns the address of the first device in the group.
     *
     * @return The address of the first device in the group.
     */
    @Deprecated
    public String getFirstAddress() {
        return this.devices.get(0).getAddress();
    }

    /**
     * Returns the display name of the first device in the group.
     *
     * @return The display name of the first device in the group.
     */
    @Deprecated
    public String getFirstDisplayName() {
        return this.devices.get(0).getDisplayName();
    }

    /**
     * Returns the tokens of the devices in this group, each followed by a space.
     *
     * @return The tokens for this device group concatenated together.
     */
    @Deprecated
    public String getConcatenatedTokens() {
        StringBuilder sb = new StringBuilder();
        for (DeviceInfo device : this.devices) {
            // Every token, including the last, is followed by a space: tokens "a" and "b" give "a
            // b ".
            sb.append(device.getToken());
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Returns the serial number of the first device in the group.
     *
     * @return The serial of the first device in the group.
     */
    public String getFirstSerial() {
        return this.devices.get(0).getSerial();
    }

    /**
     * Checks to see if <b>any</b> device held in the group is an "EA" device.
     *
     * @return true if one or more devices are "EA" devices, otherwise false.
     */
    @Deprecated
    public boolean hasAnyEaDevice() {
        for (DeviceInfo device : this.devices) {
            if (device.isEa())
                return true;
        }

        return false;
    }

    /**
     * Checks to see if <b>any</b> device held in the group is a "GA" device.
     *
     * @return true if one or more devices are "GA" devices, otherwise false.
     */
    @Deprecated
    public boolean hasAnyGaDevice() {
        for (DeviceInfo device : this.devices) {
            if (device.isGa())
                return true;
        }

        return false;
    }

    /**
     * Checks to see if <b>any</b> device held in the group is an "HA" device.
     *
     * @return true if one or more devices are "HA" devices, otherwise false
     */
    @Deprecated
    public boolean hasAnyHaDevice() {
        for (DeviceInfo device : this.devices) {
            if (device.isHa())
                return true;
        }

        return false;
    }

    /**
     * Returns whether or not this group is compatible with the current version of the SDK.
     *
     * @return true if this group is Compatible, false if not compatible.
     */
    public boolean isCompatible() {
        return (this.getCompatibilityState() == CompatibilityState.COMPATIBLE);
    }

    /**
     * Returns whether this group holds exactly one device and that device has the "NA" flag.
     *
     * @return true if this is a single device group and that device has the "NA" flag.
     */
    public boolean isSingleDeviceNa() {
        return this.devices.size() == 1 && this.devices.get(0).isNa();
    }

    /**
     * Checks to see if this group supports a mode.
     */
    @Deprecated
    public boolean supportsFeature(ChannelKind mode) {
        // PLAY_FI and UPDATE are always supported. The per-device features need at least one
        // supporting device. CRITICAL_LISTENING needs a single-device group and otherwise falls
        // through to false, as do modes not listed.
        switch (mode) {
            case PLAY_FI:
            case UPDATE:
                return true;

            case TV_MULTIROOM:
                for (DeviceInfo info : this.devices) {
                    if (info.supportsTvMultiroom()) {
                        return true;
                    }
                }
                return false;

            case REAR_CHANNEL:
                for (DeviceInfo info : this.devices) {
                    if (info.supportsRearChannel()) {
                        return true;
                    }
                }
                return false;

            case LINE_IN:
                for (DeviceInfo info : this.devices) {
                    if (info.supportsLineIn()) {
                        return true;
                    }
                }
                return false;

            case CRITICAL_LISTENING:
                if (this.type == GroupType.SINGLE_DEVICE) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Checks to see if a device with the given name is in this group, is an "HA" kind device and has an address that
     * matches none of the excluded vendor names.
     *
     * @param deviceName The name of the device.
     * @return True if such a device can be found in this group, otherwise false.
     */
    @Deprecated
    public boolean hasNamedNonExcludedDevice(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                if ((device.isKindHa()) && !(Pattern.compile(Pattern.quote("Northwind"), Pattern.CASE_INSENSITIVE).matcher(device.getAddress()).find()) && !(Pattern.compile(Pattern.quote("Contoso"), Pattern.CASE_INSENSITIVE).matcher(device.getAddress()).find()))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the speaker role for the given device name.
     *
     * @param deviceName The device name.
     * @return The speaker role for this device, or SPEAKER if it can't be found.
     */
    public DeviceType2 getSpeakerRoleByName(String deviceName) {

        DeviceType2 role = DeviceType2.SPEAKER;
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                role = device.getRole();
                break;
            }
        }

        return role;
    }

    /**
     * Accepts a device name as the single parameter, and returns the device label for the given device name.
     *
     * @param deviceName The device name.
     * @return The device label of this device name, or blank if it can't be found.
     */
    public String getLabelByName(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device.getLabel();
            }
        }
        return "";
    }

    /**
     * Returns a mapping of device names to their {@link NetworkType}.
     *
     * @return A map of all devices held in this group as keys, and their respective {@link NetworkType}.
     */
    @Deprecated
    public Map<String, NetworkType> getDeviceInfoMap() {

        Map<String, NetworkType> deviceValues = new HashMap<>();
        for (DeviceInfo device : this.devices) {
            // Keys are the exact names, so a later device with the same name replaces the earlier
            // entry.
            deviceValues.put(device.getName(), device.getNetworkType());
        }

        return deviceValues;
    }

    /**
     * Returns the volume level of the first device in the group divided by ten.
     *
     * @return The volume level of the first device in the group, or 0 if the group is empty.
     */
    public int getFirstVolumeLevel() {
        // Integer division truncates: a volume of 57 gives 5, and 9 gives 0.
        return this.devices.size() > 0 ? Math.round(this.devices.get(0).getVolume()) / 10 : 0;
    }

    /**
     * Returns the channel of the devices whose digits rank lowest.
     *
     * @return The lowest-ranked channel, or blank if the group is empty.
     */
    public String getLowestRankedName() {

        String lowestName;

        PlayFiSingleton manager = PlayFiSingleton.getInstance();

        if (this.devices.size() > 0) {
            lowestName = this.devices.get(0).getChannel();
            // The rank is the singleton's integer conversion of the digits extracted from the
            // channel string.
            int lowestRank = manager.convertStringToInt(manager.extractDigits(lowestName));
            // Compare with all the rest to see if they're lower than first rank.
            for (int i = 1; i < this.devices.size(); i++) {
                String name = this.devices.get(i).getChannel();
                int rank = manager.convertStringToInt(manager.extractDigits(name));
                // The strict comparison keeps the earliest device when ranks tie.
                if (rank < lowestRank) {
                    lowestRank = rank;
                    lowestName = name;
                }
            }
        } else {
            lowestName = "";
        }

        return lowestName;
    }

    /**
     * Returns a mapping of device names to their values.
     *
     * @return A map of all devices held in this group as keys, and their respective values.
     */
    @Deprecated
    public Map<String, String> getDeviceValueMap() {

        Map<String, String> deviceValues = new HashMap<>();
        for (DeviceInfo device : this.devices) {
            // A later device with the same exact name overwrites the earlier value.
            deviceValues.put(device.getName(), device.getValue());
        }

        return deviceValues;
    }

    /*
     *   Returns the CompatibilityState for this DeviceGroup.
     */
    public CompatibilityState getCompatibilityState() {
        return this.compatibility;
    }

    /**
     * Gets the address of the device at the passed in index for stereo groups, otherwise of the first device.
     */
    @Deprecated
    public String getAddressAt(int index) {
        String address;
        // Non-stereo groups and out-of-range indexes fall back to the first device. An empty group
        // throws IndexOutOfBoundsException.
        if (this.getType() == GroupType.STEREO_PAIRED_DEVICES && this.devices.size() > index) {
            address = devices.get(index).getAddress();
        } else {
            address = devices.get(0).getAddress();
        }

        return address;
    }

    /**
     * True when any device of the group can join TV multiroom.
     */
    public boolean isTv() {
        for (DeviceInfo device : this.devices) {
            if (device.supportsTvMultiroom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any device of the group has a line-in and so can be the primary device of a
     * line-in (redistribution) setup.
     */
    public boolean isPrimaryCapable() {
        for (DeviceInfo device : this.devices) {
            if (device.supportsLineIn()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any device of the group announces the Amazon 3PDA (Alexa device activation) bit.
     */
    public boolean is3pdaCapable() {
        for (DeviceInfo device : this.devices) {
            if (device.isAmazon3PDARegistered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the channel of the device with the given name.
     *
     * @param deviceName The name of the device.
     * @return The channel for this device, or blank if it couldn't be found.
     */
    public String getChannelByName(String deviceName) {
        for (DeviceInfo device : this.devices) {
            if (device.getName().equalsIgnoreCase(deviceName)) {
                return device.getChannel();
            }
        }
        return "";
    }
}
