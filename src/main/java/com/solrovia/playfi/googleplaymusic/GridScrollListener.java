/*
 * Scroll listener for the playlist list. It tells the fragment's adapter to treat the list as
 * scrolling only while it flings.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener{

    final GooglePlayPlaylistListFragment fragment;

    GridScrollListener(GooglePlayPlaylistListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        //Tell the adapter whether the list is flinging
        if(view.getId() == android.R.id.list){
            // For example, a fling sets scrolling to true. A later idle or touch-scroll state sets
            // it back to false.
            if(scrollState == SCROLL_STATE_FLING){
                // The adapter may not exist yet when scroll events start, hence the null checks.
                if(fragment.mAdapter != null) {
                    fragment.mAdapter.setScrolling(true);
                }
            }else{
                if(fragment.mAdapter != null) {
                    fragment.mAdapter.setScrolling(false);
                }
            }
        }
    }

    /**
     * Left empty; only state changes matter here, but the interface requires the method.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
