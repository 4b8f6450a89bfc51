/*
 * Tabbed screen for one artist with two pages: popularity at index 0 and alphabetical at index 1,
 * both built with this fragment's own arguments. The alphabetical tab title is a format string
 * filled with the current letter. Reselecting tab 1 broadcasts the action that asks for the
 * alphabet picker. A letter chosen there reaches onSelected when AlphabetSelectionReceiver finds
 * this fragment as the list's parent, and onSelected then rewrites the tab title. The letter is
 * kept across recreation through onSaveInstanceState.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.qqmusic.ui.search.SearchFragmentBase;
import com.solrovia.playfi.qqmusic.ui.widgets.TextSelectionListener;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link SearchFragmentBase} for displaying a PlayFi {@link SlidingTabLayout} with a List of Tab's which will display
 * the specific Artist's Tracks sorted by 1) Popularity and 2) Alphabetical
 */
public class CategoryFragment extends SearchFragmentBase implements SlidingTabLayout.OnTabReselectedListener, TextSelectionListener {

    /**
     * Taken from the artist_name argument and used as the screen title; it stays null when no
     * arguments were passed.
     */
    private String artistName;
    /**
     * The letter shown in the alphabetical tab title; it is set in onCreate and replaced by
     * onSelected.
     */
    private String alphabet;
    /**
     * Set in onAttach; onTabReselected sends through it, so a reselect before attach would find it
     * null.
     */
    private LocalBroadcastManager activityManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activityManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            artistName = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name");
        }

        if (savedInstanceState == null) {
            // The default letter comes from a string resource rather than a literal.
            alphabet = getResources().getString(R.string.QQMusic_A);
        } else {
            alphabet = savedInstanceState.getString("com.solrovia.playfi.qqmusic.ui.musiclibrary.alphabet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the letter is written here; onCreate reads it back under the same key.
        outState.putString("com.solrovia.playfi.qqmusic.ui.musiclibrary.alphabet", alphabet);
    }

    @Override
    public void onSelected(String alphabet) {
        this.alphabet = alphabet;

        // Index 1 is the alphabetical tab built in getPageItems. For example, after the letter "B"
        // is picked, the uppercased format string is filled with "B".
        updateTabTitle(1, String.format(getResources().getString(R.string.QQMusic_Alphabetical).toUpperCase(Locale.getDefault()), this.alphabet));
    }


    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> items = new ArrayList<>();

        Fragment popularityFragment = new ArtistPopularityFragment();

        if (getArguments() != null) {
            // Both pages are given the same Bundle object, so each sees the artist id and name.
            popularityFragment.setArguments(getArguments());
        }


        items.add(0, new FragmentTag(popularityFragment, getResources().getString(R.string.QQMusic_Popularity).toUpperCase(Locale.getDefault())));

        Fragment alphabeticalFragment = new AlphabeticalFragment();

        if (getArguments() != null) {
            alphabeticalFragment.setArguments(getArguments());
        }

        // The title uses the letter as it stands when the pages are built, so a restored letter
        // shows at once.
        items.add(1, new FragmentTag(alphabeticalFragment, String.format(getResources().getString(R.string.QQMusic_Alphabetical).toUpperCase(Locale.getDefault()), alphabet)));

        return items;
    }

    @Override
    public void onTabReselected(int index) {
        // Only reselecting the alphabetical tab asks for the picker; reselecting popularity does
        // nothing.
        if (index == 1) {
            // Alphabetical Tab is being tapped, show alphabet picker dialog

            Intent alphaPickerDialogIntent = new Intent();
            alphaPickerDialogIntent.setAction("com.solrovia.playfi.qqmusic.alpha_picker_dialog_fragment");

            // The picker is not shown here; whatever receives this action on the same broadcast
            // manager has to show it.
            activityManager.sendBroadcast(alphaPickerDialogIntent);
        }
    }
    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public String getLogTag() {
        return "QQMusicCategoryByFragment";
    }

    @Override
    protected SlidingTabLayout.OnTabReselectedListener getTabReselectedListener() {
        // Returning this fragment is what routes tab reselects to onTabReselected.
        return this;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        return true;
    }
}
