/*
 * Serializable bean for the signed-in account; its fields are set one at a time through setters
 * and read back unchanged. Booleans default to false and ints to 0. An instance whose setters
 * never ran therefore reads as not suspended, unable to stream anywhere and with a zero skip
 * limit.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * The signed-in user: id, e-mail, subscription tier and state, where they may stream, and the
 * radio skip limit (skips per window of minutes).
 */
public class RhapsodyUserDetials implements Serializable {

    private static final long serialVersionUID = 4790752757937923822L;

    private String mId;
    private String mEmail;
    private String mTierCode;
    private String mState;
    private boolean mSuspended;
    /**
     * Home devices and mobile have separate flags, so one can be true while the other is false.
     */
    private boolean mCanStreamOnHomeDevice;
    private boolean mCanStreamOnMobile;
    /**
     * Number of skips allowed within the window held in mSkipLimitMinutes; for example, 6 and 60
     * would mean six skips per hour. Nothing here counts skips or enforces the limit.
     */
    private int mSkipLimit;
    private int mSkipLimitMinutes;

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getTierCode() {
        return mTierCode;
    }

    public String getState() {
        return mState;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    public boolean isCanStreamOnHomeDevice() {
        return mCanStreamOnHomeDevice;
    }

    public boolean isCanStreamOnMobile() {
        return mCanStreamOnMobile;
    }

    public int getSkipLimit() {
        return mSkipLimit;
    }

    public int getSkipLimitMinutes() {
        return mSkipLimitMinutes;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setTierCode(String tierCode) {
        this.mTierCode = tierCode;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public void setSuspended(boolean suspended) {
        this.mSuspended = suspended;
    }

    public void setCanStreamOnHomeDevice(boolean canStreamOnHomeDevice) {
        this.mCanStreamOnHomeDevice = canStreamOnHomeDevice;
    }

    public void setCanStreamOnMobile(boolean canStreamOnMobile) {
        this.mCanStreamOnMobile = canStreamOnMobile;
    }

    public void setSkipLimit(int skipLimit) {
        this.mSkipLimit = skipLimit;
    }

    public void setSkipLimitMinutes(int skipLimitMinutes) {
        this.mSkipLimitMinutes = skipLimitMinutes;
    }
}
