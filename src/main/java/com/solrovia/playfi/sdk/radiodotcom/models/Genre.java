/*
 * Serializable bean holding one genre as an int ID and a name string; both stay at 0 and null
 * until their setters run after the no-argument constructor.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * A Radio.com station genre, listed by name.
 */
public class Genre implements Serializable {
    private int mID;
    private String mName;

    public Genre() {
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
