/*
 * Supplies the settings for an artist list ordered by popularity: a task tag string, the failure
 * and success action names for its broadcasts, and its own log tag. All other behavior comes from
 * AbsArtistsFragment.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsArtistsFragment;

/**
 * Artists by Popularity fragment.
 */
public class ArtistPopularityFragment extends AbsArtistsFragment {

    @Override
    protected String getTaskTag() {
        return "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_success";
    }

    @Override
    public String getLogTag() {
        return "QQMusicPopularityFragment";
    }
}
