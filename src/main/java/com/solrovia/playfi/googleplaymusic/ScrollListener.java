/*
 * Flags the songs list adapter as scrolling while the list is flung and clears the flag in any
 * other scroll state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

	final GooglePlayMusicSongsListFragment2 owner;

	ScrollListener(GooglePlayMusicSongsListFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the view with the platform list id is handled; the adapter may be null, so both
		// branches check it.
		if (view.getId() == android.R.id.list) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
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
