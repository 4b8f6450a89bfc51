/*
 * Holds an integer client instance id and an error array.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class RegisterClient implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until setClientInstanceId is called.
     */
    private int mClientInstanceId;
    private Error[] mErrors;

    public int getClientInstanceId() {
        return mClientInstanceId;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setClientInstanceId(int clientInstanceId) {
        mClientInstanceId = clientInstanceId;
    }
}
