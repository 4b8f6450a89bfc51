/*
 * Builds the four chart tabs for BaseTabPagerFragment: tracks, albums, artists and playlists. Each
 * tab pairs a new fragment with its title upper-cased in the default locale. The class also
 * supplies the Charts title, the Deezer theme and a log tag.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.playlists.ChartsPlaylistsFragment;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *   Display the Tabs that house the 4 Deezer Charts Fragment views. The 4 tabs are specifically Tracks, Albums, Artists, Playlists.
 * </pre>
 */
public class ChartsTabFragment extends BaseTabPagerFragment {

    @Override
    protected List<FragmentTag> getPageItems() {
        // Every call creates new fragment instances; the explicit indexes 0 to 3 fix the tab
        // order, with tracks first and playlists last.
        ArrayList<FragmentTag> fragmentTags = new ArrayList<>();
        fragmentTags.add(0, new FragmentTag(new ChartTracksFragment(), getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        fragmentTags.add(1, new FragmentTag(new ChartAlbumsFragment(), getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        fragmentTags.add(2, new FragmentTag(new ChartArtistsFragment(), getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        fragmentTags.add(3, new FragmentTag(new ChartsPlaylistsFragment(), getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault())));
        return fragmentTags;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Charts;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getLogTag() {
        return "DeezerChartsTabFragment";
    }

}
