/*
 * Shows the QQMusic main menu as a two-row list, New Music and Music Library, on top of
 * SearchMenuFragment's list, theme and action-bar handling. A row tap sends a local navigation
 * broadcast that NavigationReceiver turns into the matching screen. The fragment sets a combined
 * back-arrow and logo home indicator, puts the theme's plain indicator back when its view is
 * destroyed, and clears FavoriteTracker each time its activity is created.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qqmusic.ui.search.SearchMenuFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class QQMusicMainMenuFragment extends SearchMenuFragment {

    /**
     * These positions must match the order in which getItems adds the rows: New Music first, then
     * Music Library.
     */
    private final int newMusicOption = 0;
    private final int libraryOption = 1;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue outValueIndicator = new TypedValue();
        // Resolves the logo from the themed context's ab_main_icon attribute and combines it with
        // the small back-arrow image into one drawable.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValueIndicator, true);
        int homeAsUpIndicatorResId = outValueIndicator.resourceId;
        int menuIconResId = AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);

        return AppSession.combineImages(getResources(), menuIconResId, homeAsUpIndicatorResId);
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Applied only when hosted by an AppCompatActivity that has an action bar, and
                // before super.onDestroyView() runs.
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
            }
        }

        super.onDestroyView();
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id,
                                final ListItem2 item){
        // Position 0 broadcasts the new-music action and position 1 the music-library action; any
        // other position only shows a toast.
        switch (position) {
            case newMusicOption:
                Intent newMusic = new Intent();
                newMusic.setAction("com.solrovia.playfi.qqmusic.new_music_fragment");
                getBroadcastManager().sendBroadcast(newMusic);
                break;

            case libraryOption:
                Intent musicLibrary = new Intent();
                musicLibrary.setAction("com.solrovia.playfi.qqmusic.music_library_fragment");
                getBroadcastManager().sendBroadcast(musicLibrary);
                break;
            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* clear the current "like" status */
        FavoriteTracker.getInstance().clear();
    }

    @Override
    protected List<ListItem2> getItems() {
        // Builds the two text-only rows with localized titles; adding a row or changing their
        // order means updating the position constants too.
        List<ListItem2> items = new ArrayList<>();
        ListItem2 mainNewMusic = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        mainNewMusic.setTitle(getResources().getString((R.string.QQMusic_NewMusic)));
        items.add(mainNewMusic);
        ListItem2 mainMusicLibrary = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        mainMusicLibrary.setTitle(getResources().getString((R.string.QQMusic_MusicLibrary)));
        items.add(mainMusicLibrary);
        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.QQMusic_MainMenu);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public String getLogTag() {
        return "QQMusicMainMenuFragment";
    }
}
