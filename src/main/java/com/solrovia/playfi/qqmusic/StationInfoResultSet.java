/*
 * Wraps the station array that QQMusicParser.parseStations builds; the array stays null when that
 * parser gets a null list.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class StationInfoResultSet implements Serializable{

    /** Station details are stored as an object array.*/
    @SuppressWarnings("CanBeFinal")
    private StationInfo[] stations;

    public StationInfoResultSet() {
    }

    public void setStations(StationInfo[] paramArrayList) {
        this.stations = paramArrayList;
    }

    public StationInfo[] getStations() {
        return this.stations;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an unset array, and each element uses the toString that
        // StationInfo inherits from Object.
        return "StationInfoResultSet{" + ", mStationsInfo=" + Arrays.toString(stations) + '}';
    }
}
