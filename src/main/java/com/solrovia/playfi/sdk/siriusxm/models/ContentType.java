package com.solrovia.playfi.sdk.siriusxm.models;

/**
 * Kind of content a request or report is about: live channels or on-demand episodes.
 */
public enum ContentType {
    NONE_CONTENT_TYPE(-1),
    CONTENT_LIVE(0),
    CONTENT_AOD(1);

    private final int mNumVal;

    ContentType(final int numValue) {
        mNumVal = numValue;
    }

    public int getValue() {
        return mNumVal;
    }
}
