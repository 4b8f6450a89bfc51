/*
 * Builds a tabbed discovery screen whose pages come from the first genre that TidalManager
 * returns. onCreate fetches the genre set once, and getPageItems turns it into an albums tab, a
 * tracks tab or both, with each tab fragment given that genre in its arguments. The other
 * overrides supply the title, the theme, the tab layout and a home icon that combines a back arrow
 * with the main icon.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.SearchToolbarFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class extends the {@link SearchToolbarFragment} and provides tracks and albums screen
 */
public class DiscoveryFragment extends SearchToolbarFragment {
    private GenreResultSet genreResultSet;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        TidalManager tidalManager = TidalManager.getInstance();
        // The result may be null; getPageItems checks for that before using it.
        genreResultSet = tidalManager.getGenres();
    }

    @Override
    protected int getTitleResId() {
        return R.string.Tidal_Discovery;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected Drawable getHomeIndicatorDrawable() {
        TypedValue icon = new TypedValue();
        // The ab_main_icon attribute is resolved from the theme, and its resource id is then
        // combined with the theme's small back-arrow image.
        getThemeContext().getTheme().resolveAttribute(R.attr.ab_main_icon, icon, true);
        int iconColor = icon.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small), iconColor);
    }

    @Override
    public String getLogTag() {
        return "TidalDiscoveryFragment";
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        return true;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> fragmentTags = new ArrayList<>();
        int index = 0;
        // Only genres[0] is used; a null set, a null array or an empty array gives an empty list
        // and so no tabs.
        if(genreResultSet != null && genreResultSet.getGenres() != null && genreResultSet.getGenres().length > 0) {
            Genre genre = genreResultSet.getGenres()[0];
            if (genre.isHasAlbums()) {
                Fragment fragment = new DiscoveryAlbumsFragment();
                Bundle args = new Bundle();
                args.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                fragment.setArguments(args);
                // The index places the tabs in order. If both flags are set, albums go to 0 and
                // tracks to 1; if only tracks is set, tracks go to 0.
                fragmentTags.add(index++, new FragmentTag(fragment, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
            }
            if (genre.isHasTracks()) {
                Fragment fragment = new DiscoveryTracksFragment();
                Bundle args = new Bundle();
                args.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                fragment.setArguments(args);
                fragmentTags.add(index, new FragmentTag(fragment, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
            }
        }
        return fragmentTags;
    }
}
