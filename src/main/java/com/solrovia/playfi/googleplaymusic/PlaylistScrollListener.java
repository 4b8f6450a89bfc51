/*
 * Flags the queue adapter as scrolling while the list is flung and clears the flag in any other
 * scroll state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class PlaylistScrollListener implements AbsListView.OnScrollListener {

	final GooglePlayMusicNowPlayingQueueListFragment owner;

	PlaylistScrollListener(GooglePlayMusicNowPlayingQueueListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// method stub
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the view with the platform list id is handled; other lists are ignored.
		if (view.getId() == android.R.id.list) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// The adapter may be null, so both branches check it before use.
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
}
