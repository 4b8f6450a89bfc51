/*
 * Serializable named group of Station2 objects. The name and the stations start null and are set
 * through setters, and toString lists each station through Arrays.toString.
 */
package com.solrovia.playfi.pandora2;

import java.io.Serializable;
import java.util.Arrays;

public class StationCategory
        implements Serializable
{
    private String name;

    private Station2[] stations;

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Station2[] getStations()
    {
        // Returns the stored array itself rather than a copy.
        return stations;
    }

    @Override
    public String toString()
    {
        return "Category{" +
                "mCategoryName='" + name + '\'' +
                ", mStations=" + Arrays.toString(stations) +
                '}';
    }

    public void setStations(Station2[] stations)
    {
        this.stations = stations;
    }
}
