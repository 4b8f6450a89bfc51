/*
 * Wraps an array of State entries behind one getter and one setter. The array is kept by reference
 * and is null until set.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class StateDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private State[] mStateInfo;

    public State[] getStateInfo() {
        return mStateInfo;
    }

    public void setStateInfo(State[] stateInfo) {
        mStateInfo = stateInfo;
    }
}
