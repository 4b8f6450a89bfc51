/*
 * Holds the last loaded KKBox results, one public field per kind, plus a list of pending intents.
 * None of it is synchronized, and each field is null until some caller assigns it. As a ViewModel
 * it outlives configuration changes of its owner, so values assigned before such a change are
 * still present after it.
 */
package com.solrovia.playfi.kkbox.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.kkbox.KkboxStationSelection;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

import java.util.ArrayList;

/**
 * KKBox view model class.  It is used to save common data for KKBox activity and fragments.
 */
public class KKBoxViewModel extends ViewModel {

    public SearchDataSet searchResults;

    public KkboxStationSelection libraryData;

    public StationDataSet stations;

    public CategoryDataSet categories;

    public ArtistDataSet artists;

    public PlaylistDataSet playlists;

    public AlbumDataSet albums;

    public TrackDataSet tracks;

    public ArrayList<Intent> pendingIntents;

}
