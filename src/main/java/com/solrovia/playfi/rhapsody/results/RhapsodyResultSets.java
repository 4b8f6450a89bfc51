/*
 * Holds Rhapsody result sets for tracks, albums, featured albums, artists, genres, playlists,
 * stations and posts, plus a list of pending intents. Keeping them in an androidx ViewModel lets
 * them outlive configuration changes of its owner. Every field is public, starts null, and is read
 * and assigned directly by callers.
 */
package com.solrovia.playfi.rhapsody.results;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenreResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

import java.util.ArrayList;

public class RhapsodyResultSets extends ViewModel {
    public RhapsodyTrackResultSet trackResults;
    public RhapsodyAlbumResultSet albumResults;
    public RhapsodyArtistResultSet artistResults;
    public RhapsodyGenreResultSet genreResults;
    public RhapsodyPlaylistResultSet playlistResults;
    public RhapsodyStationResultSet stationResults;
    public RhapsodyAlbumResultSet featuredAlbumResults;
    public RhapsodyPostsResultSet postsResults;
    public ArrayList<Intent> pendingIntents;
}
