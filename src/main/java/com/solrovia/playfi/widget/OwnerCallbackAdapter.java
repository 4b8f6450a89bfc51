/*
 * Bridges the adapter's play-state queries to the sectioned fragment. isItemPlaying returns the
 * fragment's isItemVisible answer, isAdapterActive calls updateVisibleItems with true and returns
 * its result, and playback changes go unchanged to onPlaybackChanged.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;

class OwnerCallbackAdapter implements GenericListAdapter.PlayQueryInterface {

    final SectionedListFragment owner;

    OwnerCallbackAdapter(SectionedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean isItemPlaying(ListItem2 group, int type) {
        return owner.isItemVisible(group, type);
    }

    @Override
    public boolean isAdapterActive(GenericListAdapter adapter) {
        return owner.updateVisibleItems(adapter, true);
    }

    @Override
    public void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType mediaSourceType, PlayerEvent playerEvent) {
        owner.onPlaybackChanged(zoneId, mediaSourceType, playerEvent);
    }
}
