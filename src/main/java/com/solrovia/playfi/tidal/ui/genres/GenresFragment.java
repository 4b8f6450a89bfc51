/*
 * Configures a multi-section page for one genre taken from the fragment arguments. The content
 * type, empty state and explore category are fixed to genre, the bar title is the genre's name and
 * the menu is the generic search menu. Each see-all intent carries the same genre under one extra
 * key, with an action naming the albums, playlists or tracks list. The title and the intents read
 * the genre that onCreate loads, so they need onCreate to have run first.
 */
package com.solrovia.playfi.tidal.ui.genres;

import android.content.Intent;
import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;

/**
 * Custom {@link WhatsNewFragment} for the Tidal genres section.
 *
 * @see WhatsNewFragment
 */
public class GenresFragment extends WhatsNewFragment {
    /**
     * Two different ContentType2 types are in play, this nested one and the player one used by
     * getEmptyState, so both are written out in full.
     */
    @Override
    protected AbsMultiSectionFragment.ContentType2 getContentType() {
        return AbsMultiSectionFragment.ContentType2.TYPE_GENRE;
    }

    @Override
    protected com.solrovia.playfi.sdk.player.ContentType2 getEmptyState() {
        return com.solrovia.playfi.sdk.player.ContentType2.GENRE;
    }

    @Override
    protected ExploreCategory getExploreCategory() {
        return ExploreCategory.GENRE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle localBundle = getArguments();
        if (localBundle != null) {
            // Read under the same extra key the see-all intents write, so the lists opened from
            // here receive this genre under that key.
            genre = (Genre) localBundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected Intent getAlbumSeeAllIntent() {
        // With no genre loaded, the extra is put as null and the intent still carries the albums
        // action.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        intent.setAction("com.solrovia.playfi.tidal.genres_albums_fragment");
        return intent;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // A missing genre gives an empty title rather than null.
        String title = "";
        if (genre != null) {
            title = genre.getName();
        }
        return title;
    }

    @Override
    protected Intent getPlaylistSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        intent.setAction("com.solrovia.playfi.tidal.genres_playlists_fragment");
        return intent;
    }

    @Override
    protected Intent getTrackSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        intent.setAction("com.solrovia.playfi.tidal.genres_tracks_fragment");
        return intent;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.genres_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.genres_success";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "TidalGenresFragment";
}
