/*
 * Immutable, serializable pairing of an on-demand episode with the show it belongs to, so that
 * both can be passed together as one value.
 */
package com.solrovia.playfi.siriusxm.aod;

import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;

import java.io.Serializable;

public class EpisodeShowPair implements Serializable {
    private final Episode episode;
    private final AODShow show;

    public EpisodeShowPair(Episode episode, AODShow show) {
        this.episode = episode;
        this.show = show;
    }

    public AODShow getShow() {
        return show;
    }

    public Episode getEpisode() {
        return episode;
    }
}
