/*
 * Handles a pick from the value popup list: turns the row position into a value, applies it and
 * schedules the commit only when it differs, and always closes the popup.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem2;

class ValueItemClickListener implements AdapterView.OnItemClickListener {
    final RearChannelEditFragment fragment;
    final int offset;
    final RearChannelEditFragment.ItemTag item;
    final ListItem2 settingsItem;
    final TextView valueView;

    ValueItemClickListener(RearChannelEditFragment fragment, int offset, RearChannelEditFragment.ItemTag item,
                           ListItem2 settingsItem, TextView valueView) {
        this.fragment = fragment;
        this.offset = offset;
        this.item = item;
        this.settingsItem = settingsItem;
        this.valueView = valueView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows start at offset, so with an offset of -10, position 0 gives -10 and position 12
        // gives 2.
        final int value = position + offset;
        if (item.value != value) {
            fragment.handleItemValue(settingsItem, valueView, value);
            fragment.postSpeakerRunnable(settingsItem);
        }
        // Runs even when the value is unchanged, so picking the current value just closes the
        // popup.
        fragment.popupWindow.dismiss();
        fragment.popupWindow = null;
    }
}
