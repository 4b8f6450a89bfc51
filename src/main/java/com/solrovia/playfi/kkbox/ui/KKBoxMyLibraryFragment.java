/*
 * Shows a four-row text list of collected songs, albums, playlists and favorite stations, and
 * answers a tap by broadcasting a local intent whose action names the screen to open. getItems and
 * onItemClick3 are linked only by list position, so their order must match. The broadcast manager
 * is cached in onAttach and used by every click case. createContentView enables home and title
 * display before the base class builds the view.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class KKBoxMyLibraryFragment extends AbsDummyListFragment {

    /**
     * Set in onAttach and read by every branch of onItemClick3; a click before attachment would
     * find it still null.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Plain text row with no art, unlike the art-and-text rows of the main menu.
     */
    private ListItem2 createTextItem(String caption) {
        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle((CharSequence) caption);
        return item;
    }
    @Override
    protected View createContentView(Context themedContext, ViewGroup parent, Bundle savedInstanceState) {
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
     * Rows in fixed order, 0 songs, 1 albums, 2 playlists, 3 stations; onItemClick3 maps those
     * same indices to actions, so reordering here must be mirrored there.
     */
    @Override
    protected List<ListItem2> getItems() {
        Resources res = getResources();
        List<ListItem2> items = new ArrayList<>();
        items.add(createTextItem(res.getString(R.string.Collected_Songs)));
        items.add(createTextItem(res.getString(R.string.Collected_Albums)));
        items.add(createTextItem(res.getString(R.string.Collected_Playlists)));
        items.add(createTextItem(res.getString(R.string.Favorite_Stations)));

        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 baseItem) {
        // A position outside 0 to 3 matches no case and sends nothing.
        switch (position) {
            case 0: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.collected_songs_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.collected_albums_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.collected_playlists_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.favorite_stations_fragment");
                this.localBroadcastManager.sendBroadcast(intent);
                break;
            }
        }
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Uses the general KKBox theme rather than the main menu's dedicated style.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    /**
     * Fixed English title, not read from string resources like the row captions.
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return "My Library";
    }

    @Override
    public String getLogTag() {
        return "KKBoxMyLibraryFragment";
    }
}
