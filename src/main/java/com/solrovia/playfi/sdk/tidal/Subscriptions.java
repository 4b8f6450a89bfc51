/*
 * Four strings describing a subscription, each stored as given and null until set. The highest
 * sound quality stays a string here and is never turned into an AudioQuality, and the validity end
 * is not parsed, so any comparison is left to the caller.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * The user's TIDAL subscription: its type, status and the highest sound quality it allows.
 */
public class Subscriptions implements Serializable {

    private String mType;
    private String mStatus;
    private String mHighestSoundQuality;
    private String mValidUntil;

    public String getType() {
        return mType;
    }

    public void setType(String value) {
        mType = value;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String value) {
        mStatus = value;
    }

    public String getHighestSoundQuality() {
        return mHighestSoundQuality;
    }

    public void setHighestSoundQuality(String value) {
        mHighestSoundQuality = value;
    }

    public String getValidUntil() {
        return mValidUntil;
    }

    public void setValidUntil(String value) {
        mValidUntil = value;
    }
}
