/*
 * Commits a speaker's chosen value when it runs: a successful apply with the commit flag set
 * rebuilds the list from the current items and marks the speaker changed, then the speaker's
 * pending-runnable entry is dropped.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import com.solrovia.playfi.widget.ListItem2;

class ValueApplyRunnable implements Runnable {
    final RearChannelEditFragment fragment;
    final ListItem2 settingsItem;
    final RearChannelEditFragment.ItemTag item;

    ValueApplyRunnable(final RearChannelEditFragment fragment, final ListItem2 settingsItem,
                       final RearChannelEditFragment.ItemTag item) {
        this.fragment = fragment;
        this.settingsItem = settingsItem;
        this.item = item;
    }

    @Override
    public void run() {
        // The true flag sets this final apply apart from the stepping calls, which pass false.
        if (fragment.applySpeakerValue(settingsItem, item.speaker, item.value, true)) {
            fragment.setItems(fragment.getItems());
            fragment.markSpeakerChanged(item.speaker);
        }
        // Removed whether or not applySpeakerValue succeeded, so no entry stays behind for this speaker.
        fragment.speakerRunnables.remove(item.speaker);
    }
}
