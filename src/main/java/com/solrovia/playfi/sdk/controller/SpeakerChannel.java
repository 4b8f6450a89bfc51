package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration provides a list of speaker channels.
 */
public enum SpeakerChannel {
    /**
     * Center Channel
     */
    CENTER("c", 8, ChannelKind.MULTICHANNEL_CENTER, "multichannelcenter"),
    /**
     * Front-Left Channel
     */
    LEFT("l", 9, ChannelKind.MULTICHANNEL_LEFT, "multichannelleft"),
    /**
     * Front-Right Channel
     */
    RIGHT("r", 10, ChannelKind.MULTICHANNEL_RIGHT, "multichannelright"),
    /**
     * Rear-Left Channel
     */
    REAR_LEFT("rl", 6, ChannelKind.REARSURROUND_LEFT, "rearsurroundleft"),
    /**
     * Rear-Right Channel
     */
    REAR_RIGHT("rr", 7, ChannelKind.REARSURROUND_RIGHT, "rearsurroundright"),
    /**
     * Left-Top-Middle Channel
     */
    LEFT_TOP_MIDDLE("ltm", 11, ChannelKind.MULTICHANNEL_LTM, "multichannelltm"),
    /**
     * Right-Top-Middle Channel
     */
    RIGHT_TOP_MIDDLE("rtm", 12, ChannelKind.MULTICHANNEL_RTM, "multichannelrtm"),
    /**
     * Low-Frequency Effects channel
     */
    LOW_FREQUENCY_EFFECTS("lfe", 13, ChannelKind.MULTICHANNEL_LFE, "multichannellfe"),
    /**
     * Low-Frequency Effects 2 Channel
     */
    LOW_FREQUENCY_EFFECTS_2("lfe2", 14, ChannelKind.MULTICHANNEL_LFE_2, "multichannellfe"),
    /**
     * Soundbar 2-Channel
     */
    SOUNDBAR_2CH("sb2ch", 8, ChannelKind.MULTICHANNEL_SOUNDBAR_2CH, "multichannelsb2ch"),
    /**
     * Soundbar 3-Channel
     */
    SOUNDBAR_3CH("sb3ch", 8, ChannelKind.MULTICHANNEL_SOUNDBAR_3CH, "multichannelsb3ch"),
    /**
     * Soundbar 3.1-Channel
     */
    SOUNDBAR_31CH("sb31ch", 8, ChannelKind.MULTICHANNEL_SOUNDBAR_31CH, "multichannelsb31ch"),
    /**
     * Soundbar 5.1-Channel
     */
    SOUNDBAR_51CH("sb51ch", 8, ChannelKind.MULTICHANNEL_SOUNDBAR_51CH, "multichannelsb51ch"),
    /**
     * Front Channel for Stereo Playback
     */
    FRONT_STEREO("s", -1, null, ""),
    /**
     * Rear Channel for Stereo Playback
     */
    REAR_STEREO("rs", 6, ChannelKind.REARSURROUND_STEREO, "rearsurroundstereo");

    private String code;
    private int channelIndex;
    private ChannelKind channelType;
    private String typeName;

    /**
     * Channel indexes are not unique: 8 is shared by CENTER and all soundbar constants, and 6 by
     * REAR_LEFT and REAR_STEREO. So the index cannot be used to look up a channel.
     */
    SpeakerChannel(String code, int channelIndex, ChannelKind channelType, String typeName) {
        this.code = code;
        this.channelIndex = channelIndex;
        this.channelType = channelType;
        this.typeName = typeName;
    }

    /**
     * Attempts to map a String to a SpeakerChannel, ignoring case.
     *
     * @param s the speaker channel to be converted
     * @return a SpeakerChannel that matches s, or null if the String does not map to any SpeakerChannel.
     */
    public static SpeakerChannel fromString(String s) {
        // This matches against the short codes returned by toString, such as "l" or "rl", not
        // against constant names such as "LEFT". A null argument matches nothing and returns null.
        SpeakerChannel[] array = SpeakerChannel.values();
        for (SpeakerChannel sc : array) {
            if (sc.toString().equalsIgnoreCase(s)) {
                return sc;
            }
        }
        return null;
    }

    /**
     * Returns the String code used to describe this speaker channel.
     *
     * @return the code that represents this speaker channel.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * The code must stay unique across constants, because fromString returns the first constant
     * whose code matches.
     */
    @Override
    public String toString() {
        return this.code;
    }
}
