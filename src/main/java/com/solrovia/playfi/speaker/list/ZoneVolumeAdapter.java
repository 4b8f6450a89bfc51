/*
 * Supplies the speaker list with volume rows. Each of the three volume item types gets a
 * VolumeViewHolder, inflated from a landscape master layout or from a shared zone layout, and
 * every holder receives the zone and volume controllers given to the constructor. The nested diff
 * callback decides row identity and content changes by comparing type, position and label.
 */
package com.solrovia.playfi.speaker.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.philips.playfi.R;
import com.solrovia.playfi.speaker.list.listener.VolumeController;
import com.solrovia.playfi.speaker.list.listener.ZoneController;
import com.solrovia.playfi.speaker.list.viewholder.VolumeViewHolder;

/** Adapter for the zone volume and mute controls */
public class ZoneVolumeAdapter extends SpeakerItemAdapter {
    private final ZoneController zoneController;
    private final VolumeController volumeController;

    public ZoneVolumeAdapter(final ZoneController zoneController, final VolumeController volumeController) {
        // The diff callback lets the base adapter update only the rows whose identity or content
        // changed.
        super(new ItemDiffCallback());

        this.zoneController = zoneController;
        this.volumeController = volumeController;
    }

    @Override
    protected SpeakerItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, SpeakerItemType type) {
        switch (type) {
            case LIST_ITEM_MASTER_VOLUME_BUTTON_IN_LANDSCAPE_MODE:
                return new VolumeViewHolder(inflater.inflate(R.layout.modular_list_item_master_zone_volume_control_in_landscape_mode, parent, false), type, zoneController, volumeController);
            case LIST_ITEM_TEXT_VOLUME_BUTTON:
            case LIST_ITEM_VOLUME_BUTTON:
                return new VolumeViewHolder(inflater.inflate(R.layout.modular_list_item_zone_volume_control, parent, false), type, zoneController, volumeController);
            default:
                // Any other item type ends creation with an IllegalArgumentException, so only
                // these three types may be routed to this adapter.
                throw new IllegalArgumentException("Unsupported type received!");
        }
    }

    static class ItemDiffCallback extends DiffUtil.ItemCallback<SpeakerListItem> {
        @Override
        public boolean areItemsTheSame(SpeakerListItem oldItem, SpeakerListItem newItem) {
            // Items match when their type and position are equal, so a change of label alone keeps
            // the row and is reported as a content change.
            return oldItem.getType().equals(newItem.getType()) && oldItem.getPosition() == newItem.getPosition();
        }

        @Override
        public boolean areContentsTheSame(SpeakerListItem oldItem, SpeakerListItem newItem) {
            // A null label on either side counts as changed, so such rows always rebind; otherwise
            // the label text and the position must both match.
            return oldItem.getLabel() != null
                    && newItem.getLabel() != null
                    && oldItem.getLabel().contentEquals(newItem.getLabel())
                    && oldItem.getPosition() == newItem.getPosition();
        }
    }
}
