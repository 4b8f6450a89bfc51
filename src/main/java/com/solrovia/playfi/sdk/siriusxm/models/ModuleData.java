package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Module settings of a content list: how often (in seconds) it should be refreshed.
 */
public class ModuleData implements Serializable {
    private int mUpdateFrequency;

    public ModuleData() {
    }

    public int getUpdateFrequency() {
        return mUpdateFrequency;
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.mUpdateFrequency = updateFrequency;
    }
}
