/*
 * A code and message pair, both null until set. Because it is named Error, this class hides
 * java.lang.Error from simple-name use in its package, so code there that means the JVM type must
 * write it in full.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * An error SoundMachine returned: its code (e.g. "VALIDATION_FAILED") and message.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mErrorCode;
    private String mErrorMessage;

    public String getErrorCode(){ return mErrorCode; }
    public String getErrorMessage(){ return mErrorMessage; }

    public void setErrorCode(String errorCode) { mErrorCode = errorCode; }
    public void setErrorMessage(String errorMessage) { mErrorMessage = errorMessage; }
}
