/*
 * Presents a settings list with a single log-out entry, built on the list framework of
 * AbsDummyListFragment. The hooks here supply the theme, action bar title, back-arrow icon, empty
 * view and items. Tapping the entry does not log out directly; it broadcasts a request for a
 * confirmation dialog with OK and Cancel buttons. The save and restore hooks are empty because the
 * list holds no state of its own.
 */
package com.solrovia.playfi.soundmachine.ui.password;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.soundmachine.ui.AlertDialogFragment;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class SoundMachineSettingsFragment extends AbsDummyListFragment {

    /**
     * The message is the format string with the current account name substituted. The intent uses
     * the same action and extra keys as ResetPasswordFragment's dialog request, but carries the
     * LOGOUT tag and an added Cancel label.
     */
    private void showLogoutConfirmation() {
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.SoundMachine_Logout));
        intent.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.SoundMachine_Logout_Message), SoundMachineManager.getInstance().getAccountName()));
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel).toUpperCase());
        intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.ErrorType.LOGOUT);
        intent.setAction("com.solrovia.playfi.soundmachine.alert_dialog_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }



    // INHERITED METHODS

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }

    @Override
    public String getLogTag() {
        return "SoundMachineSettingsFragment";
    }

    @Override
    protected void saveResults(Bundle outBundle, String restorePreviousStateKey) {

    }

    @Override
    protected void restoreResults(Bundle inBundle, String restorePreviousStateKey) {

    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        return getResources().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView on the next line, so this layout's root must be a
        // TextView.
        final View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Settings);
        return view;
    }

    @Override
    protected List<ListItem2> getItems() {
        // A fresh list is built on each call, with a single text item at position 0.
        ArrayList<ListItem2> items = new ArrayList<>();
        ListItem2 l1 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        l1.setTitle((CharSequence) getResources().getString(R.string.Siriusxm_Log_Out));
        items.add(l1);
        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Only position 0 exists, matching getItems; other positions do nothing.
        switch (position) {
            case 0:
                showLogoutConfirmation();
                break;
        }
    }
}
