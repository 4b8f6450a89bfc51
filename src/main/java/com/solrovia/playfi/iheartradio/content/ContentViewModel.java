/*
 * Holds browse results, data sets, streaming info and pending intents as plain public fields, so
 * they outlive configuration changes as a ViewModel does. Nothing here loads, checks or clears
 * them, and each starts as null until a caller assigns it.
 */
package com.solrovia.playfi.iheartradio.content;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.iheartradio.ui.browse.ResultSet;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.EpisodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.PodcastDataSet;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;

import java.util.ArrayList;

/**
 * ViewModel for iHeartRadio content.
 */
public class ContentViewModel extends ViewModel {
    //==============================================================================================
    // Public Member Variables
    //==============================================================================================

    public ResultSet contentList;

    /**
     * The fields are independent: setting one does not reset the others, so data from an earlier
     * request stays until it is overwritten.
     */
    public CuratedPlaylists curatedPlaylists;
    public EpisodeDataSet episodes;
    public GenreDataSet genres;
    public LiveStationDataSet liveStations;
    public PodcastDataSet podcasts;
    public CategoryDataSet categories;
    public SearchSuperSet searchResults;
    public ForYouDataSet forYou;
    public UserCollectionInfo userCollection;
    public RecentPlayListInfo recentPlaylists;
    public StreamingUrlInfo streamingUrlInfo;
    /**
     * Starts null like the rest, so the list must be created before intents are added to it.
     */
    public ArrayList<Intent> pendingIntents;
}
