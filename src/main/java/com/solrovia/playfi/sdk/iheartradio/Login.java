/*
 * Holds a session id, a numeric profile id and an error array, each stored and returned unchanged
 * with no checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Login implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mSessionId;
    private Error[] mErrors;
    /**
     * A primitive long, so it reads 0 until setProfileId runs and an unset profile cannot be told
     * apart from id 0.
     */
    private long mProfileId;

    public Error[] getErrors() {
        return mErrors;
    }

    public long getProfileId() {
        return mProfileId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setProfileId(long profileId) {
        mProfileId = profileId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
