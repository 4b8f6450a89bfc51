/*
 * Holds a country code, a subscription type string, a supported flag and an error array for one
 * user.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class UserSubscriptionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCountryCode;
    /**
     * Defaults to false, so isSupported reports unsupported until setSupported(true) runs.
     */
    private boolean mbSupported;
    private Error[] mErrors;
    /**
     * Free text with no fixed set of values enforced here, and null until set.
     */
    private String mSubscriptionType;

    public String getCountryCode() {
        return mCountryCode;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public String getSubscriptionType() {
        return mSubscriptionType;
    }

    public boolean isSupported() {
        return mbSupported;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setSubscriptionType(String subscriptionType) {
        mSubscriptionType = subscriptionType;
    }

    public void setSupported(boolean supported) {
        mbSupported = supported;
    }
}
