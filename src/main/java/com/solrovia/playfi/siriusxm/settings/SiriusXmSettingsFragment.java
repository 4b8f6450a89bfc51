/*
 * Builds a SiriusXM settings list: a logout row with the region code as its subtitle, plus a
 * notice row when the server is not production. Tapping the first row broadcasts a request for the
 * generic dialog with the LOGOUT type; other rows do nothing. onAttach fetches the managers that
 * getItems and onItemClick3 use, so both depend on the fragment being attached first.
 * onActivityCreated sets up the support action bar, and no state is saved or restored.
 */
package com.solrovia.playfi.siriusxm.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog.FavoriteDialogType;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to present a settings screen for SiriusXM.
 *
 * Displays an item to logout.
 */

public class SiriusXmSettingsFragment extends AbsDummyListFragment {

    //References
    private SiriusXmManager siriusXm;
    /**
     * Obtained from the attaching context in onAttach and used only to send the logout dialog
     * request.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clickedItem) {
        // Rows are identified by position, so the logout row must stay first in getItems.
        switch(position){
            case 0: //logout
                /***
                 * Use a local broadcast to ask for the logout dialog fragment.
                 */
                Intent dialogIntent = new Intent();
                dialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
                // The dialog type travels as an ordinal, so reordering FavoriteDialogType would
                // change which dialog opens.
                dialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", FavoriteDialogType.LOGOUT.ordinal());
                broadcastManager.sendBroadcast(dialogIntent);

                break;
        }
    }

    @Override
    public String getLogTag() {
        return "SiriusXmSettingsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        siriusXm = SiriusXmManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle(getResources().getString(R.string.Logout));
        // The region code from SiriusXmManager is shown under the logout title.
        item.setLabel(siriusXm.getRegionCode());
        items.add(item);

        //show the pre-prod message
        if (!siriusXm.isProductionServer()) {
            item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(R.string.SiriusXm_PreProd_Message));
            item.setPosition(R.style.Theme_SiriusXM_PProdMessage);
            items.add(item);
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Read from the themed context's resources, the same context used to resolve the up
        // indicator.
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /***
         * Customize the action bar appearance.
         */
        FragmentActivity activity = getActivity();
        // Activities that are not an AppCompatActivity leave the action bar as it is.
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(getActionBarTitle());

            // The up indicator is looked up from the homeAsUpIndicator attribute of the themed
            // context.
            actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
        }
    }

    //Nothing to restore.
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {

    }

    //Nothing to save.
    @Override
    protected void saveResults(Bundle bundle, String key) {

    }
}
