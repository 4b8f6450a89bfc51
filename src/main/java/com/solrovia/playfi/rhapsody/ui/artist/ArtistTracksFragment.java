/*
 * Shows an artist's top tracks by filling the hooks of SearchableMenuFragment with values read
 * from the fragment arguments in onCreate. The artist id is the filter value, an artist image URL
 * is the sort value and the artist name is the group value. It also supplies the action names,
 * item menu and content category the base class uses.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.library.SearchableMenuFragment;

public class ArtistTracksFragment extends SearchableMenuFragment {
    private String artistId;
    private String artistName;

    @Override
    public String getLogTag() {
        return "RhapsodyArtistTracksFragment";
    }

    @Override
    protected String getTrackSource() {
        // Returns null, so the base class gets no track source from this fragment.
        return null;
    }

    @Override
    protected boolean shouldShowTopTracksHeader() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_success";
    }

    @Override
    protected String getFilterValue() {
        return artistId;
    }

    @Override
    protected String getSortValue() {
        // The sort value this fragment supplies is a medium-size artist image URL built from
        // artistId.
        return RhapsodyImageUrls.buildImageUrl(artistId, RhapsodyImageUrls.ImageType.TYPE_ARTIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getGroupValue() {
        return artistName;
    }

    @Override
    protected int getItemMenuResource() {
        return R.menu.rhapsody_artist_track_list_item_menu;
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.ARTIST;
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // If the arguments are missing, the filter value, group value and title are all null.
        if (args != null) {
            artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }
}
