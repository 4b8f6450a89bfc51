package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * A playback session; it reports the client type that expired it, if any.
 */
public class RhapsodySession implements Serializable {

    private static final long serialVersionUID = 6129390396633207570L;

    private String mId;
    private String mExpiredByClientType;

    public String getId() {
        return mId;
    }

    public String getExpiredByClientType() {
        return mExpiredByClientType;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setExpiredByClientType(String expiredByClientType) {
        this.mExpiredByClientType = expiredByClientType;
    }
}
