/*
 * Scroll listener for BaseListFragment4 lists. It records the first visible row in the owner and
 * starts a scroll-type load task when the last row comes into view. It also passes scroll-state
 * changes through to the owner.
 */
package com.solrovia.playfi.widget;

import android.widget.AbsListView;

import com.solrovia.playfi.Logger;

/**
 * Scroll Listener
 */
class ListScrollListener2 implements AbsListView.OnScrollListener {

    private final BaseListFragment4 owner;

    ListScrollListener2(BaseListFragment4 owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        owner.listPosition = firstVisibleItem;
        // Loading starts only when more data is expected and no task is already running. Example:
        // rows 40 to 49 visible out of 50 gives 40 + 10 == 50, so a load begins.
        if(!owner.noMoreData && firstVisibleItem + visibleItemCount == totalItemCount && !owner.hasBackgroundTask()) {
            Logger.info(owner.logTag, "Loading More data in response to Scroll, Current Total [" + totalItemCount + "]");
            owner.startTask(TaskType.TASK_TYPE_SCROLL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        owner.onScrollStateChanged(view, scrollState);
    }
}
