/*
 * Builds the Tidal Rising screen as tabbed pages taken from the first genre in the shared genre
 * results, with the search menu and action fixed by SearchToolbarFragment. onCreate captures the
 * genre results once, and getPageItems later reads that field to decide which pages exist, so
 * onCreate must have run first. Each page fragment receives the same genre object in its
 * arguments, and the home indicator is a back arrow laid over the theme's main icon background.
 */
package com.solrovia.playfi.tidal.ui.rising;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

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
 * {@link Fragment} that controls the Rising Tidal UI.
 */
public class RisingFragment extends SearchToolbarFragment {
    /**
     * Captured in onCreate and possibly null; getPageItems treats null, or no genres, as no pages
     * at all.
     */
    private GenreResultSet genreResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genreResults = TidalManager.getInstance().getGenreResults();
    }

    @Override
    protected Drawable getHomeIndicatorDrawable() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getThemeContext().getTheme();
        // Resolves the theme's main icon attribute to a resource id, which serves as the
        // background beneath the small back arrow.
        theme.resolveAttribute(com.philips.playfi.R.attr.ab_main_icon, typedValue, true);
        int iconBackgroundResId = typedValue.resourceId;
        // Merges the themed small back arrow with that background into the single drawable used as
        // the home indicator.
        Drawable backIconDrawable = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemeContext(), com.philips.playfi.R.attr.ic_arrow_back_small), iconBackgroundResId);
        return backIconDrawable;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> pageItemList = new ArrayList<>();

        // A null result set, a null genre array or an empty array each return the empty list
        // before the index below could fail.
        if (genreResults == null || genreResults.getGenres() == null || genreResults.getGenres().length <= 0) {
            return pageItemList;
        }

        // Insert position for the next page, so Albums always precedes Tracks: with both pages,
        // albums go to 0 and tracks to 1; with tracks alone, tracks go to 0.
        int pageIndex = 0;
        // Only the first genre is used, and any further genres in the array are ignored.
        Genre currentGenre = genreResults.getGenres()[0];

        //Rising Albums Page
        if (currentGenre.isHasAlbums()) {
            Fragment albumFragment = new RisingAlbumsFragment();
            Bundle args = new Bundle();
            // Both pages get the same genre object under the same extra key.
            args.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", currentGenre);
            albumFragment.setArguments(args);
            // The tab title is the localized label upper-cased with the device's default locale.
            pageItemList.add(pageIndex, new FragmentTag(albumFragment, getContext().getString(com.philips.playfi.R.string.Albums).toUpperCase(Locale.getDefault())));
            pageIndex++;
        }

        //Rising Tracks Page
        if (currentGenre.isHasTracks()) {
            Fragment trackFragment = new RisingTracksFragment();
            Bundle args = new Bundle();
            args.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", currentGenre);
            trackFragment.setArguments(args);
            // With no albums and no tracks flags set, the list stays empty even though a genre
            // exists.
            pageItemList.add(pageIndex, new FragmentTag(trackFragment, getContext().getString(com.philips.playfi.R.string.Tracks).toUpperCase(Locale.getDefault())));
        }

        return pageItemList;
    }

    @Override
    protected int getTitleResId() {
        return com.philips.playfi.R.string.Tidal_Rising;
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_Tidal;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "TidalRisingFragment";
    }
}
