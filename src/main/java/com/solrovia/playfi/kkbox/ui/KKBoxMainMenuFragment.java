/*
 * Builds the KKBox main menu as a seven-row list and turns each tap into a local broadcast whose
 * action names the screen to open. getItems fixes the row order, and onItemClick3 dispatches
 * purely on list position, so the two must stay in step. createContentView turns on the action
 * bar's home and title areas before the base class builds the list. The up indicator is a combined
 * back-arrow-and-logo drawable, and onDestroyView puts the theme default back. The remaining
 * overrides hand the base class its theme, search menu, search action and log tag.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.BaseSearchMenuTabFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class KKBoxMainMenuFragment extends BaseSearchMenuTabFragment {

    /**
     * Cached in onAttach and null until then, so the click branches that read it rely on the
     * fragment having been attached first.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Merges the theme's small back-arrow attribute with the header logo into one drawable, so the
     * up button shows both side by side.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        Resources res = getResources();
        return AppSession.combineImages(res, AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.kk_header_logo);
    }

    // Restores the theme's default home-as-up indicator on the action bar.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Resolves the theme's own homeAsUpIndicator attribute; without this the
                // activity's action bar keeps whatever indicator was set while this view was
                // shown.
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
            }
        }
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup parent, Bundle savedInstanceState) {
        // Skipped silently when the host is not an AppCompatActivity or has no support action bar;
        // either way the base class still builds the content view.
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionbar = ((AppCompatActivity) activity).getSupportActionBar();
            if(actionbar != null) {
                actionbar.setDisplayShowHomeEnabled(true);
                actionbar.setDisplayShowTitleEnabled(true);
            }
        }
        return super.createContentView(themedContext, parent, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.localBroadcastManager = getBroadcastManager();
    }

    /**
     * Order matters: onItemClick3 maps list positions to actions, so inserting or moving an entry
     * here changes which broadcast every later row sends.
     */
    @Override
    protected List<ListItem2> getItems() {
        Resources res = getResources();
        List<ListItem2> items = new ArrayList<>();
        items.add(createMenuItem(res.getString(R.string.Hits), R.drawable.kkbox_main_menu_hits));
        items.add(createMenuItem(res.getString(R.string.Charts), R.drawable.kkbox_main_menu_charts));
        items.add(createMenuItem(res.getString(R.string.Rhapsody_Featured), R.drawable.kkbox_main_menu_featured));
        items.add(createMenuItem(res.getString(R.string.Radio), R.drawable.kkbox_main_menu_radio));
        items.add(createMenuItem(res.getString(R.string.My_Playlists), R.drawable.kkbox_main_menu_playlist));
        items.add(createMenuItem(res.getString(R.string.My_Library), R.drawable.kkbox_main_menu_library));
        items.add(createMenuItem(res.getString(R.string.Settings), R.drawable.kkbox_main_menu_settings));
        return items;
    }

    /**
     * Builds an art-and-text row titled with the given string.
     */
    private ListItem2 createMenuItem(String title, int drawable) {
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        item.setTextColor(drawable);
        item.setTitle((CharSequence) title);
        return item;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 baseItem) {
        // Positions follow getItems: 0 Hits, 1 Charts, 2 Featured, 3 Radio, 4 My Playlists, 5 My
        // Library, 6 Settings; any other position matches no case and sends nothing.
        switch (position) {
            case 0: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.launch_hits_fragment");
                // Uses the manager cached in onAttach, whereas rows 1 to 3 fetch it again through
                // getBroadcastManager on each click.
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.charts");
                getBroadcastManager().sendBroadcast(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.featured");
                getBroadcastManager().sendBroadcast(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.radio_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.my_playlists_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 5: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.my_library_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 6: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.settings_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Tells the base class that this screen offers an up button, paired with the combined
     * indicator from getHomeAsUpIndicator.
     */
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
        return R.menu.kkbox_search_menu;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox_MainMenu;
    }

    /**
     * Action string supplied to the base class for search; it follows the same naming scheme as
     * the menu broadcasts above.
     */
    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.kkbox.search_fragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "KKBoxMainMenuFragment";
    }
}
