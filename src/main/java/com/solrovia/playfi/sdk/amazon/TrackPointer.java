package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Points at one track: the chunk path to browse (optionally "path#title") and the track's index within it; a negative index counts from the chunk's end.
 */
public class TrackPointer implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mChunk;
    private int mIndexWithinChunk;

    public String getChunk() {
        return mChunk;
    }

    public int getIndexWithinChunk() {
        return mIndexWithinChunk;
    }

    public void setChunk(String chunk) {
        mChunk = chunk;
    }

    public void setIndexWithinChunk(int indexWithinChunk) {
        mIndexWithinChunk = indexWithinChunk;
    }
}
