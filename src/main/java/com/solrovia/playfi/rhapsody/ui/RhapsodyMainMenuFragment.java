/*
 * Shows a fixed seven-entry menu built by getItems and turns a tap into a local broadcast whose
 * action names the screen to open. A receiver elsewhere listens for those actions and does the
 * navigation. Clicks are dispatched by row position, so the order in getItems must match the case
 * numbers in onItemClick3. The fragment styles the action bar with its own theme, an empty title
 * and a composite up indicator, and it puts back the theme's default indicator when its view is
 * destroyed. When its activity is created it clears the listing manager's updates on the shared
 * singleton.
 */
package com.solrovia.playfi.rhapsody.ui;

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
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyMainMenuFragment extends SearchMenuFragment {
    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue amenitiesColor = new TypedValue();
        // With resolveRefs set to true, attribute references are followed, so resourceId ends up
        // holding the final resource id rather than another attribute.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon_full, amenitiesColor, true);
        int iconColorResId = amenitiesColor.resourceId;
        // Combines the theme's small back-arrow drawable with the resource resolved above into the
        // drawable used as the up indicator.
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), iconColorResId);
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        // The support action bar can only be reached through an AppCompatActivity, so other hosts
        // skip the reset.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                // Replaces any indicator this fragment set with the theme's default, because the
                // action bar belongs to the activity and would otherwise keep the custom arrow
                // after this fragment leaves.
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
            }
        }
        // The reset runs before super so that getThemedContext is used while the view is still
        // being torn down.
        super.onDestroyView();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem2) {
        // Positions follow the order in getItems, from 0 for My Music to 6 for Settings. For
        // example, tapping the third row (position 2) broadcasts the new-releases action.
        switch (position) {
            case 0 : {
                //MyMusic Android Fragment Navigation
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.my_music_fragment");
                // The fragment does no navigation itself; it only broadcasts the action through
                // the base class's broadcast manager.
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 1 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.featured_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 2 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.new_releases_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 3 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.popular_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 4 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.browse_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 5 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.radio_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            case 6 : {
                Intent i = new Intent();
                i.setAction("com.solrovia.playfi.rhapsody.settings_fragment");
                getBroadcastManager().sendBroadcast(i);
                return;
            }
            // Reached only if the list has more rows than the seven handled cases, for example
            // when an item is added to getItems without a matching case.
            default : {
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on each activity creation, including after recreation. The listing manager lives on
        // the shared RhapsodySingleton, so this affects any other screen that uses it.
        RhapsodySingleton.getInstance().getListingManager().clearUpdates();
    }

    @Override
    public String getLogTag() {
        return "RhapsodyMainMenuFragment";
    }

    @Override
    protected List<ListItem2> getItems() {
        // The order of additions here fixes the positions that onItemClick3 switches on, so
        // reordering or inserting an item needs the switch updated too.
        List<ListItem2> itemList = new ArrayList<ListItem2>();

        ListItem2 myMusicOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        myMusicOption.setTitle(getResources().getString(R.string.Rhapsody_My_Music));
        // Each entry passes its list icon drawable id through setTextColor.
        myMusicOption.setTextColor(R.drawable.rhapsody_list_icon_my_music);
        itemList.add(myMusicOption);

        ListItem2 featuredOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        featuredOption.setTitle(getResources().getString(R.string.Rhapsody_Featured));
        featuredOption.setTextColor(R.drawable.rhapsody_list_icon_featured);
        itemList.add(featuredOption);

        ListItem2 newReleasesOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        newReleasesOption.setTitle(getResources().getString(R.string.Rhapsody_New_Releases));
        newReleasesOption.setTextColor(R.drawable.rhapsody_list_icon_new_releases);
        itemList.add(newReleasesOption);

        ListItem2 popularOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        popularOption.setTitle(getResources().getString(R.string.Rhapsody_Popular));
        popularOption.setTextColor(R.drawable.rhapsody_list_icon_popular);
        itemList.add(popularOption);

        ListItem2 browseOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        browseOption.setTitle(getResources().getString(R.string.Rhapsody_Browse));
        browseOption.setTextColor(R.drawable.rhapsody_list_icon_browse);
        itemList.add(browseOption);

        ListItem2 radioOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        radioOption.setTitle(getResources().getString(R.string.Rhapsody_Radio));
        radioOption.setTextColor(R.drawable.rhapsody_list_icon_radio);
        itemList.add(radioOption);

        ListItem2 settingsOption = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        // Settings uses the app-wide Settings string rather than a Rhapsody-specific one like the
        // other entries.
        settingsOption.setTitle(getResources().getString(R.string.Settings));
        settingsOption.setTextColor(R.drawable.rhapsody_list_icon_settings);
        itemList.add(settingsOption);

        return itemList;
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
        return R.style.Theme_Rhapsody_MainMenu;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // An empty title so that no title text appears beside the custom up indicator.
        return "";
    }
}
