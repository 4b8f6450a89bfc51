package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Reporting implements Serializable {

    private static final long serialVersionUID = 1L;

    private Error[] mErrors;

    public Error[] getErrors() {
        return mErrors;
    }
}
