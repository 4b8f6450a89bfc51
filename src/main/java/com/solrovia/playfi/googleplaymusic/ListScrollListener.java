/*
 * Scroll listener for the albums list. It pauses the album adapter while the list flings and
 * unpauses it on any other scroll state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener{

    final GooglePlayMusicAlbumsListFragment fragment;

    ListScrollListener(GooglePlayMusicAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        //Tell the adapter whether the list is flinging
        if(view.getId() == android.R.id.list){
            if(scrollState == SCROLL_STATE_FLING) {
                // The adapter may still be null when scrolling begins, so each branch checks it.
                if(fragment.albumAdapter != null) {
                    fragment.albumAdapter.setPaused(true);
                }
            }else{
                if(fragment.albumAdapter != null) {
                    fragment.albumAdapter.setPaused(false);
                }
            }
        }
    }

    /**
     * Left empty because only state changes are needed. The interface still requires this method.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
