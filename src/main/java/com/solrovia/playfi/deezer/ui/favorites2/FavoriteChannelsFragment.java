/*
 * Builds a two-tab pager screen in the Deezer theme. The first tab holds favorite artists and the
 * second holds favorite radios under a genres label, each titled with its localized string in
 * upper case.
 */
package com.solrovia.playfi.deezer.ui.favorites2;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Deezer favorite channels screen layout.
 * This screen displays tabs to show favorite artists and genres.
 */
public class FavoriteChannelsFragment extends BaseTabPagerFragment {

    @Override
    protected List<FragmentTag> getPageItems() {
        ArrayList<FragmentTag> fragmentTagList = new ArrayList<>();
        // Tab order follows the list indices, with artists at 0 and genres at 1. Upper-casing uses
        // the device's default locale.
        fragmentTagList.add(0, new FragmentTag(new FavoriteArtistsFragment(), getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        fragmentTagList.add(1, new FragmentTag(new FavoriteRadiosFragment(), getResources().getString(R.string.Genres).toUpperCase(Locale.getDefault())));
        return fragmentTagList;
    }

    @Override
    protected int getTitleResId() {
        return R.string.My_Favorite_Radio;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getLogTag() {
        return "DeezerFavoriteChannelsFragment";
    }
}
