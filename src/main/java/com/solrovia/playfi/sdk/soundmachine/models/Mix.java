package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * A mix (a station built from a blend of styles), or a schedule of them.
 */
public class Mix implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mId;
    private String mName;
    private String mDescription;

    public String getId(){ return mId; }
    public String getName(){ return mName; }
    public String getDescription(){ return mDescription; }

    public void setId(String id) { mId = id; }
    public void setName(String name) { mName = name; }
    public void setDescription(String description) { mDescription = description; }
}
