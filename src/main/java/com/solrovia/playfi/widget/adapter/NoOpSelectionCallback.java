/*
 * Supplies a PlayQueryInterface that ignores playback state changes and answers false both for
 * whether an adapter is active and for whether an item is playing. AlbumArtAdapter's constructor
 * without an action listener passes a new instance.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.ListItem2;

class NoOpSelectionCallback implements GenericListAdapter.PlayQueryInterface {
    @Override
    public void onPlaybackStateChanged(ZoneId zoneId, MediaSourceType resourceLocation, PlayerEvent playerEvent) {

    }

    @Override
    public boolean isAdapterActive(GenericListAdapter adapter) {
        return false;
    }

    @Override
    public boolean isItemPlaying(ListItem2 item, int position) {
        return false;
    }
}
