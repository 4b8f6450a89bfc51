/*
 * Shows a fixed four-row menu and turns a tap into a broadcast naming the screen to open. getItems
 * builds the rows in the same order as the option constants, so a row's position selects its case
 * in onItemClick3. The near-you row first checks whether a market id is stored in
 * SecureSharedPreferences. Without one it requests a reset-location dialog instead of opening the
 * station list.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.LocationDialogFragment;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio "Live Radio" menu: stations near you, browse by location, music and entertainment, and talk radio.
 */
public class LiveRadioFragment extends AbsDummyListFragment {

    /**
     * These are row positions and must match the row order in getItems; being final and set to
     * constants lets the switch use them as case labels.
     */
    private final int nearYouOption = 0;
    private final int browseOption = 1;
    private final int musicOption = 2;
    private final int talkOption = 3;

    @Override
    protected Drawable getHomeAsUpIndicator(){
        // Combines the theme's back arrow with the service icon into the home-as-up drawable.
        return AppSession.combineImages(getResources(),AppSession.getThemeResourceId(getThemedContext(),R.attr.ic_arrow_back_small),R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioLiveRadioFragment";
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        Intent intent;
        // position is the tapped row's index; with the four rows from getItems, 0 to 3 each map to
        // one case.
        switch(position){
            case nearYouOption:
                // getActivity() is dereferenced here, so this path needs the fragment attached.
                SecureSharedPreferences secureSharedPreferences = SecureSharedPreferences.getInstance(getActivity().getApplicationContext());
                // A null default means only a missing entry reads as null; any stored value counts
                // as a market id.
                String marketID = secureSharedPreferences.getString2("com.solrovia.playfi.iheartradio.extra.marketId", null);

                // With a market id the near-you station list opens directly.
                if (marketID != null) {
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    // Without a market id a reset-location dialog is requested, with this menu's
                    // name in the parentFragment extra.
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.RESET_LOCATION_DIALOG.getId());
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "LiveRadioFragment");
                    getBroadcastManager().sendBroadcast(intent);
                }

                break;
            case browseOption:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case musicOption:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case talkOption:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            default:
                // Reached for any position other than 0 to 3.
                Toast.makeText(getActivity(),"Unknown Option",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected List<ListItem2> getItems() {
        // Live Stations Near You
        List<ListItem2> items;
        // Row order here defines the positions the switch in onItemClick3 relies on; inserting a
        // row shifts every later option.
        items = new ArrayList<>();

        ListItem2 localItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localItem.setTitle(getResources().getString(R.string.IHeartRadio_Stations_Near_You));
        items.add(localItem);

        // Browse
        localItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localItem.setTitle(getResources().getString(R.string.IHeartRadio_Browse_By_Location));
        items.add(localItem);

        // Music
        localItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localItem.setTitle(getResources().getString(R.string.IHeartRadio_Music_and_Entertainment));
        items.add(localItem);

        // Talk
        localItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        localItem.setTitle(getResources().getString(R.string.IHeartRadio_Talk_Radio));
        items.add(localItem);

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio_Live_Radio);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

}
