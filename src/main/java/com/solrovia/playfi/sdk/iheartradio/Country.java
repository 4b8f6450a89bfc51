/*
 * Serializable country entry with a name, a string id and an abbreviation. Each has a getter and a
 * setter, and all three start null.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mName;
    /**
     * The id is a String here, unlike the integer ids of Artist and Category.
     */
    private String mCountryId;
    private String mAbbreviation;

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public String getName() {
        return mName;
    }

    public void setAbbreviation(String abbreviation) {
        mAbbreviation = abbreviation;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public void setName(String name) {
        mName = name;
    }
}
