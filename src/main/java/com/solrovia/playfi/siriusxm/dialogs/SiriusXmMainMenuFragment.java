/*
 * Shows the SiriusXM home list of Channels, Shows and On Demand, Favorites and Settings, and turns
 * a tap into a local broadcast naming the screen to open. The list order from getItems gives the
 * positions that onItemClick3 switches on. The shows entry is blocked with a toast while the SDK
 * reports an error.
 */
package com.solrovia.playfi.siriusxm.dialogs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

public class SiriusXmMainMenuFragment extends AbsDummyListFragment {

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // The action bar's up indicator combines the themed back arrow with the SiriusXM list
        // icon.
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.sirusxm_list_icon);
    }

    @Override
    protected List<ListItem2> getItems() {
        // Items are added in the order Channels, Shows and On Demand, Favorites, Settings, giving
        // positions 0 to 3 in onItemClick3.
        final List<ListItem2> listItems = new ArrayList<>();

        final ListItem2 channelsListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        channelsListItem.setTitle(getResources().getString(R.string.Channels));
        // Each item passes its menu icon drawable through setTextColor.
        channelsListItem.setTextColor(R.drawable.sirius_menu_icon_channels);
        listItems.add(channelsListItem);

        final ListItem2 showsListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        showsListItem.setTextColor(R.drawable.sirius_menu_icon_shows);
        showsListItem.setTitle(getResources().getString(R.string.Shows_and_OnDemand));
        listItems.add(showsListItem);

        final ListItem2 favoritesListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        favoritesListItem.setTitle(getResources().getString(R.string.Favorites));
        favoritesListItem.setTextColor(R.drawable.sirius_menu_icon_favorites);
        listItems.add(favoritesListItem);

        final ListItem2 settingsListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
        settingsListItem.setTitle(getResources().getString(R.string.Settings));
        settingsListItem.setTextColor(R.drawable.sirius_menu_icon_settings);
        listItems.add(settingsListItem);

        return listItems;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        Intent navigateToIntent = new Intent();
        // Positions follow getItems: 0 Channels, 1 Shows and On Demand, 2 Favorites (the
        // my_stations action), 3 Settings.
        switch (position) {
            case 0:
                navigateToIntent.setAction("com.solrovia.playfi.siriusxm.channels_category_fragment");
                break;
            case 2:
                navigateToIntent.setAction("com.solrovia.playfi.siriusxm.my_stations_fragment");
                break;
            case 1:
                // When the SDK reports an error, only a toast is shown and no action is set on the
                // intent.
                if (SiriusXmManager.getInstance().hasError()) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Gup_Bypass_Mode), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    navigateToIntent.setAction("com.solrovia.playfi.siriusxm.live_radio_fragment");
                }
                break;
            case 3:
                navigateToIntent.setAction("com.solrovia.playfi.siriusxm.settings_fragment");
                break;
        }
        // The intent is broadcast on every click, including one from the blocked shows entry,
        // which has no action.
        getBroadcastManager().sendBroadcast(navigateToIntent);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.SiriusXm);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM_Home;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "SiriusXmMainMenuFragment";
    }
}
