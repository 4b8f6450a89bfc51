/*
 * Mutable holder that carries a fragment's loader to a background task. A fragment sets its
 * podcast, station or episode loader, and the task reads it back to fetch a page. The tasks also
 * copy position and shuffle into their success broadcasts.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import com.solrovia.playfi.radiodotcom.ui.d.EpisodeLoader;
import com.solrovia.playfi.radiodotcom.ui.d.PodcastLoader;
import com.solrovia.playfi.radiodotcom.ui.d.StationLoader;

/**
 * Holds the loaders and options handed to the loader tasks.
 */
public class ParameterHolder {

    private PodcastLoader podcastListener;
    private StationLoader stationListener;
    private EpisodeLoader itemListener;
    private Object parameter;
    /**
     * No method in this class assigns position or shuffle, so their getters return the defaults 0
     * and false.
     */
    private int position;
    private boolean shuffle;

    public EpisodeLoader getItemListener() {
        return itemListener;
    }

    public PodcastLoader getPodcastListener() {
        return podcastListener;
    }

    public int getPosition() {
        return position;
    }

    public StationLoader getStationListener() {
        return stationListener;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    /**
     * Prints only parameter; the loaders are left out.
     */
    @Override
    public String toString() {
        return "Parameter{" +
                "mParameter=" + parameter +
                '}';
    }

    public void setItemListener(EpisodeLoader listener) {
        itemListener = listener;
    }

    public void setPodcastListener(PodcastLoader listener) {
        podcastListener = listener;
    }

    public void setStationListener(final StationLoader listener) {
        this.stationListener = listener;
    }
}
