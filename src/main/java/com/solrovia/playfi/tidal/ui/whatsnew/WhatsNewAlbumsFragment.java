/*
 * Loads the featured albums for one genre, passed in its arguments by the album tab screen.
 * Without a genre it queries an empty path, uses generic broadcast action names and shows an empty
 * title. The per-genre action names keep each tab's load results apart.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

public class WhatsNewAlbumsFragment extends AbsAlbumsFragment {

    private Genre genre;

    @Override
    protected AlbumResultSet loadAlbums(int index, int offset) throws TidalException {
        // The genre's path selects the albums, and index and offset pass straight through to the
        // service.
        if (this.genre != null) {
            return this.service.getAlbums(this.genre.getPath(), getContentType(), index, offset);
        }
        return this.service.getAlbums("", getContentType(), index, offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Checking for the key first leaves genre null when the fragment was created without a
        // genre.
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.tidal.extra.genre_object")) {
            this.genre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected String getFirstActionName() {
        if (genre != null) {
            // Each genre gets its own action names, so tabs do not receive each other's
            // broadcasts. For example, the path "rock" gives
            // "com.solrovia.playfi.tidal.whats_rock_albums_fail".
            return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_albums_fail";
        }
        return "com.solrovia.playfi.tidal.whats_new_album_fail";
    }

    /**
     * Protected, so a subclass can override it to request a category other than FEATURED.
     */
    protected ExploreCategory getContentType() {
        return ExploreCategory.FEATURED;
    }

    @Override
    protected String getSecondActionName() {
        if (genre != null) {
            return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_albums_success";
        }
        return "com.solrovia.playfi.tidal.whats_new_album_success";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        if (genre != null) {
            return this.genre.getName();
        }
        return "";
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewAlbumsFragment";
    }
}
