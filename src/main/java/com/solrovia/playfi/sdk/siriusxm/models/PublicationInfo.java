/*
 * Holds an episode's access control identifier and expiry date as strings, with no date parsing
 * here. Episode.setAccessControlId creates one when needed, leaving the expiry date null until
 * setExpiryDate is called.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Publication details of an {@link Episode}: its access control identifier and expiry date.
 */
public class PublicationInfo implements Serializable {
    private String mAccessControlIdentifier;
    private String mExpiryDate;

    public PublicationInfo() {
    }

    public String getAccessControlIdentifier() {
        return mAccessControlIdentifier;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }

    public void setAccessControlIdentifier(String accessControlIdentifier) {
        this.mAccessControlIdentifier = accessControlIdentifier;
    }

    public void setExpiryDate(String expiryDate) {
        this.mExpiryDate = expiryDate;
    }
}
