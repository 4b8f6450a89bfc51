/*
 * A label's long id and name, set with no checks; an unset id reads as 0 and cannot be told apart
 * here from a real id of 0.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A record label of an album or track.
 */
public class RecordLabel implements Serializable {

    private long mId;
    private String mName;

    public long getId() {
        return mId;
    }

    public void setId(long value) {
        mId = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }
}
