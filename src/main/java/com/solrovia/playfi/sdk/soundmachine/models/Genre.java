/*
 * A serializable id and name pair, both null until set, with no checks; the fixed serialVersionUID
 * keeps old serialized forms readable after compatible changes.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * A music genre of the catalogue.
 */
public class Genre implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mId;
    private String mName;

    public String getId(){ return mId; }
    public String getName(){ return mName; }

    public void setId(String id) { mId = id; }
    public void setName(String name) { mName = name; }
}
