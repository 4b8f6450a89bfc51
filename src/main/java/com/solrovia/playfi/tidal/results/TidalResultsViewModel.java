/*
 * Holds Tidal result sets for albums, artists, playlists, genres and tracks, plus a list of
 * intents and a widget state, as public fields with no logic. Because it extends the lifecycle
 * ViewModel, these values outlive configuration changes such as rotation.
 */
package com.solrovia.playfi.tidal.results;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.MultiSectionResults;

import java.util.ArrayList;

public class TidalResultsViewModel extends ViewModel {

    public AlbumResultSet albums;
    public ArtistResultSet artists;
    public PlaylistResultSet playlists;
    public GenreResultSet genres;
    public TrackResultSet tracks;
    public ArrayList<Intent> intents;
    public MultiSectionResults widgetState;

}
