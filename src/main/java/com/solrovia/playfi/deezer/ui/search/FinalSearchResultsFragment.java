/*
 * Pages the results of one submitted query in three tabs: tracks, artists and albums. Each tab is
 * a separate fragment that reads the same query argument. The selected tab index is stored in
 * DeezerSingleton through setPageSize and read back by getInitialPage, so the next results screen
 * opens on the last chosen tab. The fragment is its own page change listener, and only page
 * selection does anything.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FinalSearchResultsFragment extends BaseTabPagerFragment implements ViewPager.OnPageChangeListener {

    private String query;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // Stores the selected tab index. Indices match the order in getPageItems: 0 tracks, 1
        // artists, 2 albums.
        DeezerSingleton.getInstance().setPageSize(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the query is null, and the children receive null under the key.
        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }

    }

    @Override
    protected int getInitialPage() {
        return DeezerSingleton.getInstance().getPageSize();
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        Bundle args;
        List<FragmentTag> fragments = new ArrayList<FragmentTag>();

        // One Bundle is shared by all three children. Each reads the same key in its own onCreate.
        args = new Bundle();
        args.putString("com.solrovia.playfi.deezer.extra.search_query", query);

        Fragment trackSearchResultsFragment = new SearchTrackResultsFragment();
        trackSearchResultsFragment.setArguments(args);

        Fragment artistSearchResultsFragment = new SearchArtistResultsFragment();
        artistSearchResultsFragment.setArguments(args);

        Fragment albumSearchResultsFragment = new SearchAlbumResultsFragment();
        albumSearchResultsFragment.setArguments(args);

        // Tab titles are upper-cased in the device locale. The fixed positions 0 to 2 are the
        // indices onPageSelected and getInitialPage work with.
        fragments.add(0, new FragmentTag(trackSearchResultsFragment, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        fragments.add(1, new FragmentTag(artistSearchResultsFragment, getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        fragments.add(2, new FragmentTag(albumSearchResultsFragment, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));

        return fragments;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Empty_Action_Bar_Title;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return "DeezerFullSearchResultsFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

}
