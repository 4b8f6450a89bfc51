package com.solrovia.playfi.sdk.amazon;

/**
 * Answer to a track rating: whether the rated track should be skipped.
 */
public class TrackRatingResponse {

    private boolean mShouldSkip;

    public boolean getShouldSkip() {
        return mShouldSkip;
    }

    public void setShouldSkip(boolean shouldSkip) {
        mShouldSkip = shouldSkip;
    }
}
