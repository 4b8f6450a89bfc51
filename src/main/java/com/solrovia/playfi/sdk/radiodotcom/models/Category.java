/*
 * Holds a podcast category's int id and name as a serializable bean; the id reads 0 and the name
 * null until set.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * A Radio.com podcast category, listed by name.
 */
public class Category implements Serializable {
    private int mID;
    private String mName;

    public Category() {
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
