/*
 * Holds the current picks, one each of station, podcast, episode, market, genre and category, plus
 * a list of intents, in public fields of a ViewModel so they outlive configuration changes.
 * Nothing here sets or checks them, so each starts as null.
 */
package com.solrovia.playfi.radiodotcom.ui.f;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

import java.util.ArrayList;

public class SelectionViewModel extends ViewModel {
    public StationDataSet station;
    public PodcastDataSet podcast;
    public EpisodeDataSet episode;
    public MarketDataSet market;
    public GenreDataSet genre;
    public CategoryDataSet category;
    public ArrayList<Intent> pendingIntents;
}
