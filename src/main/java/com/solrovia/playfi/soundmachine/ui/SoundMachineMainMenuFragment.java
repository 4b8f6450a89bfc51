/*
 * Builds the SoundMachine main menu as a themed list fragment with a tinted settings action, and
 * turns user choices into local broadcasts instead of navigating itself. getItems supplies the
 * rows and tags each one with a SoundMachineCategory as its data; onItemClick3 reads that tag back
 * to build a browse request. The settings menu item sends a broadcast of its own. Both action
 * strings match the ones SoundMachineBroadcastReceiver routes to showBrowseFragment and
 * showSettings, so the hosting activity performs the actual fragment change.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineCategory;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu fragment for SoundMachine. It contains the list of all the options.
 */
public class SoundMachineMainMenuFragment extends AbsDummyListFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.SoundMachine);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        return getThemedContext().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings item comes from this menu resource; onPrepareOptionsMenu tints it and
        // onOptionsItemSelected handles its id.
        inflater.inflate(R.menu.soundmachine_settings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.settings);
        if (item != null && item.getIcon() != null) {
            // mutate gives this icon its own drawable state, so tinting does not alter other
            // drawables loaded from the same resource. If the item or its icon is missing, tinting
            // is skipped.
            Drawable mutateDrawable = item.getIcon().mutate();
            Drawable drawable = DrawableCompat.wrap(mutateDrawable);
            DrawableCompat.setTint(drawable, getThemedContext().getColor(R.color.soundmachine_tint_color));
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        // The Genres row is added only once the manager reports genres as loaded. The menu
        // therefore has three or four rows: an optional Genres row, then Stations, Mixes and
        // Schedules in that order.
        if (SoundMachineManager.getInstance().isGenresLoaded()) {
            final ListItem2 genreListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            genreListItem.setTitle(getThemedContext().getString(R.string.Genres));
            // The category stored as item data is what onItemClick3 later casts back to choose the
            // browse request.
            genreListItem.setData(SoundMachineCategory.GENRES);
            items.add(genreListItem);
        }

        final ListItem2 stationsListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        stationsListItem.setTitle(getThemedContext().getString(R.string.Stations));
        stationsListItem.setData(SoundMachineCategory.STATIONS);
        items.add(stationsListItem);

        final ListItem2 mixesListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        mixesListItem.setTitle(getThemedContext().getString(R.string.Mixes));
        mixesListItem.setData(SoundMachineCategory.MIXES);
        items.add(mixesListItem);

        final ListItem2 schedulesListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        schedulesListItem.setTitle(getThemedContext().getString(R.string.Schedules));
        schedulesListItem.setData(SoundMachineCategory.SCHEDULES);
        items.add(schedulesListItem);

        return items;
    }

    @Override
    public String getLogTag() {
        return "SoundMachineMainMenuFragment";
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Rows without a category are ignored, and no broadcast is sent for them.
        if (item == null || item.getData() == null) {
            return;
        }

        Intent intent;
        // This cast assumes the row's data is a SoundMachineCategory, which holds for every row
        // that getItems builds.
        final SoundMachineCategory requestType = (SoundMachineCategory) item.getData();

        intent = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
        // Each category sets the request type and a matching title extra for the browse screen.
        // For example, Mixes sends MIXES with the Mixes string as its title.
        switch (requestType) {
            case GENRES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.GENRES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Genres));
                break;

            case STATIONS:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.STATIONS);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Stations));
                break;

            case MIXES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.MIXES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Mixes));
                break;

            case SCHEDULES:
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.request_type", SoundMachineCategory.SCHEDULES);
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title", getString(R.string.Schedules));
                break;

            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }

        // The receiver passes this intent's extras to showBrowseFragment.
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings returns true after broadcasting; any other item returns false and is left
        // unhandled here.
        if (item.getItemId() == R.id.settings) {
            Intent intent = new Intent("com.solrovia.playfi.soundmachine.login_out_fragment");
            getBroadcastManager().sendBroadcast(intent);
            return true;
        }
        return false;
    }
}
