/*
 * Serializable bean for one live station: an int ID, name, slogan, two square logo strings of
 * different sizes and the station's stream entries. Every field keeps its default, 0 or null,
 * until the matching setter runs. The getters do no copying or validation.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * A Radio.com live station, filled by the native layer through its setters.
 */
public class Station implements Serializable {
    private int mID;
    private String mName;
    private String mSlogan;
    private String mSquareLogoSmall;
    private String mSquareLogoLarge;
    /**
     * A station can carry several streams; the array is stored as given, so a null or empty array
     * means there are no stream entries to play.
     */
    private StationStream[] mStationStreams;

    public Station() {
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getSlogan() {
        return mSlogan;
    }

    public String getSquareLogoSmall() {
        return mSquareLogoSmall;
    }

    public String getSquareLogoLarge() {
        return mSquareLogoLarge;
    }

    public StationStream[] getStationStreams() {
        return mStationStreams;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setSlogan(String mSlogan) {
        this.mSlogan = mSlogan;
    }

    public void setSquareLogoSmall(String mSquareLogoSmall) {
        this.mSquareLogoSmall = mSquareLogoSmall;
    }

    public void setSquareLogoLarge(String mSquareLogoLarge) {
        this.mSquareLogoLarge = mSquareLogoLarge;
    }

    public void setStationStreams(StationStream[] mStationStreams) {
        this.mStationStreams = mStationStreams;
    }
}
