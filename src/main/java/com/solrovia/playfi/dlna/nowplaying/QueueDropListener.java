package com.solrovia.playfi.dlna.nowplaying;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;

/**
 * Moves a queue item when it is dropped at a new position in the list.
 */
class QueueDropListener implements DragSortListView.DropListener {
    final DlnaNowPlayingQueueFragment fragment;

    QueueDropListener(DlnaNowPlayingQueueFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        Logger.debug(fragment.logTag, "onDrop - from: " + from + ", to: " + to);
        fragment.dlnaManager.moveQueueItem(from,
                to);
        fragment.loadQueue();
    }
}
