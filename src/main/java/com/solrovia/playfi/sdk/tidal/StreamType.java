/*
 * A single stream kind whose value equals its name. Playback requests send its ordinal, 0, not
 * that string.
 */
package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

public  enum StreamType {
    STREAM("STREAM");

    private final String value;
    private static final Map<String, StreamType> BY_VALUE = new HashMap<String, StreamType>();

    static{
        for (StreamType e: values()) {
            BY_VALUE.put(e.getValue(), e);
        }
    }

    StreamType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
