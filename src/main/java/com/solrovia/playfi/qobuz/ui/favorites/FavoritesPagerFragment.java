package com.solrovia.playfi.qobuz.ui.favorites;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment container that holds a view pager that will manage the favorites tracks, albums, and artists displays.
 */
public class FavoritesPagerFragment extends BaseTabPagerFragment implements Refreshable {
    /**
     * Position of the page with the favorite Qobuz albums.
     */
    private static final int FRAGMENT_POS_FAVORITES_ALBUMS = 0;
    /**
     * Position of the page with the favorite Qobuz tracks.
     */
    private static final int FRAGMENT_POS_FAVORITES_TRACKS = 1;
    /**
     * Position of the page with the favorite Qobuz artists.
     */
    private static final int FRAGMENT_POS_FAVORITES_ARTISTS = 2;

    /**
     * Builds the tag under which the pager adapter registers the fragment of a page.
     *
     * @param position The position of the item.
     * @return An Android tag that can be used to identify the fragment.
     */
    private static String getSwitcherTag(int position) {
        // Must match the tag the adapter gives each page, or refresh finds no fragment. For
        // example, position 2 gives "android:switcher:" + R.id.qobuz_viewpager + ":2", the artists
        // page.
        return "android:switcher:" + R.id.qobuz_viewpager + ":" + position;
    }

    @Override
    public void refresh() {
        PagerAdapter adapter = (FragmentPagerAdapter) getPagerAdapter();
        // Refreshes only once the adapter holds at least three pages. Pages with no fragment under
        // their tag, or whose fragment is not Refreshable, are skipped.
        if (adapter != null && adapter.getCount() >= 3) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getSwitcherTag(i));
                if (fragment instanceof Refreshable) {
                    Refreshable refreshable = (Refreshable)fragment;
                    refreshable.refresh();
                }
            }
        }
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> entries = new ArrayList<>();

        Fragment fragItem = new FavoritesAlbumsFragment();
        // Tab titles are upper-cased with the device's default locale.
        FragmentTag pagerItem = new FragmentTag(fragItem, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault()));
        // Pages must be added in FRAGMENT_POS_* order. add(index, item) past the current list size
        // throws IndexOutOfBoundsException, so inserting position 2 first would fail.
        entries.add(FRAGMENT_POS_FAVORITES_ALBUMS, pagerItem);

        fragItem = new FavoritesTracksFragment();
        pagerItem = new FragmentTag(fragItem, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
        entries.add(FRAGMENT_POS_FAVORITES_TRACKS, pagerItem);

        fragItem = new FavoritesArtistsFragment();
        pagerItem = new FragmentTag(fragItem, getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault()));
        entries.add(FRAGMENT_POS_FAVORITES_ARTISTS, pagerItem);

        return entries;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Favourites;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getLogTag() {
        return "QobuzFavoritesFragment";
    }
}
