/*
 * Shows speaker rows that each carry a checkbox, inflating one layout for every row and handing
 * the one shared check listener to each holder. A nested diff callback compares item fields to
 * decide which rows the list redraws after a new list is submitted.
 */
package com.solrovia.playfi.speaker.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.speaker.list.viewholder.CheckableSpeakerViewHolder;

public class CheckboxItemAdapter extends SpeakerItemAdapter {
    private final ItemCheckListener listener;

    public CheckboxItemAdapter(ItemCheckListener checkListener) {

        super(new ItemDiffCallback());

        listener = checkListener;
    }

    @Override
    protected SpeakerItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, SpeakerItemType type) {

        // Only this item type has a layout here, so every item submitted to this adapter must use
        // it or view creation throws.
        if (type == SpeakerItemType.LIST_ITEM_SPEAKER_ICON_TEXT_CHECKBOX) {
            View v = inflater.inflate(R.layout.modular_list_item_icon_text_subtext_checkbox, parent, false);
            return new CheckableSpeakerViewHolder(v, listener);
        }
        else {
            throw new IllegalArgumentException("Unsupported type received!");
        }
    }

    @Override
    public long getItemId(int position) {

        // The id is just the index, so the row at position 3 reports id 3 and an item's id changes
        // whenever it moves.
        return position;
    }

    static class ItemDiffCallback extends DiffUtil.ItemCallback<SpeakerListItem> {

        /**
         * Returns false when either item has null data, so such rows are always redrawn; otherwise
         * both data objects must be DeviceGroup, and zone, source and text must be non-null, or
         * the cast and calls throw.
         */
        @Override
        public boolean areContentsTheSame(SpeakerListItem oldSpeakerItem, SpeakerListItem newSpeakerItem) {

            boolean areTheSame = false;

            if (oldSpeakerItem.getData() != null && newSpeakerItem.getData() != null) {

                DeviceGroup oldDeviceGroup = (DeviceGroup) oldSpeakerItem.getData();
                DeviceGroup newDeviceGroup = (DeviceGroup) newSpeakerItem.getData();


                // Text is compared through toString, so a styled CharSequence and a plain String
                // with the same characters count as equal.
                if (oldDeviceGroup.getGroupId().contentEquals(newDeviceGroup.getGroupId())
                        && oldSpeakerItem.isActive() == newSpeakerItem.isActive()
                        && oldSpeakerItem.isEnabled() == newSpeakerItem.isEnabled()
                        && oldSpeakerItem.getZone().equals(newSpeakerItem.getZone())
                        && oldSpeakerItem.getSource().equals(newSpeakerItem.getSource())
                        && oldSpeakerItem.getText().toString().equals(newSpeakerItem.getText().toString())) {
                    areTheSame = true;
                }
            }

            return areTheSame;
        }

        /**
         * Items lacking a label are never matched, and since active, state and icon (compared by
         * reference) are part of identity, toggling one makes DiffUtil treat the row as removed
         * and reinserted rather than changed.
         */
        @Override
        public boolean areItemsTheSame(SpeakerListItem oldSpeakerItem, SpeakerListItem newSpeakerItem) {

            boolean areTheSame = false;

            if (oldSpeakerItem.getLabel() != null && newSpeakerItem.getLabel() != null) {

                if (oldSpeakerItem.getLabel().contentEquals(newSpeakerItem.getLabel())
                        && oldSpeakerItem.isActive() == newSpeakerItem.isActive()
                        && oldSpeakerItem.getState() == newSpeakerItem.getState()
                        && oldSpeakerItem.getIcon() == newSpeakerItem.getIcon()
                        && oldSpeakerItem.isDividerVisible() == newSpeakerItem.isDividerVisible()
                        && oldSpeakerItem.isEnabled() == newSpeakerItem.isEnabled()
                        && oldSpeakerItem.getZone().equals(newSpeakerItem.getZone())
                        && oldSpeakerItem.getSource().equals(newSpeakerItem.getSource())
                        && oldSpeakerItem.getText().toString().equals(newSpeakerItem.getText().toString())) {
                    areTheSame = true;
                }
            }

            return areTheSame;
        }

    }
}
