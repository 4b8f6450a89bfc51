package com.solrovia.playfi.sdk.amazon;

/**
 * Answer to a track rating: whether the rated track should be skipped, and the service's message
 * about the rating, if any.
 */
public class TrackRatingResponse {

    private boolean mShouldSkip;
    private String mMessage;

    public boolean getShouldSkip() {
        return mShouldSkip;
    }

    public void setShouldSkip(boolean shouldSkip) {
        mShouldSkip = shouldSkip;
    }

    public String getMessage() {
        return mMessage;
    }
}
