/*
 * Serializable bean of three image address strings: small, medium and large. Each stays null until
 * its own setter runs, and nothing here falls back from one size to another, so callers must check
 * each one for null.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * The image addresses of a station in three sizes.
 */
public class RhapsodyImage implements Serializable {

    private static final long serialVersionUID = 7638090918941405114L;

    private String mSmall;
    private String mMedium;
    private String mLarge;

    public String getSmall() {
        return mSmall;
    }

    public String getMedium() {
        return mMedium;
    }

    public String getLarge() {
        return mLarge;
    }

    public void setSmall(String small) {
        this.mSmall = small;
    }

    public void setMedium(String medium) {
        this.mMedium = medium;
    }

    public void setLarge(String large) {
        this.mLarge = large;
    }
}
