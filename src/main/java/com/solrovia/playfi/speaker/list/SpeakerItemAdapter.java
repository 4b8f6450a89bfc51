/*
 * Base list adapter for speaker rows: each item's type picks the view type, subclasses inflate a
 * holder for that type, and binding hands the item and its position to the holder.
 */
package com.solrovia.playfi.speaker.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SpeakerItemAdapter extends ListAdapter<SpeakerListItem, SpeakerItemAdapter.SpeakerItemViewHolder> {

    @Override
    public void onBindViewHolder(SpeakerItemViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position).getType().ordinal();
    }

    @Override
    public SpeakerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Turns the view type back into the enum constant; for an item whose type has ordinal 2,
        // getItemViewType returns 2 and values()[2] recovers that same constant.
        return createItemViewHolder(inflater, parent, SpeakerItemType.values()[viewType]);
    }

    public SpeakerItemAdapter(DiffUtil.ItemCallback<SpeakerListItem> diffCallback) {
        super(diffCallback);
    }

    protected abstract SpeakerItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, SpeakerItemType type);

    public static abstract class SpeakerItemViewHolder extends RecyclerView.ViewHolder {
        public SpeakerItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on each bind, including for recycled holders, so it must set every view from the
         * given item.
         */
        public abstract void bindItem(SpeakerListItem item, int position);
    }


    public interface ItemCheckListener {
        void onItemChecked(SpeakerListItem item, boolean checked, int position);
    }
}
