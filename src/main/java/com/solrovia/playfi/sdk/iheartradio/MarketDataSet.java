/*
 * Describes one market location by city, state and market, each as a string, with a getter and
 * setter per field that store and return values unchanged; nothing here checks that an id and its
 * matching name agree, so callers keep them consistent.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class MarketDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ids are strings rather than numbers, so they are kept exactly as given, including any
     * leading zeros, and compared as text.
     */
    private String mCityId;
    private String mStateId;
    private String mStateName;
    private String mStateAbbreviation;
    private String mCity;
    private String mMarketId;

    public String getCity() {
        return mCity;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getMarketId() {
        return mMarketId;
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

    public void setCity(String city) {
        mCity = city;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public void setMarketId(String marketId) {
        mMarketId = marketId;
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
