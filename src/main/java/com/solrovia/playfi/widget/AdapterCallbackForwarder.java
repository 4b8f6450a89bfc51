/*
 * Adapts RecyclerViewFragment to RecentItemAdapter.PlaybackListener by handing each callback
 * straight to a host method; it keeps no state beyond the host reference.
 */
package com.solrovia.playfi.widget;

import java.util.List;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

class AdapterCallbackForwarder implements RecentItemAdapter.PlaybackListener {
    final RecyclerViewFragment host;

    AdapterCallbackForwarder(RecyclerViewFragment host) {
        this.host = host;
    }

    @Override
    public boolean isItemPlaying(ListItem item) {
        // The playing query is answered by the host's isItemPlayable check for the same item.
        return host.isItemPlayable(item);
    }

    @Override
    public void onPlayerStateChanged(ZoneId zoneId, MediaSourceType resourceLocation, PlayerEvent playerEvent) {
        host.onPlaybackChanged(zoneId, resourceLocation, playerEvent);
    }

    @Override
    public void setPlayQueue(List<ListItem> list) {
        // A new play queue replaces the host's items through setItems.
        host.setItems(list);
    }
}
