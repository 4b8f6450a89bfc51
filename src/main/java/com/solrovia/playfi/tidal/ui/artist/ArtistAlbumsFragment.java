/*
 * Shows one artist's albums of a single filter kind (albums, EPs and singles, or compilations) as
 * a paged list. The artist id, name and filter come from the fragment arguments in onCreate. The
 * inherited list code then calls loadAlbums with a limit and offset, and loadAlbums passes these
 * to the service together with the stored id and filter, so onCreate must run before any load.
 */
package com.solrovia.playfi.tidal.ui.artist;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumFilterType;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.tidal.ui.search.SearchMenuFragment;

/**
 * Album menu screen for Tidal artist detail
 */

public class ArtistAlbumsFragment extends SearchMenuFragment {

    private long artistId;
    private String artistName;
    private AlbumFilterType artistFilter;

    @Override
    protected AlbumResultSet loadAlbums(int limit, int offset) throws TidalException {
        // The limit and offset are passed through unchanged; the filter decides which kind of
        // release the service returns for this artist.
        return service.getArtistAlbums(artistId, artistFilter, limit, offset);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle arguments = getArguments();
        // getArguments is used without a null check, so this screen must be started with
        // arguments; a missing id reads as 0 and a missing name as null.
        artistId = arguments.getLong("com.solrovia.playfi.tidal.extra.artist_id");
        artistName = arguments.getString("com.solrovia.playfi.tidal.extra.artist_name");
        // The filter is stored under the key ending in filter_url, the same key the see-all
        // intents in ArtistContentsFragment fill; it is null if the key is absent.
        artistFilter = (AlbumFilterType) arguments.getSerializable("com.solrovia.playfi.tidal.extra.artist_filter_url");
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The artist name from the arguments becomes the action bar title, so a missing name gives
        // a null title.
        return artistName;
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
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.artist_albums_fail";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.artist_albums_success";
    }

    @Override
    public String getLogTag() {
        return "TidalArtistsTracksFragment";
    }

}
