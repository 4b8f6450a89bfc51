/*
 * Handles a drag-and-drop in the queue list by moving the item from one index to the other in the
 * library queue, then refreshing the list.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

class QueueDropListener implements DragSortListView.DropListener {

    final NowPlayingQueueFragment fragment;

    QueueDropListener(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        Logger.debug(fragment.logTag, "onDrop - from: "+from+", to: "+to);

        // If the local media permission check fails, the drop is ignored, so the queue is neither
        // moved nor refreshed.
        if (!fragment.getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        fragment.libraryManager.moveQueueItem(from, to);

        fragment.refreshQueue();
    }
}
