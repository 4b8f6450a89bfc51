/*
 * Sets up the top-tracks screen for one genre by feeding genre values into SearchableMenuFragment.
 * The genre id and name read in onCreate serve as filter value, group value, track source and
 * action bar title, and a medium genre image URL is the sort value. The genre content type, theme,
 * shuffle header, search menu and the broadcast action names are also given here.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;

/**
 *
 * Displays top tracks for a specific genre.
 *
 */
public class BrowseGenreTracksFragment extends SearchableMenuFragment {
    /**
     * Both are null when no arguments bundle is present, and then every value derived from them is
     * null as well.
     */
    private String genreId;
    private String genreName;

    @Override
    protected String getFilterValue() {
        return genreId;
    }

    @Override
    protected String getSortValue() {
        // Builds the medium-size genre image URL from genreId and returns it as the sort value.
        return RhapsodyImageUrls.buildImageUrl(genreId, RhapsodyImageUrls.ImageType.TYPE_GENRE, RhapsodyImageUrls
                .ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getGroupValue() {
        return genreName;
    }

    @Override
    protected String getTrackSource() {
        // The genre id doubles as the track source, the same value getFilterValue returns.
        return genreId;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.GENRE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return String.format(getResources().getString(R.string.Rhapsody_String_Top_Tracks), genreName);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        // Fail action for this screen; the success action follows.
        return "com.solrovia.playfi.rhapsody.browse_genre_track_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_track_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseGenreTracksFragment";
    }

    @Override
    protected boolean hasShuffleHeader() {
        return true;
    }

    @Override
    protected int showNowPlaying() {
        // Returns the generic search menu resource rather than a flag.
        return R.menu.generic_search_menu;
    }
}
