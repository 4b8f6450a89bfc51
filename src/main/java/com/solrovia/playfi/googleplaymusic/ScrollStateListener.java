/*
 * Scroll listener for the artist search fragment that reports every scroll-state change to the
 * hosting activity and, for the main list only, puts the fragment's adapter into scrolling mode
 * during a fling and takes it out for idle or touch scrolling.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
    final GooglePlayMusicSearchArtistsListFragment owner;

    ScrollStateListener(GooglePlayMusicSearchArtistsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ((GooglePlayMusicSearchFragmentActivity)owner.getActivity()).onListScrollStateChanged();

        // Only the view with id android.R.id.list changes the adapter; other lists still notify
        // the activity above.
        if (view.getId() == android.R.id.list) {
            if (scrollState == SCROLL_STATE_FLING) {
                // The adapter may not exist yet, so it is checked on each branch.
                if (owner.adapter != null) {
                    owner.adapter.setScrolling(true);
                }
            } else {
                if (owner.adapter != null) {
                    owner.adapter.setScrolling(false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Not implemented
    }
}
