/*
 * A plain holder of five artist fields with no checks: the id is a long and popularity an int,
 * both 0 until set, and the strings start null. No serialVersionUID is declared, so the JVM
 * derives one from the class's shape, and adding or removing members makes earlier serialized
 * artists unreadable.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A TIDAL artist as the native library returns it.
 */
public class Artist implements Serializable {

    private long mId;
    private String mName;
    private String mPicture;
    private String mType;
    private int mPopularity;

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

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String value) {
        mPicture = value;
    }

    public String getType() {
        return mType;
    }

    public void setType(String value) {
        mType = value;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public void setPopularity(int value) {
        mPopularity = value;
    }
}
