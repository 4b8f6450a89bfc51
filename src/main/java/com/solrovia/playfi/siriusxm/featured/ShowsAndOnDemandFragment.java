package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show list view with categories that deals with On-Demand content
 */
public class ShowsAndOnDemandFragment extends AbsDummyListFragment {

    /**
     * Overrides to perform click logic
     *
     * @param parent   The adapter view that is parent of the view clicked
     * @param view     the view clicked
     * @param position position clicked
     * @param id       the ID
     * @param item     the item clicked
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // An action is set only for the matched positions below, and the same intent is sent once
        // after the switch.
        Intent broadcast = new Intent();
        // Positions follow the order built in getItems: 0 recommended, 1 by channel, 2 by
        // category, 3 by genre. Reordering one list without the other sends users to the wrong
        // screen.
        switch (position) {
            case 0:
                // While playback has started, recommended shows are not opened and the user gets a
                // short notice instead.
                if (SiriusXmManager.getInstance().hasError()) {
                    //Toast notifying user for server bypass
                    if (getActivity() != null) {
                        // Uses the application context and runs only while an activity is
                        // attached, since a click can arrive after the fragment is detached.
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.Server_In_Bypass_Mode), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    broadcast.setAction("com.solrovia.playfi.siriusxm.recommended_shows_channels_fragment");
                }
                break;
            case 1:
                broadcast.setAction("com.solrovia.playfi.siriusxm.shows_by_channel_fragment");
                break;
            case 2:
                broadcast.setAction("com.solrovia.playfi.siriusxm.shows_by_category_fragment");
                break;
            case 3:
                broadcast.setAction("com.solrovia.playfi.siriusxm.shows_by_genre_fragment");
                break;
            default:
                break;
        }

        //Send intent to take user to corresponding fragment
        getBroadcastManager().sendBroadcast(broadcast);
    }

    /**
     * Retrieve the items to be rendered to the UI
     *
     * @return the List of Items
     */
    @Override
    protected List<ListItem2> getItems() {
        // Four text rows in a fixed order. onItemClick3 maps click positions to these rows by
        // index.
        ArrayList<ListItem2> items = new ArrayList<>();

        ListItem2 recommendedItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        recommendedItem.setTitle(getResources().getString(R.string.Recommended_For_You));
        items.add(recommendedItem);

        ListItem2 channelItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        channelItem.setTitle(getResources().getString(R.string.Shows_by_Channel));
        items.add(channelItem);

        ListItem2 categoryItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        categoryItem.setTitle(getResources().getString(R.string.Shows_by_Category));
        items.add(categoryItem);

        ListItem2 genreItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        genreItem.setTitle(getResources().getString(R.string.Shows_by_Genre));
        items.add(genreItem);

        return items;
    }

    /**
     * Gets the title of the Fragment to set on the action bar
     *
     * @return the title for the Fragment
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Shows_and_OnDemand);
    }

    /**
     * Whether or not this fragment wishes to set the action bar title and color
     *
     * @return whether or not the title and color should be set on the action bar
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Gets the resource ID of the theme to apply to this Fragment
     *
     * @return the resource ID of the theme to apply to this Fragment
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public String getLogTag() {
        return "ShowsAndOnDemandFragment";
    }
}
