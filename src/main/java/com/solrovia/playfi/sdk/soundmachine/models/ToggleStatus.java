package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The state of a like or block toggle: 1 when set, 0 when cleared.
 */
public class ToggleStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private int mStatus;

    public int getStatus(){ return mStatus; }

    public void setStatus(int status) { mStatus = status; }
}
