package com.solrovia.playfi.device.info;

/**
 * Enum used to represent the band that a Wifi (router) signal frequency belongs to. Options are: <br>
 *
 * {@code FrequencyBand.GHZ_5} <br>
 * {@code FrequencyBand.GHZ_2_4} <br>
 * {@code FrequencyBand.UNKNOWN} <br>
 */
public enum FrequencyBand {

    /** Unknown, assigned when the frequency lies outside the 2.4 GHz and 5 GHz ranges */
    UNKNOWN,

    /** 2.4 GHz band */
    GHZ_2_4,

    /** 5 GHz band */
    GHZ_5
}
