package com.solrovia.playfi.surroundsound.rearchannel;

import android.widget.TextView;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Steps a value by one and reposts itself every 500 ms until applySpeakerValue rejects the next value.
 */
class IncrementDecrementRunnable implements Runnable {
    final RearChannelEditFragment fragment;
    final boolean increment;
    final RearChannelEditFragment.ItemTag item;
    final ListItem2 settingsItem;
    final TextView valueView;

    IncrementDecrementRunnable(RearChannelEditFragment fragment, boolean increment,
                               RearChannelEditFragment.ItemTag item, ListItem2 settingsItem,
                               TextView valueView) {
        this.fragment = fragment;
        this.increment = increment;
        this.item = item;
        this.settingsItem = settingsItem;
        this.valueView = valueView;
    }

    @Override
    public void run() {
        int value;
        if (increment) {
            // item.value changes only after applySpeakerValue accepts the new value. For example, from 9
            // an increment tries 10 and keeps 9 if 10 is rejected.
            value = item.value + 1;
        } else {
            value = item.value - 1;
        }
        if (fragment.applySpeakerValue(settingsItem, item.speaker, value, false)) {
            item.value = value;
            Logger.debug(fragment.logTag, "Handle IncDec Runnable [" + this + "], Value ["
                    + item.value + "]");
            valueView.setText(fragment.formatValue(item.value));
            // The repeat ends only when a value is rejected or this callback is removed from the
            // handler.
            fragment.handler.postDelayed(this, 500);
        }
    }
}
