/*
 * Tab pager for local music with seven tabs (Songs, Artists, Albums, Playlists, Genres, Podcasts,
 * Folders), their titles upper-cased in the default locale. It opens on the tab index last stored
 * in the application preferences. It installs a PageChangeListener that writes the selected index
 * back under the same key. The index is a plain position, so stored values keep their meaning only
 * while getPageItems keeps this order. When its view is destroyed, it sets the action bar's
 * home-as-up indicator back to the theme's attribute value.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalMusicTabsFragment extends BaseTabPagerFragment {

    @Override public String getLogTag() {
        return "LocalMusicTabsFragment";
    }

    @Override protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override protected int getTitleResId() {
        return R.string.Music;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Set the icon of the home button
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity with a support action bar is touched; otherwise no indicator
        // is reset.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemeContext(), R.attr.homeAsUpIndicator));
            }
        }
    }

    /**
     * PageChangeListener writes the same key literal, so the two must stay in step.
     */
    private final String categoryPrefKey = "MediaBrowserLastKnownBrowsingCategory";


    private PodcastsFragment createPodcastsFragment() {
        return new PodcastsFragment();
    }

    private SongsFragment createSongsFragment() {
        return new SongsFragment();
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
    }

    @Override protected int getInitialPage() {
        // Get currently selected tab for local music browsing
        int lastKnownIndex = getActivity().getSharedPreferences("com.philips.playfi.applicationpreferences", Context.MODE_PRIVATE).getInt(categoryPrefKey,0);
        Logger.debug(logTag, "getCurrentPageIndex - " + lastKnownIndex);

        return lastKnownIndex;
    }

    @Override protected Drawable getHomeIndicatorDrawable() {
        // Combines the theme's small back arrow with the music list icon into one drawable.
        return AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small),
                R.drawable.music_player_list_icon);
    }

    @Override protected ViewPager.OnPageChangeListener getPageChangeListener() {
        // Returns a new listener on each call; it holds this fragment for logging and for reaching
        // the activity.
        return new PageChangeListener(this);
    }

    @Override protected List<FragmentTag> getPageItems() {
        Resources resources = getResources();
        Locale locale = Locale.getDefault();
        // Titles are upper-cased with the default locale, so case rules follow the device
        // language.
        String songs = resources.getString(R.string.Songs).toUpperCase(locale);
        String artists = getString(R.string.Artists).toUpperCase(locale);
        String albums = getString(R.string.Albums).toUpperCase(locale);
        String playlists = resources.getString(R.string.Playlists).toUpperCase(locale);
        String genres = getString(R.string.Genres).toUpperCase(locale);
        String podcasts = getString(R.string.Podcasts).toUpperCase(locale);
        String folders = getString(R.string.Folders).toUpperCase(locale);

        List<FragmentTag> items = new ArrayList<>();
        // The order here defines the saved page indices: 0 is Songs, 6 is Folders.
        items.add(new FragmentTag(createSongsFragment(), songs));
        items.add(new FragmentTag(new ArtistsFragment(), artists));
        items.add(new FragmentTag(new AlbumsFragment(), albums));
        items.add(new FragmentTag(new PlaylistsFragment(), playlists));
        items.add(new FragmentTag(new GenresTabFragment(), genres));
        items.add(new FragmentTag(createPodcastsFragment(), podcasts));
        items.add(new FragmentTag(new FoldersTabFragment(), folders));

        return items;
    }
}
