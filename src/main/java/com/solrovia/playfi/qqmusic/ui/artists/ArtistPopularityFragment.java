package com.solrovia.playfi.qqmusic.ui.artists;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsArtistsFragment;

/**
 * Artists by Popularity fragment.
 */
public class ArtistPopularityFragment extends AbsArtistsFragment {

    /**
     * This class supplies only the action names and tag. Loading and list building come from
     * AbsArtistsFragment.
     */
    @Override
    protected String getArtistTracksAction() {
        return "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_success";
    }

    @Override
    protected String getFragmentTag() {
        return "QQMusicPopularityFragment";
    }
}
