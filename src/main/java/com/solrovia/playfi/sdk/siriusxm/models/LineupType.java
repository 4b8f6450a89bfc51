package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Which channel lineup to fetch: the live lineup or the on-demand lineup.
 */
public enum LineupType {
    TYPE_ONE(1),
    TYPE_TWO(2);

    private final int mNumVal;

    LineupType(final int numValue) {
        mNumVal = numValue;
    }

    public int getValue() {
        return mNumVal;
    }
}
