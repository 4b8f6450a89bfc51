/*
 * Shows a dialog list of the letters A to Z followed by the digits 0 to 9. Tapping an entry sends
 * its title over the local broadcast manager under the reload_listview_on_alphabet_selected
 * action, with the title in the selected_alphabet extra, and then closes the dialog. The dialog is
 * an AppCompatDialog built with the same style that getThemeResId returns.
 */
package com.solrovia.playfi.qqmusic.ui.artists;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment} for displaying the alphabet picker
 */
public class AlphabetPickerDialogFragment extends AbsStaticListViewAdapterFragment {
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        // Code points 65 through 90 cast to char give the 26 uppercase letters "A" to "Z"; the
        // bound 91 is exclusive.
        for (int i = 65; i < 91; i++) {
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            item.setTitle((CharSequence) String.valueOf((char) i));
            items.add(item);
        }

        // Digits come after the letters, so position 26 holds "0" and position 35 holds "9".
        for (int i = 0; i < 10; i++) {
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            item.setTitle((CharSequence) String.valueOf(i));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        Intent selectedAlphabetIntent = new Intent();
        // The extra key and action must match the ones AlphabetSelectionReceiver checks and
        // AlphabeticalFragment's filter registers, or the chosen letter never arrives.
        selectedAlphabetIntent.putExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet", listItem.getTitle());
        selectedAlphabetIntent.setAction("com.solrovia.playfi.qqmusic.reload_listview_on_alphabet_selected");
        getLocalBroadcastManager().sendBroadcast(selectedAlphabetIntent);

        // The dialog closes only after the broadcast has been handed to the broadcast manager.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected CharSequence getTitle2() {
        return getResources().getString(R.string.QQMusic_Pick_A_Letter);
    }

    @Override
    protected int getThemeResId() {
        return R.style.QQMusic_AlertDialogStyle;
    }

    @Override
    public String getLogTag() {
        return "QQMusicAlphaPickerDialogFragment";
    }
}
