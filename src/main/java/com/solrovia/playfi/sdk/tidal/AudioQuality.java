/*
 * Audio quality levels whose string values equal their names. Playback requests send the ordinal
 * instead, from HI_RES 0 through LOW 3.
 */
package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

public enum AudioQuality {
    HI_RES("HI_RES"),
    LOSSLESS("LOSSLESS"),
    HIGH("HIGH"),
    LOW("LOW");

    private final String value;
    private static final Map<String, AudioQuality> BY_VALUE = new HashMap<String, AudioQuality>();

    static{
        for (AudioQuality e: values()) {
            BY_VALUE.put(e.getValue(), e);
        }
    }

    AudioQuality(String value) {
        this.value = value;
    }

    /**
     * The lookup is exact and case-sensitive, so null or "hi_res" throws IllegalArgumentException
     * rather than returning null.
     */
    static AudioQuality fromValue(String value) {
        AudioQuality val =  BY_VALUE.get(value);

        if(val==null){
            throw new IllegalArgumentException("Unknown enum value : "+value);
        }
        return val;
    }

    public String getValue() {
        return this.value;
    }
}
