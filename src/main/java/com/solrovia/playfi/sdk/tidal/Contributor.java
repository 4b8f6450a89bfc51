package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * A person credited on a track, with the role they had.
 */
public class Contributor implements Serializable {

    private String mName;
    private String mRole;

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String value) {
        mRole = value;
    }
}
