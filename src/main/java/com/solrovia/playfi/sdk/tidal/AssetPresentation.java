/*
 * Lists the two playback presentation kinds, each holding a string equal to its name, and indexes
 * them by that string in a static map.
 */
package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible asset presentation values of a TIDAL playback.
 */
public enum AssetPresentation {
    /**
     * Order matters: Playback.setAssetPresentation picks a constant by ordinal, so 0 is FULL and 1
     * is PREVIEW.
     */
    FULL("FULL"),
    PREVIEW("PREVIEW");

    private final String value;

    private static final Map<String, AssetPresentation> valueMap = new HashMap<>();

    static {
        AssetPresentation[] values = AssetPresentation.values();

        for (AssetPresentation value : values) {
            valueMap.put(value.getValue(), value);
        }
    }

    AssetPresentation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
