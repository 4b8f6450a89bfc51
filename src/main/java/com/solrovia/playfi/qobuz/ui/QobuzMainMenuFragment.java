/*
 * Shows a top-level menu of five entries and turns a tap on each into a local broadcast whose
 * action names the screen to open. The position handled in onItemClick3 must match the order built
 * in getItems, so adding or moving an item means changing both methods. The action bar uses a
 * custom up indicator that joins a back arrow with the theme's main icon, and onDestroyView puts
 * the theme's default indicator back.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.BaseSearchMenuTabFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class QobuzMainMenuFragment extends BaseSearchMenuTabFragment {

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the theme attribute to a resource id, following references because of the true
        // flag. The arrow drawable is then combined with it into one indicator image.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getThemedContext().getTheme();
        theme.resolveAttribute(R.attr.ab_main_icon_full, typedValue, true);

        int resolvedResId = typedValue.resourceId;

        int arrowDrawableResId = AppSession.getThemeResourceId(getThemedContext(),R.attr.ic_arrow_back_small);
        return AppSession.combineImages(getResources(), arrowDrawableResId, resolvedResId);
    }

    @Override
    public void onDestroyView() {
        // Restored before super.onDestroyView, so the activity's action bar does not keep the
        // combined arrow-and-icon indicator after this screen is gone.
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity){
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if(actionBar!=null){
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        QobuzUiManager uiManager = QobuzUiManager.getInstance();
        // Each return to this menu empties the tracks manager's id list.
        uiManager.getTracksManager().clearIds();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Positions follow getItems: 0 discover, 1 playlists, 2 favorites, 3 purchases, 4
        // settings. Any other position only shows a toast.
        switch (position) {
            case 0:
                Intent discoverIntent = new Intent("com.solrovia.playfi.qobuz.discover_fragment");
                getBroadcastManager().sendBroadcast(discoverIntent);
                break;
            case 1:
                Intent playlistIntent = new Intent("com.solrovia.playfi.qobuz.playlists_fragment");
                getBroadcastManager().sendBroadcast(playlistIntent);
                break;
            case 2:
                Intent favoritesIntent = new Intent("com.solrovia.playfi.qobuz.favorites_fragment");
                getBroadcastManager().sendBroadcast(favoritesIntent);
                break;
            case 3:
                Intent purchasesIntent = new Intent("com.solrovia.playfi.qobuz.purchases_fragment");
                getBroadcastManager().sendBroadcast(purchasesIntent);
                break;
            case 4:
                Intent settingsIntent = new Intent("com.solrovia.playfi.qobuz.settings_fragment");
                getBroadcastManager().sendBroadcast(settingsIntent);
                break;
            default:
                Toast.makeText(getActivity(),"Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    protected List<ListItem2> getItems() {
        // The order of additions here fixes the positions used by onItemClick3. Each item passes
        // its menu icon drawable id through setTextColor.
        List<ListItem2> listItems = new ArrayList<>();
        ListItem2 discoverItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        discoverItem.setTitle(getResources().getString(R.string.Qobuz_Discover));
        discoverItem.setTextColor(R.drawable.qobuz_menu_icon_discover);
        listItems.add(discoverItem);
        ListItem2 playlistItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        playlistItem.setTitle(getResources().getString(R.string.Qobuz_Playlist));
        playlistItem.setTextColor(R.drawable.qobuz_menu_icon_playlist);
        listItems.add(playlistItem);
        ListItem2 favoriteItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        favoriteItem.setTitle(getResources().getString(R.string.Favourites));
        favoriteItem.setTextColor(R.drawable.qobuz_menu_icon_favorites);
        listItems.add(favoriteItem);
        ListItem2 purchasesItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        purchasesItem.setTitle(getResources().getString(R.string.Purchases));
        purchasesItem.setTextColor(R.drawable.qobuz_menu_icon_purchased);
        listItems.add(purchasesItem);
        ListItem2 settingsItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        settingsItem.setTitle(getResources().getString(R.string.Settings));
        settingsItem.setTextColor(R.drawable.qobuz_menu_icon_settings);
        listItems.add(settingsItem);

        return listItems;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The title is the empty-string resource, so the bar shows no title text.
        return getString(R.string.Empty_String);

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

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz_MainMenu;
    }

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.qobuz.search_fragment";
    }

    @Override
    public String getLogTag() {
        return "QobuzMainMenuFragment";
    }
}
