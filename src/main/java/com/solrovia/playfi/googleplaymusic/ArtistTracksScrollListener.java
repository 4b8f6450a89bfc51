/*
 * Pauses the artist tracks adapter while the list is flung and unpauses it in any other scroll
 * state, reaching the adapter through the load task's fragment.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class ArtistTracksScrollListener implements AbsListView.OnScrollListener {

	final GooglePlayMusicArtistTracksFragment.LoadTracksTask owner;

	ArtistTracksScrollListener(GooglePlayMusicArtistTracksFragment.LoadTracksTask task) {
		this.owner = task;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the view with the platform list id is handled; scroll events from other lists are
		// ignored.
		if (view.getId() == android.R.id.list) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// The adapter may be null, so each branch checks it before use.
				if (owner.fragment.adapter != null) {
					owner.fragment.adapter.setPaused(true);
				}
			} else {
				if (owner.fragment.adapter != null) {
					owner.fragment.adapter.setPaused(false);
				}
			}
		}
	}

}
