/*
 * Lists the episodes of one podcast. onCreate reads a serialized Podcast from the fragment
 * arguments, and that one object feeds the header images and text, the action bar title and the
 * episode query. Each of those getters dereferences the field, so the arguments must carry a
 * podcast before any of them is called.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.d.EpisodeLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsEpisodesFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * This class is responsible for showing a list of episodes under a particular podcast.
 */

public class EpisodesFragment extends AbsEpisodesFragment implements EpisodeLoader {

    /**
     * Stays null when no arguments were supplied.
     */
    private Podcast podcast;

    /**
     * The background and the art both use the podcast image, so the header shows one picture in
     * two roles.
     */
    @Override
    protected String getHeaderBackgroundUrl() {
        return podcast.getImage();
    }

    @Override
    protected String getHeaderArtUrl() {
        return podcast.getImage();
    }

    @Override
    protected String getHeaderLine2() {
        return podcast.getTitle();
    }

    @Override
    protected String getHeaderLine3() {
        return podcast.getDescription();
    }

    /**
     * Swaps the incoming (offset, limit) into the singleton's (limit, offset) order and filters by
     * this podcast's id alone.
     */
    @Override
    public EpisodeDataSet fetchEpisodes(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        return singleton.getEpisodes(limit, offset, new int[]{podcast.getID()});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast requires the extra to be a Podcast, and any other serialized type throws
            // ClassCastException here.
            podcast = (Podcast) getArguments().getSerializable("com.solrovia.playfi.radiodotcom.extra.podcast_model");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return podcast.getTitle();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment.episodes_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment.episodes_success";
    }

    @Override
    public String getLogTag() {
        return "EpisodesFragment";
    }
}
