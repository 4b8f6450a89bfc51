/*
 * Keeps the most recent result sets for each content type (tracks, albums, artists, artist
 * bundles, radios, favorite playlists) and a list of pending intents in public fields. Because it
 * extends ViewModel, these survive configuration changes for as long as the owning scope lives.
 */
package com.solrovia.playfi.deezer.results;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.deezer.ui.artist.ArtistDataBundle;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;

import java.util.ArrayList;

public class DeezerResultsViewModel extends ViewModel {
    public TrackDataSet tracks;
    public AlbumDataSet albums;
    public ArtistDataSet artists;
    public ArtistDataBundle artistResults;
    public RadioDataSet radios;
    public ArrayList<Intent> pendingIntents;
    public FavoritePlaylistDataSet favoritePlaylists;
}
