/*
 * Serializable bean with a single name string, which stays null until setName runs.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * An artist of a cut.
 */
public class Artist implements Serializable {
    private String mName;

    public Artist() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
