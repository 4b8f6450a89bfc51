/*
 * Serializable holder that pairs one episode with its podcast. The two are set separately through
 * setters and read back through getters. Both start null.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

public class VtunerCommonDataSet implements Serializable {

    /**
     * Serializing this object also serializes both fields, so their runtime types must be
     * serializable as well.
     */
    private VtunerEpisode episode;
    private Podcast2 podcast;

    public VtunerCommonDataSet() {
        //empty public constructor
    }

    /**
     * Set the vTuner Episode class related to this class
     */
    public void setEpisode(VtunerEpisode vtunerEpisode) {
        this.episode = vtunerEpisode;
    }

    public VtunerEpisode getEpisode() {
        return episode;
    }

    /**
     * Set the vTuner Podcast related to this class.
     */
    public void setPodcast(Podcast2 vtunerPodcast) {
        this.podcast = vtunerPodcast;
    }

    public Podcast2 getPodcast() {
        return podcast;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VtunerCommonDataSet{");
        // A null field is printed as "null", so toString works on an empty instance.
        stringBuilder.append("mVtunerEpisode=").append(episode);
        stringBuilder.append(", mVtunerPodcast=").append(podcast);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
