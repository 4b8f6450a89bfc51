/*
 * Shows the radio main menu as a fixed list of two headers and six entries, and turns a tapped row
 * into a broadcast whose action RadioActionReceiver maps to a screen. getItems builds the rows in
 * the same order as the MainMenuItem constants, so a list position converts to a menu item by
 * ordinal. The fragment also supplies its action bar title, theme and a combined back-arrow icon,
 * and restores the theme's default up indicator when its view is destroyed.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The RadioMainMenuFragment class extends the {@link AbsDummyListFragment} and aims to provide the user with RadioDotCom Main Menu.
 * <p>
 * Creates an adapter items from resources and adds it to main menu list.
 *
 */
public class RadioMainMenuFragment extends AbsDummyListFragment {

    /**
     * Constants are in list order: each ordinal equals a row position in getItems, so adding,
     * removing or reordering a row there needs the same change here. For example position 3 is
     * RADIO_BROWSE_BY_LOCATIONS.
     */
    enum MainMenuItem {
        RADIO_STATIONS_HEADER,
        RADIO_LOCAL_STATIONS,
        RADIO_BROWSE_BY_GENRES,
        RADIO_BROWSE_BY_LOCATIONS,
        RADIO_ALL_STATIONS,
        RADIO_PODCASTS_HEADER,
        RADIO_LOCAL_PODCASTS,
        RADIO_PODCASTS_BROWSE_BY_CATEGORIES;

        static MainMenuItem fromIndex(int index) {
            // Positions of 8 or more fall back to the stations header, which sends an intent with
            // no action; the index must not be negative, since values()[index] throws for it.
            if (index >= values().length) {
                return RADIO_STATIONS_HEADER;
            } else {
                return values()[index];
            }
        }
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the theme's ab_main_icon attribute, following references, to a resource id,
        // which is then layered with the theme's small back arrow into one up indicator.
        TypedValue outValue = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        int resourceId = outValue.resourceId;

        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resourceId);
    }

    @Override
    public void onDestroyView() {
        // Puts back the theme's standard up indicator in place of the combined icon this fragment
        // supplies; skipped when the host is not an AppCompatActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
        }
        super.onDestroyView();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        MainMenuItem menuItem = MainMenuItem.fromIndex(position);

        // Header rows and fallback positions match no case below, so this intent goes out with no
        // action, and the receiver ignores it when the activity is resumed.
        Intent i = new Intent();
        switch (menuItem) {

            case RADIO_LOCAL_STATIONS:
                i.setAction("com.solrovia.playfi.radio.Launch_Local_Stations_Fragment");
                break;
            case RADIO_BROWSE_BY_GENRES:
                i.setAction("com.solrovia.playfi.radio.Launch_genres_Fragment");
                break;
            case RADIO_BROWSE_BY_LOCATIONS:
                i.setAction("com.solrovia.playfi.radio.locations_Fragment");
                break;
            case RADIO_ALL_STATIONS:
                i.setAction("com.solrovia.playfi.radio.Launch_all_Stations_Fragment");
                break;
            case RADIO_LOCAL_PODCASTS:
                i.setAction("com.solrovia.playfi.radio.local_podcast_Fragment");
                break;
            case RADIO_PODCASTS_BROWSE_BY_CATEGORIES:
                i.setAction("com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment");
                break;
        }
        // Sent on every click, headers included; the receiver in the activity picks the screen
        // from the action.
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected List<ListItem2> getItems() {
        // Row order must stay aligned with MainMenuItem ordinals: 0 is the stations header, 1 to 4
        // are station entries, 5 is the podcasts header, and 6 and 7 are podcast entries.
        List<ListItem2> items = new ArrayList<>();

        // Underlined header rows sit at positions 0 and 5 and open no screen when tapped.
        ListItem2 headerStations = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        headerStations.setTitle((CharSequence) getResources().getString(R.string.Stations));
        items.add(headerStations);

        ListItem2 localStations = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localStations.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Local_Stations));
        items.add(localStations);

        ListItem2 browseByGenre = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        browseByGenre.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Genre));
        items.add(browseByGenre);

        ListItem2 browseByLocation = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        browseByLocation.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Location));
        items.add(browseByLocation);

        ListItem2 allStations = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        allStations.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_All_Stations));
        items.add(allStations);

        ListItem2 podcastsHeader = new ListItem2(ListItemType.LIST_ITEM_HEADER_UNDERLINE);
        podcastsHeader.setTitle((CharSequence) getResources().getString(R.string.Podcasts));
        items.add(podcastsHeader);

        ListItem2 localPodcasts = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localPodcasts.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Local_Podcasts));
        items.add(localPodcasts);

        ListItem2 browseByCategory = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        browseByCategory.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Category));
        items.add(browseByCategory);

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.RadioDotCom);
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
        return R.style.Theme_RadioDotCom_MainMenu;
    }

    @Override
    public String getLogTag() {
        return "RadioMainMenuFragment";
    }
}
