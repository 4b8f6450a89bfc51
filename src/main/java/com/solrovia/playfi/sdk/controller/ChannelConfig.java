package com.solrovia.playfi.sdk.controller;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A class that holds information about a single channel.
 *
 * This class also contains the Source property which indicates the source of the play back for the channel.
 */
@Deprecated
public class ChannelConfig implements Serializable {

    /**
     * The speaker's possible audio source regardless of its ChannelType.
     */
    private final SpeakerChannel source;

    /**
     * An enum of the channels types that a speaker can have.
     */
    private final ChannelType channel;

    /**
     * The ID of the group of channels this channel belongs to.
     */
    private final String groupId;

    private final String name;

    private final String port;

    /**
     * The IP address of the speaker.
     */
    private final String ipAddress;

    private final String version;

    private final String serialNumber;

    private final String model;

    /**
     * The time stamp of this configuration.
     */
    private final long timestamp;

    private final String sourceId;

    private final String channelMap;

    private final String firmware;

    private final String fullName;

    private final String extra;

    /**
     * Constructs a new {@link ChannelConfig}.
     *
     * @param channel      The channel code.
     * @param ipAddress    The IP address of the speaker.
     * @param port         The port number of the speaker.
     * @param model        The model of the speaker.
     * @param name         The name of the speaker.
     * @param groupId      The ID of the group this channel belongs to.
     * @param timestamp    The time stamp, parsed as a long.
     * @param serialNumber The serial number of the speaker.
     * @param version      The version.
     * @param sourceId     The speaker ID.
     * @param channelMap   The channel map.
     * @param firmware     The firmware version.
     * @param extra        Extra information about the speaker.
     */
    ChannelConfig(String channel, String ipAddress, String port, String model, String name, String groupId,
                  String timestamp, String serialNumber, String version, String sourceId, String channelMap,
                  String firmware, String extra) {
        // One channel code is parsed two ways. channel is null unless the code is exactly one of
        // the ChannelType values.
        this.channel = ChannelType.fromValue(channel);
        this.source = SpeakerChannel.fromString(channel);
        this.groupId = groupId;
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
        this.model = model;
        // A null or non-numeric timestamp makes the constructor throw NumberFormatException.
        this.timestamp = Long.parseLong(timestamp);
        this.serialNumber = serialNumber;
        this.version = version;
        this.sourceId = sourceId;
        this.channelMap = channelMap;
        this.firmware = firmware;
        this.extra = extra;
        // The channel type's code wins, then the source's code; with neither, nothing is appended.
        String groupType = "";
        if (this.channel != null) {
            groupType = this.channel.getValue();
        } else if (this.source != null) {
            groupType = this.source.getCode();
        }

        // For example, ipAddress "host" with code "rl" gives "hostrl". A null ipAddress becomes
        // the text "null" in the name.
        this.fullName = this.ipAddress + groupType;
    }

    /**
     * Gets the speaker ID.
     *
     * @return The speaker ID.
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Gets the ChannelType of the channel.
     *
     * @return The ChannelType of the channel.
     */
    public ChannelType getChannel() {
        return channel;
    }

    /**
     * Gets the ID of the speaker group this channel belongs to.
     *
     * @return The ID of the speaker group this channel belongs to.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Name, group id, channel map and source are not compared, so configs differing only in those
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (this == obj) {
            isEqual = true;
        } else if (obj != null && ChannelConfig.class == obj.getClass()) {
            ChannelConfig other = (ChannelConfig) obj;

            // TextUtils.equals treats two nulls as equal.
            isEqual = TextUtils.equals(sourceId, other.sourceId) &&
                       TextUtils.equals(version, other.version) &&
                       TextUtils.equals(serialNumber, other.serialNumber) &&
                       TextUtils.equals(firmware, other.firmware) &&
                       TextUtils.equals(extra, other.extra) &&
                       timestamp == other.timestamp &&
                       TextUtils.equals(model, other.model) &&
                       TextUtils.equals(port, other.port) &&
                       TextUtils.equals(ipAddress, other.ipAddress) &&
                       channel == other.channel;
        }

        return isEqual;
    }

    /**
     * Get the full name of the channel: the IP address followed by the channel's code, or by the source's code
     * when the channel type is unknown.
     *
     * @return The full name of the channel.
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Gets the firmware version.
     *
     * @return The firmware version.
     */
    public String getFirmware() {
        return firmware;
    }

    /**
     * Get the IP address of the speaker.
     *
     * @return The IP address of the speaker.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Get the speaker name for the channel.
     *
     * @return The speaker name for the channel.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the speaker channel map of the channel.
     *
     * @return The speaker channel map of the channel.
     */
    public String getChannelMap() {
        return channelMap;
    }

    /**
     * Gets an array of integer values of the channel map.
     *
     * @return An array of integer values of the channel map.
     */
    public int[] getChannelMapValues() {
        return DeviceUtils.parseMcuVersion(channelMap);
    }

    /**
     * @return  the speaker's possible audio source regardless of its ChannelType
     */
    public SpeakerChannel getSource() {
        return source;
    }

    /**
     * Get the port number for the channel.
     *
     * @return The port number for the channel.
     */
    public String getPort() {
        return port;
    }

    /**
     * Get the version.
     *
     * @return The version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the serial number of the speaker.
     *
     * @return The serial number of the speaker.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * This enum defines standard channels types returned by {@link #getChannel()}.
     */
    public enum ChannelType {
        /**
         * These codes are matched exactly by fromValue and appended to the full name.
         */
        MASTER_CHANNEL("s"),
        LEFT_CHANNEL("rl"),
        RIGHT_CHANNEL("rr"),
        REAR_CHANNEL("rs");


        private final String value;

        ChannelType(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive exact match. Unknown or null input returns null.
         */
        static ChannelType fromValue(String value) {
            for (ChannelType type : ChannelType.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Get the String value of this {@link ChannelType} object.
         *
         * @return The String value of this {@link ChannelType} object.
         */
        public String getValue() {
            return value;
        }
    }
}
