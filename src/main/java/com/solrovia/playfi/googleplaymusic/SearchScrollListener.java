/*
 * Scroll listener for search results. It reports every scroll-state change to the host activity,
 * and it flags the results adapter as scrolling while a fling lasts.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener{

    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchScrollListener(GooglePlayMusicSearchAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        ((GooglePlayMusicSearchFragmentActivity)fragment.getActivity()).onResultsScrolled();

        //Tell the adapter whether the list is flinging
        if(view.getId() == android.R.id.list){
            // Fling sets scrolling to true. Idle and touch scroll set it to false.
            if(scrollState == SCROLL_STATE_FLING){
                if(fragment.adapter != null) {
                    fragment.adapter.setScrolling(true);
                }
            }else{
                if(fragment.adapter != null) {
                    fragment.adapter.setScrolling(false);
                }
            }
        }
    }

    /**
     * Left empty because only state changes are used. The interface requires the method.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
