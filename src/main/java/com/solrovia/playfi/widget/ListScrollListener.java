/*
 * Scroll listener that tracks the list position and loads more rows when the end of the list comes
 * into view.
 */
package com.solrovia.playfi.widget;

import android.widget.AbsListView;

import com.solrovia.playfi.Logger;

class ListScrollListener implements AbsListView.OnScrollListener {
    final BaseListFragment3 owner;

    ListScrollListener(BaseListFragment3 baseListFragment3) {
        this.owner = baseListFragment3;
    }

    public void onScroll(AbsListView absListView, int n, int n2, int n3) {
        owner.listViewPosition = n;
        // With first visible n=20, n2=10 visible and n3=30 total, the last row is showing; loading
        // starts only when more data remains and no task is running.
        if (!owner.noMoreData && n + n2 == n3 && !owner.hasBackgroundTask()) {
            Logger.info(owner.logTag, "Loading More data in response to Scroll, Current Total [" + n3 + "]");
            owner.startBackgroundTask(TaskType.TASK_TYPE_SCROLL);
        }
    }

    public void onScrollStateChanged(AbsListView absListView, int n) {
        owner.onScrollStateChanged(absListView, n);
    }
}
