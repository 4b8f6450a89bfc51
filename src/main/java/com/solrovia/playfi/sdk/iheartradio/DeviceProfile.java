/*
 * Holds the single success flag of a device profile answer; it is false until setSuccess(true) is
 * called.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class DeviceProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean mbSuccess;

    public boolean isSuccess() {
        return mbSuccess;
    }

    public void setSuccess(boolean success) {
        mbSuccess = success;
    }
}
