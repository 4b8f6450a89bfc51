/*
 * Track list for one artist. fetchTracks asks the LibraryManager singleton for that artist's songs
 * one page at a time, using the artist_id argument. The action bar shows the artist_name argument,
 * or a generic library title when the name is absent.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.search.MenuSearchTracksFragment;
import com.solrovia.playfi.qqmusic.ArtistSongsResult;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicException;

/**
 * Extension of {@link MenuSearchTracksFragment} but used for retrieving a list of Tracks for a specific Artist
 */
public class ArtistTracksFragment extends MenuSearchTracksFragment {
    @Override
    public ArtistSongsResult fetchTracks(LibraryManager qqMusicManager, int offset, int limit) throws QqMusicException {
       // Offsets are sent 1-based. A first page requested at offset 0 is sent as offset 1, and the
       // inherited offset field is also set to 1 so later paging continues from there.
       if (offset == 0){
            offset = 1;
            this.offset = 1;
       }
        // A missing arguments bundle or a missing artist_id gives an empty string id rather than
        // null.
        return LibraryManager.getInstance().loadArtistSongs((getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_id") != null) ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_id") : "",offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Falls back to the QQMusic_MusicLibrary string when no artist_name argument was passed.
        return (getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") != null) ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name") : getResources().getString(R.string.QQMusic_MusicLibrary);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.musiclibrary_artist_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.musiclibrary_artist_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "QQMusicArtistTracksFragment";
    }
    @Override
    protected int openNowPlaying() {
        return R.menu.generic_search_menu;
    }
}
