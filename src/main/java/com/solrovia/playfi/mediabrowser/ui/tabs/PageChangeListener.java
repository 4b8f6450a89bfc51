/*
 * Saves each newly selected tab position into the application preferences, under the key
 * LocalMusicTabsFragment reads for its initial page; the two scroll callbacks do nothing.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.Logger;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final LocalMusicTabsFragment owner;

    PageChangeListener(LocalMusicTabsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug(owner.logTag, "onPageSelected - " + position);
        // Save last selected index
        SharedPreferences preferences = owner.getActivity().getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("MediaBrowserLastKnownBrowsingCategory", position);
        // apply() writes in the background, so the UI thread is not blocked by the save.
        editor.apply();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
