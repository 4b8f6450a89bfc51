package com.solrovia.playfi.speaker.list.viewholder;

import android.view.View;
import android.widget.CheckBox;

import com.solrovia.playfi.speaker.list.SpeakerListItem;

/**
 * A tap on the row does what a tap on its checkbox does: an enabled item is toggled, a disabled
 * one is reported checked again.
 */
class ItemClickListener implements View.OnClickListener {
    final CheckableSpeakerViewHolder holder;
    final CheckBox checkBox;
    final boolean enabled;
    final SpeakerListItem item;
    final int position;

    ItemClickListener(CheckableSpeakerViewHolder holder, CheckBox checkBox, boolean enabled, SpeakerListItem item, int position) {
        this.holder = holder;
        this.checkBox = checkBox;
        this.enabled = enabled;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            boolean checked = !checkBox.isChecked();
            checkBox.setChecked(checked);
            item.setActive(checked);
            holder.selectionListener.onItemChecked(item, checked, position);
        } else {
            holder.selectionListener.onItemChecked(item, true, position);
        }
    }
}
