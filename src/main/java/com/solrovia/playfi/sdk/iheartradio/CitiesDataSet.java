/*
 * Holds the cities of one service answer as an array, null until setCities is called and returned
 * by reference.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class CitiesDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private City[] mCities;

    public City[] getCities() {
        return mCities;
    }

    public void setCities(City[] cities) {
        mCities = cities;
    }
}
