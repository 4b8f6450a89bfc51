/*
 * Builds a three-tab pager of popular artists, albums and tracks under the Rhapsody theme and
 * title, with the search menu inherited from SearchMenuPanelFragment. The first tab shown comes
 * from the offset in RhapsodySingleton, and PopularPageListener writes that offset on every page
 * selection, so the two classes share that one value as the remembered tab.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuPanelFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <b>Description:</b> A Fragment for showing Rhapsody Popular data.
 */

public class PopularFragment extends SearchMenuPanelFragment {

    @Override
    protected int getInitialPage() {
        // Returns the last page index that PopularPageListener saved.
        return RhapsodySingleton.getInstance().getOffset();
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyPopularFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new PopularPageListener(this);
    }

    @Override
    protected List<FragmentTag> getPageItems() {

        // List positions are the page indexes, with 0 for artists, 1 for albums and 2 for tracks;
        // titles are upper-cased with the device's default locale.
        List<FragmentTag> items = new ArrayList<>();

        items.add(0, new FragmentTag(new TopArtistsFragment(), getResources().getString(R.string.Top_Artists).toUpperCase(Locale.getDefault())));
        items.add(1, new FragmentTag(new TopAlbumsFragment(), getResources().getString(R.string.Top_Albums).toUpperCase(Locale.getDefault())));
        items.add(2, new FragmentTag(new TopTracksFragment(), getResources().getString(R.string.Top_Tracks).toUpperCase(Locale.getDefault())));

        return items;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rhapsody_Popular;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }
}
