/*
 * Describes one state or region with id, name and abbreviation strings and links it to a Country
 * object.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class State implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mStateId;
    private String mStateName;
    private String mStateAbbreviation;
    /**
     * Holds a reference to the Country object, not a copy, and is serialized along with the State.
     * Java serialization therefore needs Country to be serializable as well.
     */
    private Country mCountry;

    public Country getCountry() {
        return mCountry;
    }

    public String getStateAbbreviation() {
        return mStateAbbreviation;
    }

    public String getStateId() {
        return mStateId;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setCountry(Country country) {
        mCountry = country;
    }

    public void setStateAbbreviation(String stateAbbreviation) {
        mStateAbbreviation = stateAbbreviation;
    }

    public void setStateId(String stateId) {
        mStateId = stateId;
    }

    public void setStateName(String stateName) {
        mStateName = stateName;
    }
}
