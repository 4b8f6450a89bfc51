/*
 * Maps numeric asset type codes to enum constants. A static map, filled from values() when the
 * class loads, backs fromValue.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import androidx.collection.SimpleArrayMap;

/**
 * Enum describing the different types of assets
 */
public enum AssetType {
    NONE(-1),
    CUT(0),
    CHANNEL(1),
    EPISODE(2),
    CLIP(3),
    SHOW(4);

    private static final SimpleArrayMap<Integer, AssetType> SIRIUSXM_ASSET_TYPE_MAP = new SimpleArrayMap<>();

    static {
        for (AssetType containerType : values()) {
            SIRIUSXM_ASSET_TYPE_MAP.put(containerType.getValue(), containerType);
        }
    }

    /**
     * Holds the code each constant was declared with, e.g. SHOW holds 4.
     */
    private final int mNumVal;

    AssetType(final int numValue) {
        mNumVal = numValue;
    }

    protected static AssetType fromValue(int value) {
        final AssetType assetType = SIRIUSXM_ASSET_TYPE_MAP.get(value);
        // Unknown codes fall back to NONE, e.g. fromValue(7) gives NONE.
        return assetType == null ? NONE : assetType;
    }

    public int getValue() {
        return mNumVal;
    }
}
