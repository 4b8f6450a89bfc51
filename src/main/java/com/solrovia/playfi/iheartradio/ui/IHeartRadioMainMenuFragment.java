/*
 * Builds the top-level iHeartRadio menu and turns a tap on one of its entries into a local
 * broadcast whose action names the screen to open. getItems fills the list, and onItemClick3 later
 * matches the tapped item's title against the same string resources, so titles set there must
 * match the comparisons here exactly. For You and My Stations are gated on
 * IHeartRadioManager.isSignedIn and otherwise broadcast a request for the sign-in or sign-up
 * alert. The other overrides supply theme, title, up icon, search menu and search action to
 * BaseSearchMenuTabFragment.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.BaseSearchMenuTabFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioMainMenuFragment extends BaseSearchMenuTabFragment {

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the theme's small back arrow with the iHeartRadio icon into one drawable for
        // the action bar's up indicator.
        return com.solrovia.playfi.AppSession.combineImages(getResources(), com.solrovia.playfi.AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onItemClick3(AdapterView<?> arg0, View arg1, int clickPosition, long arg3, ListItem2 listItem2) {
        // Items carry no id, so the branch is chosen by comparing the title with localized
        // strings; a title that matches none of them is ignored.
        Resources resources = getResources();

        // With no activity the two gated branches are skipped, and unless another resource string
        // has the same text no later branch matches, so nothing is sent.
        if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_For_You)) && getActivity() != null) {
            //Launch For You page only if user has signed in iHeartRadio services.
            boolean isSignedIn = IHeartRadioManager.isSignedIn(getActivity().getApplicationContext());
            if (isSignedIn) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.for_you_fragment");
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Not signed in: instead of the screen, request the alert dialog fragment, passing
                // the id of SIGNIN_OR_SIGNUP_DIALOG as the dialog type.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.SIGNIN_OR_SIGNUP_DIALOG.getId());
                getBroadcastManager().sendBroadcast(intent);
            }
        } else if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_My_Stations)) && getActivity() != null) {
            //Launch My Stations page only if user has signed in iHeartRadio services.
            boolean isSignedIn = IHeartRadioManager.isSignedIn(getActivity().getApplicationContext());
            // Same sign-in gate and fallback as For You.
            if (isSignedIn) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.my_stations_fragment");
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.SIGNIN_OR_SIGNUP_DIALOG.getId());
                getBroadcastManager().sendBroadcast(intent);
            }
        } else if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_My_Playlists))) {
            // My Playlists, Live Radio, Create Stations, Podcasts and Settings open without any
            // sign-in check.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.my_playlists_fragment");
            getBroadcastManager().sendBroadcast(intent);
        } else if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_Live_Radio))) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.live_radio_fragment");
            getBroadcastManager().sendBroadcast(intent);
        } else if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_Create_Stations))) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.create_radio_fragment");
            getBroadcastManager().sendBroadcast(intent);
        } else if (listItem2.getTitle().equals(resources.getString(R.string.IHeartRadio_Podcasts))) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.podcasts_fragment");
            getBroadcastManager().sendBroadcast(intent);
        } else if (listItem2.getTitle().equals(resources.getString(R.string.Settings))) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.settings_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs each time the fragment's activity is created, so the menu starts with an empty
        // session pair set from IHeartRadioManager.
        super.onActivityCreated(savedInstanceState);

        //Reset the iHeartRadio session manager state.
        IHeartRadioManager.getInstance().getSessionManager().clear();
    }

    @Override
    protected List<ListItem2> getItems() {
        // Order of additions is the display order: For You, My Stations, My Playlists when shown,
        // Live Radio, Create Stations, Podcasts, Settings, giving six or seven entries.
        List<ListItem2> items = new ArrayList<>();

        ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_For_You));
        items.add(listItem2);

        listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_My_Stations));
        items.add(listItem2);

        // My Playlists is listed only while AppSession reports an active trial. The click
        // handler does not check this again.
        if (AppSession.getInstance().isTrialActive()) {
            listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_My_Playlists));
            items.add(listItem2);
        }

        listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_Live_Radio));
        items.add(listItem2);

        listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_Create_Stations));
        items.add(listItem2);

        listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.IHeartRadio_Podcasts));
        items.add(listItem2);

        listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem2.setTitle((CharSequence) getResources().getString(R.string.Settings));
        items.add(listItem2);

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio);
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
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected final String getSearchAction() {
        // Final, so subclasses keep this search action string.
        return "com.solrovia.playfi.iheartradio.search_fragment";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioMainMenuFragment";
    }

}
