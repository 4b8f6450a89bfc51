/*
 * Describes one marker on the stream, where the layer type string tells which payload applies: cut
 * data for a song or episode data for an episode. Both payload fields are independent and start
 * null, and nothing ties them to the layer type string. Readers should therefore null-check the
 * payload they pick.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * A marker on the stream: a cut (song) or an episode, with its start time (a timestamp) and
 * duration in seconds.
 */
public class Marker implements Serializable {
    private String mLayerType;
    private String mAbsoluteTimeStamp;
    /**
     * An int count of seconds that defaults to 0. The start is kept as a string timestamp, so
     * working out an end time first means parsing mAbsoluteTimeStamp.
     */
    private int mDuration;
    private String mConsumptionInfo;
    private CutLayerData mCutLayerData;
    private EpisodeLayerData mEpisodeLayerData;

    public Marker() {
    }

    public String getLayerType() {
        return mLayerType;
    }

    public String getAbsoluteTimeStamp() {
        return mAbsoluteTimeStamp;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getConsumptionInfo() {
        return mConsumptionInfo;
    }

    public CutLayerData getCutLayerData() {
        return mCutLayerData;
    }

    public EpisodeLayerData getEpisodeLayerData() {
        return mEpisodeLayerData;
    }

    public void setLayerType(String layerType) {
        this.mLayerType = layerType;
    }

    public void setAbsoluteTimeStamp(String absoluteTimeStamp) {
        this.mAbsoluteTimeStamp = absoluteTimeStamp;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setConsumptionInfo(String consumptionInfo) {
        this.mConsumptionInfo = consumptionInfo;
    }

    public void setCutLayerData(CutLayerData cutLayerData) {
        this.mCutLayerData = cutLayerData;
    }

    public void setEpisodeLayerData(EpisodeLayerData episodeLayerData) {
        this.mEpisodeLayerData = episodeLayerData;
    }
}
