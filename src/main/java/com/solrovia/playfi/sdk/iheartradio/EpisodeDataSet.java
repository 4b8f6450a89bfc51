/*
 * One set of episodes together with its meta string and a Link object. The getters return the
 * stored references, which are null until the matching setter runs.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Data answered by the iHeartRadio service.
 */
public class EpisodeDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mMeta;
    private Link mLink;
    private Episode[] mEpisodes;

    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    public Link getLink() {
        return mLink;
    }

    public String getMeta() {
        return mMeta;
    }

    /**
     * Despite the singular name, this replaces the whole mEpisodes array that getEpisodes returns.
     */
    public void setEpisode(Episode[] episodes) {
        mEpisodes = episodes;
    }

    public void setLink(Link link) {
        mLink = link;
    }

    public void setMeta(String meta) {
        mMeta = meta;
    }
}
