package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The answer to a media consumption report: status 1 is success, -1 failure.
 */
public class MediaConsumptionResponse implements Serializable {
    private int mStatus;

    public MediaConsumptionResponse() {
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
