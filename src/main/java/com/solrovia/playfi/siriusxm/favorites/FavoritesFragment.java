/*
 * Builds the top-level Favorites screen as a two-tab pager, with favorite channels at index 0 and
 * favorite shows at index 1, while BaseTabPagerFragment handles the tabs, title, theme and up
 * navigation.
 */
package com.solrovia.playfi.siriusxm.favorites;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays favorite channels and shows
 */
public class FavoritesFragment extends BaseTabPagerFragment {

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> items = new ArrayList<>();
        // Tab titles are upper-cased with the default locale, matching the other favorites pager.
        items.add(0, new FragmentTag(new FavoriteChannelsFragment(), getString(R.string.Channels).toUpperCase(Locale.getDefault())));
        items.add(1, new FragmentTag(new FavoriteShowsFragment(), getString(R.string.Shows).toUpperCase(Locale.getDefault())));
        return items;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "SiriusFavoritesFragment";
    }
}
