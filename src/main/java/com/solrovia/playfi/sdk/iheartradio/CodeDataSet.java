/*
 * Answer that carries a code string and an array of Error entries.
 * checkIfDeviceIsAlreadyRegistered scans those errors for one specific code.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CodeDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCode;
    private Error[] mErrors;

    public String getCode() {
        return mCode;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    /**
     * The service answers error 125 when this device is already registered.
     */
    public boolean checkIfDeviceIsAlreadyRegistered() {
        // A null array or null entries give false instead of throwing, and only an entry whose
        // code is exactly 125 gives true; for example, codes {401, 125} return true at the second
        // entry.
        if (mErrors != null) {
            for (Error error : mErrors) {
                if (error != null && error.getCode() == 125) {
                    return true;
                }
            }
        }
        return false;
    }
}
