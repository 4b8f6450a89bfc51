/*
 * Sends a row click to the adapter's listener, using the holder's position and item when the click
 * happens.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

class ViewHolderClickListener implements View.OnClickListener
{
    final PlayFiRecyclerAdapter adapter;
    final PlayFiRecyclerAdapter.ItemViewHolder holder;

    ViewHolderClickListener(PlayFiRecyclerAdapter adapter, PlayFiRecyclerAdapter.ItemViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        int position = holder.getAdapterPosition();
        // A negative position (NO_POSITION) means the holder is no longer bound to an entry, so
        // the click is dropped.
        if (position < 0)
        {
            return;
        }
        adapter.listener.onItemClick(holder.root, position, adapter.getCurrentList().get(position));
    }
}
