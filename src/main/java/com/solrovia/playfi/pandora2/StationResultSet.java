/*
 * Serializable wrapper around one Station2 array that is stored and returned without copying.
 * toString prints each station through Arrays.toString, or prints null when no array was set.
 */
package com.solrovia.playfi.pandora2;

import java.io.Serializable;
import java.util.Arrays;

public class StationResultSet
        implements Serializable
{
    private Station2[] stations;

    public void setStations(Station2[] stations)
    {
        this.stations = stations;
    }

    public Station2[] getStations()
    {
        return stations;
    }

    @Override
    public String toString()
    {
        return "PandoraStationResultSet{" +
                "mPandoraStations=" + Arrays.toString(stations) +
                '}';
    }
}
