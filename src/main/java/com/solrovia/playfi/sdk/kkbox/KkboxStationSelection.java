/*
 * Serializable holder that pairs a fetched station data set with a list of favorite ids and gives
 * a combined item count.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description Model class to store station selection
 */
public class KkboxStationSelection implements Serializable {


    private StationDataSet stationData;

    private ArrayList<String> favoriteIds;

    public void setStationData(StationDataSet stationDataSet){

        this.stationData = stationDataSet;

    }

    public ArrayList<String> getFavoriteIds() {

        return favoriteIds;

    }

    public StationDataSet getStationData() {

        return stationData;

    }

    public int getItemCount(){

        // Sums the station array length and the favorite list size, counting null parts as zero; 5
        // stations and 2 favorites give 7.
        int stationDataCount = 0;
        int favoriteCount = 0;

        if(stationData != null && stationData.getStations() != null){
            stationDataCount += stationData.getStations().length;
        }


        if(favoriteIds != null){
            favoriteCount = favoriteIds.size();
        }

        return stationDataCount + favoriteCount;

    }

    /**
     * The list is stored as given, so later changes by the caller show through getFavoriteIds and
     * getItemCount.
     */
    public void setFavoriteIds(ArrayList<String> favoriteIds) {

        this.favoriteIds = favoriteIds;


    }
}
