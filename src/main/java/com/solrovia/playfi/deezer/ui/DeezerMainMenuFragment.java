/*
 * Builds the Deezer main menu as a fixed list of eight entries and turns each tap into a local
 * broadcast that asks another component to open the matching screen. getItems and onItemClick3
 * share one ordering, and the list index is the only link between an entry and its action. The
 * Flow entry is the exception: it checks the current zone's player and either reopens the running
 * user radio or starts a new radio. The fragment also puts a combined back-arrow indicator on the
 * action bar, restores the theme's indicator when its view goes away, and clears the
 * DeezerSingleton session on destroy.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BaseSearchMenuTabFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu of the Deezer section.
 */
public class DeezerMainMenuFragment extends BaseSearchMenuTabFragment {
    /**
     * Set in onAttach from AppSession.getInstance(). launchRadio reads the current zone from it,
     * so Flow only works once the fragment is attached.
     */
    private AppSession playerManager;

    private void launchRadio() {
        PlayerManager playerFacade = PlayerManager.getInstance();
        // The radio counts as already running only if all three tests pass for the current zone:
        // it is playing or paused, its source kind is DEEZER_RADIO, and DeezerFacade is in
        // USER_RADIO mode. For example, a paused user radio reopens the now-playing screen instead
        // of restarting. An ARTIST_RADIO session in the same zone fails the last test, so a new
        // radio is started.
        boolean radioIsPlaying = (playerFacade.isPlaying(playerManager.getCurrentZone())
                || playerFacade.isPaused(playerManager.getCurrentZone()))
                && playerFacade.getSourceKind(playerManager.getCurrentZone()) == MediaSourceType.DEEZER_RADIO
                && DeezerFacade.getInstance().getRadioMode() == DeezerRadioMode.USER_RADIO;

        if (radioIsPlaying) {
            openNowPlaying();
        } else {
            startDefaultRadio();
        }
    }

    /**
     * Passes null in place of an artist to loadRadio, together with this fragment's broadcast
     * manager.
     */
    private void startDefaultRadio() {
        DeezerSingleton.getInstance().loadRadio(null, getBroadcastManager());
    }

    /**
     * Only broadcasts the now_playing_radio_fragment action; the screen change is left to the
     * receiver of that action.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Resolves the theme's ab_main_icon attribute and the ic_arrow_back_small resource, then
     * merges them with AppSession.combineImages, with the arrow id first and the main-menu icon
     * second.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue typedValue = new TypedValue();

        Theme theme = getThemedContext().getTheme();
        theme.resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int mainMenuIconId = typedValue.resourceId;

        int arrowBackIconId = AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);

        return AppSession.combineImages(getResources(), arrowBackIconId, mainMenuIconId);
    }

    /**
     * The action bar belongs to the activity and outlives this view, so the theme's own
     * homeAsUpIndicator is put back here; otherwise the combined image would stay on the next
     * screen. Nothing is done when the host is not an AppCompatActivity or has no support action
     * bar.
     */
    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                int resId = AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator);
                actionBar.setHomeAsUpIndicator(resId);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The base teardown runs first, then the session held by DeezerSingleton is cleared.
        super.onDestroy();
        DeezerSingleton.getInstance().getSession().clear();
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 item) {
        // Positions follow the order built in getItems: 0 Flow, 1 Explore, 2 Charts, 3 Radio
        // Channels, 4 My Playlists, 5 My Albums, 6 My MP3, 7 Settings. Reordering or inserting an
        // entry there means renumbering these cases. Any other position matches no case and does
        // nothing.
        switch (position) {
            case 0:
                launchRadio();
                break;
            case 1:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_explore_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 2:
                // The intent variable declared in case 1 is reassigned here and in later cases,
                // because the whole switch body is one scope.
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_charts_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_radio_category");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 4:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_my_playlists");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 5:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_my_albums");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 6:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_my_mp3");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 7:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.deezer.launch_settings_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        playerManager = AppSession.getInstance();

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
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    /**
     * Builds a new list on every call with eight LIST_ITEM_ART_TEXT entries. Each entry gets a
     * string title and a deezer_menu_icon drawable id passed through setTextColor.
     */
    @Override
    protected List<ListItem2> getItems() {
        ArrayList<ListItem2> listItems = new ArrayList<>();

        ListItem2 flowItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        flowItem.setTitle((CharSequence) getResources().getString(R.string.Flow));
        flowItem.setTextColor(R.drawable.deezer_menu_icon_flow);
        listItems.add(flowItem);

        ListItem2 exploreItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        exploreItem.setTitle((CharSequence) getResources().getString(R.string.Explore));
        exploreItem.setTextColor(R.drawable.deezer_menu_icon_explore);
        listItems.add(exploreItem);

        ListItem2 chartsItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        chartsItem.setTitle((CharSequence) getResources().getString(R.string.Charts));
        chartsItem.setTextColor(R.drawable.deezer_menu_icon_charts);
        listItems.add(chartsItem);

        ListItem2 radioItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        radioItem.setTitle((CharSequence) getResources().getString(R.string.Radio_Channels));
        radioItem.setTextColor(R.drawable.deezer_menu_icon_radio);
        listItems.add(radioItem);

        ListItem2 playlistsItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        playlistsItem.setTitle((CharSequence) getResources().getString(R.string.My_Playlists));
        playlistsItem.setTextColor(R.drawable.deezer_menu_icon_playlists);
        listItems.add(playlistsItem);

        ListItem2 albumsItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        albumsItem.setTitle((CharSequence) getResources().getString(R.string.My_Albums));
        albumsItem.setTextColor(R.drawable.deezer_menu_icon_albums);
        listItems.add(albumsItem);

        ListItem2 mp3Item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        mp3Item.setTitle((CharSequence) getResources().getString(R.string.My_MP3));
        mp3Item.setTextColor(R.drawable.deezer_menu_icon_mymp3);
        listItems.add(mp3Item);

        ListItem2 settingsItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        settingsItem.setTitle((CharSequence) getResources().getString(R.string.Settings));
        settingsItem.setTextColor(R.drawable.deezer_menu_icon_settings);
        listItems.add(settingsItem);

        return listItems;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.deezer.search_fragment";
    }

    @Override
    public String getLogTag() {
        return "DeezerMainMenuFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The action bar shows no title text next to the combined indicator.
        return "";
    }
}
