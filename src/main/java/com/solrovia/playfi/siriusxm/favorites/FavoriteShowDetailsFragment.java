/*
 * Presents a two-tab pager under the Favorites title, with the favorite channels list first and a
 * ShowContentsFragment for one show second. The show tab receives this fragment's arguments, as
 * built by FavoritesMainFragment.createShowDetailsFragment, only when they carry a show id. The
 * fragment listens to its own pager, records the selected tab in selectedPosition and returns it
 * from getInitialPage, which FavoritesMainFragment reads to decide whether back navigation leaves
 * the details state.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.siriusxm.featured.ShowContentsFragment;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class that displays the show details in the contents of the fragment.
 */
public class FavoriteShowDetailsFragment extends BaseTabPagerFragment implements ViewPager.OnPageChangeListener {

    /**
     * This stays 0 until onPageSelected reports a page change.
     */
    private int selectedPosition;

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        final List<FragmentTag> items = new ArrayList<>();
        items.add(0, new FragmentTag(new FavoriteChannelsFragment(), getResources()
                .getString(R.string.Channels).toUpperCase(Locale.getDefault())));

        final FragmentTag secondItem;

        final Fragment showContentFragment = new ShowContentsFragment();
        // The whole bundle is handed over, including the show name and favorites flag, but only
        // when a show id is present; otherwise the show tab gets no arguments.
        if (this.getArguments() != null && this.getArguments().containsKey("com.solrovia.playfi.siriusxm.show_id")) {
            showContentFragment.setArguments(this.getArguments());
        }
        secondItem = new FragmentTag(showContentFragment, getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault()));

        items.add(1, secondItem);
        return items;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // The fragment is its own listener, so onPageSelected can track the selected page.
        return this;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Index 1 is the show tab, added second in getPageItems.
        setCurrentPage(1);  // Set page to shows page
    }

    @Override
    protected int getInitialPage() {
        // Returns the last page reported by onPageSelected, or 0 before any report.
        return selectedPosition;  // Position stored by onPageSelected
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "SiriusFavoritesShowDetailsFragment";
    }
}
