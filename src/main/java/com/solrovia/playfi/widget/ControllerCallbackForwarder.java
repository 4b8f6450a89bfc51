/*
 * Implements the adapter's play query interface by delegating to the owning ItemListFragment. Item
 * play state comes from onItemPreview, player events go to onControllerUpdated, and the adapter
 * check runs a forced visible-row scan.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

/**
 * Forwards the play state queries and player updates of the list adapter to the owning fragment.
 */
class ControllerCallbackForwarder implements GenericListAdapter.PlayQueryInterface {

    final ItemListFragment owner;

    ControllerCallbackForwarder(ItemListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean isItemPlaying(ListItem2 item, int playQueryPosition)
    {
        // Answered by onItemPreview, which returns false unless a subclass overrides it.
        return this.owner.onItemPreview(item, playQueryPosition);
    }

    @Override
    public boolean isAdapterActive(GenericListAdapter adapter)
    {
        // Not a plain query: processVisibleItems may call notifyDataSetChanged on this adapter
        // before it returns whether it did.
        return this.owner.processVisibleItems(adapter, true);
    }

    @Override
    public void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent)
    {
        this.owner.onControllerUpdated(zoneId, mediaSourceType, playerEvent);
    }
}
