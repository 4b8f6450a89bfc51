/*
 * Loads the featured playlists for one genre, passed in its arguments by the playlist tab screen.
 * Loading, both broadcast action names and the title all read the genre directly. The fragment
 * therefore relies on being created with a genre argument.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsPlaylistFragment;

public class WhatsNewPlaylistsFragment extends AbsPlaylistFragment {

    private Genre genre;

    @Override
    protected PlaylistResultSet loadPlaylists(int index, int offset) throws TidalException {
        // The genre's path selects the playlists, and index and offset pass straight through to
        // the SDK.
        return this.tidalSdk.getPlaylists(this.genre.getPath(), getContentType(), index, offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getSerializable returns null when the key is absent, leaving genre null even though
            // arguments exist.
            this.genre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected String getFirstActionName() {
        // Action names include the genre path. For example, "pop" gives
        // "com.solrovia.playfi.tidal.whats_pop_playlists_fail".
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        // Matches the fail name above with a "_success" suffix, so both actions are unique to the
        // genre.
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_playlists_success";
    }

    protected ExploreCategory getContentType() {
        return ExploreCategory.FEATURED;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return genre.getName();
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewPlaylistsFragment";
    }
}
