/*
 * One service error entry: a numeric code, a description, a message array and an HTTP status.
 * CodeDataSet reads getCode to detect code 125.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mCode;
    private String mDescription;
    private String[] mMessageArray;
    /**
     * Read through getHttpCode and kept apart from mCode, which is the value CodeDataSet compares
     * with 125.
     */
    private int mHttpCode;

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String[] getMessageArray() {
        return mMessageArray;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMessageArray(String[] messageArray) {
        mMessageArray = messageArray;
    }
}
