/*
 * Carries a code and a message through getters only; in this package the simple name Error means
 * this class, not java.lang.Error.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Data answered by the KKBOX service.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mCode;
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
