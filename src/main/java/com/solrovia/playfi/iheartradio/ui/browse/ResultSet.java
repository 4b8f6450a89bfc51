/*
 * Carries the loaded states and cities together as one Serializable value, so both travel in a
 * single intent extra; only the states have a getter.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;

import java.io.Serializable;

/**
 * Convenience class for the resulting content set received from iHeartRadio.
 */
public class ResultSet implements Serializable{

    /**
     * Both fields start null until their setters run, and must themselves be serializable for the
     * object to be written.
     */
    private CitiesDataSet cities;
    private StateDataSet states;

    public void setCities(CitiesDataSet cities){
        this.cities = cities;
    }

    public StateDataSet getStates() {
        return states;
    }

    public void setStates(StateDataSet states){
        this.states = states;
    }
}
