/*
 * Shows a two-row settings list, with the signed-in username and a sign-out entry, and asks for a
 * sign-out confirmation dialog by local broadcast when the second row is tapped. deezerManager is
 * taken in onAttach and is read by getItems and showSignOutDialog, so both need the fragment to be
 * attached first.
 */
package com.solrovia.playfi.deezer.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

public class DeezerSettingsFragment extends AbsDummyListFragment {

    private DeezerFacade deezerManager;

    /**
     * Broadcasts a request to show the sign-out confirmation dialog.
     */
    private void showSignOutDialog() {
        Intent intent = new Intent();

        intent.putExtra("alert_dialog_title", getResources().getString(com.philips.playfi.R.string.Deezer_Sign_Out));

        // The localized message is a format string that receives the username as its argument.
        intent.putExtra("alert_dialog_message", String.format(getString(com.philips.playfi.R.string.Deezer_Sign_Out_message), deezerManager.getUsername()));

        // Only the positive label is upper-cased, using the default locale.
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(com.philips.playfi.R.string.OK).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(com.philips.playfi.R.string.Cancel));
        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.LOGOUT);

        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 listItem) {
        // The second row is the sign-out item
        if (position == 1) {
            showSignOutDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deezerManager = DeezerFacade.getInstance();
    }

    @Override
    protected List<ListItem2> getItems() {
        // Rows are built fresh on each call. Index 0 is the username, which is display only, and
        // index 1 is the sign-out label.
        ArrayList<ListItem2> itemHolder = new ArrayList<>();
        ListItem2 listItem;

        listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem.setTitle((CharSequence) deezerManager.getUsername());
        itemHolder.add(listItem);

        listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        listItem.setTitle((CharSequence) getString(com.philips.playfi.R.string.Deezer_Sign_Out));
        itemHolder.add(listItem);

        return itemHolder;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(com.philips.playfi.R.string.Settings);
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
        return com.philips.playfi.R.style.Theme_Deezer;
    }

    @Override
    public String getLogTag() {
        return "DeezerSettingsFragment";
    }
}
