package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * An error answered by the server, or built by the app for its error dialog: brief, text, code and the actions offered.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mBrief;
    private String mErrorString;
    private int mErrorCode;
    private ErrorOption[] mOptions;
    private boolean mShouldLogout;

    public String getBrief() {
        return mBrief;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public ErrorOption[] getOptions() {
        return mOptions;
    }

    public boolean shouldLogout() {
        return mShouldLogout;
    }

    public void setBrief(String brief) {
        mBrief = brief;
    }

    public void setErrorString(String errorString) {
        mErrorString = errorString;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setOptions(ErrorOption[] options) {
        mOptions = options;
    }

    /**
     * Marks the error as one that signs the user out.
     */
    public void setShouldLogout() {
        mShouldLogout = true;
    }
}
