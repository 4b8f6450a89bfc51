/*
 * Hosts four My Music pages as tabs of a view pager: playlists, artists, albums and tracks, in
 * that order. The selected tab position is saved in secure preferences on every page change, and
 * it is read back as the initial page. refresh finds each page through the tag the pager adapter
 * gives it and calls refresh on every page that implements Refreshable. settings is set in
 * onCreate and must exist before page selection or the initial-page lookup run.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.tidal.ui.Refreshable;
import com.solrovia.playfi.tidal.ui.search.SearchToolbarFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyMusicFragment extends SearchToolbarFragment implements Refreshable, ViewPager.OnPageChangeListener {

    private SecureSharedPreferences settings;

    /**
     * Builds the same tag format that FragmentPagerAdapter gives its pages, joining the fixed
     * number with the position. If that number differs from the one the adapter used,
     * findFragmentByTag returns null and the page is skipped.
     */
    private static String getFragmentTag(int viewPagerId) {
        return "android:switcher:" + ((int) 2131362820) + ":" + viewPagerId;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Tidal_My_Collection;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    public String getLogTag() {
        return "TidalMyMusicFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored as a string, and getInitialPage parses it back. For example,
        // selecting the albums tab stores "2".
        settings.putString("MyMusicSelectedTab", String.valueOf(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SecureSharedPreferences.getInstance(getActivity());
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void refresh() {
        PagerAdapter fa = (FragmentPagerAdapter) getPagerAdapter();
        // Pages are refreshed only when the adapter reports at least four; with fewer, none of
        // them are refreshed.
        if (fa != null && fa.getCount() >= 4) { // 4 tabs, index 0-3 inclusive
            for (int ii = 0; ii < fa.getCount(); ++ii) {
                // A page the adapter has not created yet comes back null, fails the instanceof
                // check and is skipped.
                Fragment fragment = getChildFragmentManager().findFragmentByTag(getFragmentTag(ii));
                if (fragment instanceof Refreshable) {
                    Refreshable refreshableItem = (Refreshable) fragment;
                    refreshableItem.refresh();
                }
            }
        }
    }

    @Override
    protected int getInitialPage() {
        // With nothing saved, the default "0" opens the playlists tab. A stored value that is not
        // a number makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(settings.getString2("MyMusicSelectedTab", String.valueOf(0)));
    }

    @Override
    protected Drawable getHomeIndicatorDrawable() {
        TypedValue result = new TypedValue();
        // Passing true resolves references, so result.resourceId holds the final resource behind
        // the theme's main icon attribute.
        getThemeContext().getTheme().resolveAttribute(R.attr.ab_main_icon, result, true);
        int attributeResId = result.resourceId;

        int backIcon = AppSession.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small);
        // The back arrow and the main icon are merged into a single drawable for the home
        // indicator.
        Drawable backIconDrawable = AppSession.combineImages(this.getResources(), backIcon, attributeResId);
        return backIconDrawable;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        // The order of these adds fixes each tab's position (0 playlists, 1 artists, 2 albums, 3
        // tracks), which the saved tab index relies on.
        List<FragmentTag> pages = new ArrayList<>();
        int currentIndex = 0;
        pages.add(currentIndex++, new FragmentTag(new MyMusicPlaylistsFragment(), this.getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault())));
        pages.add(currentIndex++, new FragmentTag(new MyMusicArtistsFragment(), this.getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        pages.add(currentIndex++, new FragmentTag(new MyMusicAlbumsFragment(), this.getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        // The last add uses currentIndex without incrementing it, so tracks lands at index 3.
        pages.add(currentIndex, new FragmentTag(new MyMusicTracksFragment(), this.getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        return pages;
    }

}
