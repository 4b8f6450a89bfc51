/*
 * Shows the album list for one artist by reusing AlbumListFragment and supplying the artist id,
 * the two load-result action names, the album context menu and the artist name as title.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.AlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * Fragment to fetch and display a list of all the albums of an artist.
 */
public class ArtistAlbumsFragment extends AlbumListFragment {

    private long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.os.Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing extra leave artistId at 0, and fetchAlbums then sends
            // that 0.
            artistId = bundle.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0L);
        }
    }

    @Override
    public String getLogTag() {
        return "DeezerArtistAlbumsFragment";
    }

    @Override
    protected String getFirstActionName() {
        // The first name marks a failed album load and the second a successful one; the base class
        // decides how they are used.
        return "com.solrovia.playfi.deezer.artist_albums_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.artist_albums_load_success";
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected AlbumDataSet fetchAlbums(int index) {
        // The page index is passed through unchanged, together with the artist id read in
        // onCreate.
        return deezerManager.getChartAlbums(artistId, index);
    }

    @Override
    protected CharSequence getActionBarTitle() {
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
}
