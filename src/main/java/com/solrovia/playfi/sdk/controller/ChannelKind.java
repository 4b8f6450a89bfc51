package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration provides constants for each channel kind.
 */
@Deprecated
public enum ChannelKind {
    /**
     * Line In channel kind
     */
    LINE_IN,
    /**
     * PlayFi channel kind
     */
    PLAY_FI,
    /**
     * Critical listening channel kind
     */
    CRITICAL_LISTENING,
    /**
     * Update channel kind
     */
    UPDATE,
    /**
     * Rear channel channel kind
     */
    REAR_CHANNEL,
    /**
     * TV multiroom channel kind
     */
    TV_MULTIROOM,
    /**
     * Rear surround left channel kind
     */
    REARSURROUND_LEFT,
    /**
     * Rear surround right channel kind
     */
    REARSURROUND_RIGHT,
    /**
     * Rear surround stereo channel kind
     */
    REARSURROUND_STEREO,
    /**
     * Multichannel center channel kind
     */
    MULTICHANNEL_CENTER,
    /**
     * Multichannel left channel kind
     */
    MULTICHANNEL_LEFT,
    /**
     * Multichannel right channel kind
     */
    MULTICHANNEL_RIGHT,
    /**
     * Multichannel LTM channel kind
     */
    MULTICHANNEL_LTM,
    /**
     * Multichannel RTM channel kind
     */
    MULTICHANNEL_RTM,
    /**
     * Multichannel LFE channel kind
     */
    MULTICHANNEL_LFE,
    /**
     * Multichannel LFE 2 channel kind
     */
    MULTICHANNEL_LFE_2,
    /**
     * Multichannel soundbar 2ch channel kind
     */
    MULTICHANNEL_SOUNDBAR_2CH,
    /**
     * Multichannel soundbar 3ch channel kind
     */
    MULTICHANNEL_SOUNDBAR_3CH,
    /**
     * Multichannel soundbar 31ch channel kind
     */
    MULTICHANNEL_SOUNDBAR_31CH,
    /**
     * Multichannel soundbar 51ch channel kind
     */
    MULTICHANNEL_SOUNDBAR_51CH
}
