package com.solrovia.playfi.dlna.nowplaying;

import android.widget.ListView;

/**
 * A Runnable to scroll to the last item in the queue.
 *
 */

class ScrollToEndRunnable implements Runnable {
    final DlnaNowPlayingQueueFragment fragment;
    final ListView listView;

    ScrollToEndRunnable(DlnaNowPlayingQueueFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }
    @Override
    public void run() {
        int queueCount = listView.getCount();
        // Targets the last position, queueCount - 1, e.g. 9 for 10 items, aligned to the top edge.
        listView.smoothScrollToPositionFromTop(queueCount - 1, 0);
    }
}
