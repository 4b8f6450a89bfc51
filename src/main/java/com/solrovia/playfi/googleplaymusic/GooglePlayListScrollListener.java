/*
 * Shows the now-playing marker in the track adapter of the fragment behind a TrackListLoadTask
 * while the list is flung, and hides it in every other scroll state, idle and touch scrolling
 * included. Only a view with the id android.R.id.list is handled, a null adapter is skipped, and
 * scroll position changes are ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class GooglePlayListScrollListener implements AbsListView.OnScrollListener{
    final GooglePlayAlbumListFragment.TrackListLoadTask holder;

    GooglePlayListScrollListener(GooglePlayAlbumListFragment.TrackListLoadTask holder){
        this.holder = holder;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == android.R.id.list) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if(holder.fragment.trackAdapter != null) {
                    holder.fragment.trackAdapter.setShowNowPlaying(true);
                }
            } else {
                if(holder.fragment.trackAdapter != null) {
                    holder.fragment.trackAdapter.setShowNowPlaying(false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
