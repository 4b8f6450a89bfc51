/*
 * Serializable city entry with a name, a string id, an abbreviation and the State it belongs to.
 * Every field has a getter and a setter and starts null.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mName;
    private String mCityId;
    private String mAbbreviation;
    /**
     * Nested object, so Java serialization of a City also serializes this State, which has to be
     * Serializable for that to succeed when it is non-null.
     */
    private State mStateInfo;

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getName() {
        return mName;
    }

    public State getStateInfo() {
        return mStateInfo;
    }

    public void setAbbreviation(String abbreviation) {
        mAbbreviation = abbreviation;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStateInfo(State stateInfo) {
        mStateInfo = stateInfo;
    }
}
