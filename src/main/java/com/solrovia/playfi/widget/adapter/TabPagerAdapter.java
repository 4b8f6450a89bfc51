/*
 * Backs a ViewPager with a list of FragmentTag entries, each supplying one page's fragment and its
 * title. The list passed in is kept by reference, so later changes to it show through in the
 * count, the pages and the titles.
 */
package com.solrovia.playfi.widget.adapter;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.widget.FragmentTag;

import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<FragmentTag> items;


    public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, List<FragmentTag> items) {
        super(fragmentManager);
        // A null list is rejected here, so getCount can call size() without a check; an empty list
        // yields zero pages.
        if (items == null) {
            throw new IllegalArgumentException("List of items can't be null, should atleast be an"
                    + "empty list");
        }

        this.items = items;
    }


    @Override
    public int getCount () {
        return items.size();
    }

    @Override
    public Fragment getItem (int position) {
        return items.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return items.get(position).getTag();
    }

    public void setItemTitle(int position, String tag) {
        // Only the upper bound is checked here; a negative position reaches List.get, which throws
        // IndexOutOfBoundsException.
        if(position >= getCount()) {
            throw new IllegalArgumentException("");
        }
        // Only the stored tag changes; getPageTitle returns the new value on its next call.
        items.get(position).setTag(tag);
    }
}
