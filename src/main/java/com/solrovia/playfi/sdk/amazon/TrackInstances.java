/*
 * Serializable pair of a track array and a separately stored count, shaped like ItemDescriptions.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * The tracks of one chunk.
 */
public class TrackInstances implements Serializable {

    private static final long serialVersionUID = 1L;
    private TrackInstance[] mInstanceList;
    /**
     * Not derived from the array: it stays 0 until setInstanceCount is called, whatever array was
     * set.
     */
    private int mInstanceCount;

    public TrackInstance[] getInstanceList() {
        return mInstanceList;
    }

    public int getInstanceCount() {
        return mInstanceCount;
    }

    public void setInstanceList(TrackInstance[] instanceList) {
        mInstanceList = instanceList;
    }

    public void setInstanceCount(int instanceCount) {
        mInstanceCount = instanceCount;
    }
}
