/*
 * Switches the genre page's adapter into scrolling mode while the standard list view is flinging,
 * and back out of it on any other scroll state.
 */
package com.solrovia.playfi.googleplaymusic;

import android.widget.AbsListView;

class AlbumScrollListener2 implements AbsListView.OnScrollListener {

		AlbumScrollListener2(GooglePlayGenresFragment page) {

			searchFragment = page;
		}

		final GooglePlayGenresFragment searchFragment;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Views with any other id are ignored, so the adapter's mode is left unchanged for
			// them.
			if (view.getId() == android.R.id.list) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (searchFragment.genreAdapter != null) {
						searchFragment.genreAdapter.setScrolling(true);
					}
				} else {
					if (searchFragment.genreAdapter != null) {
						searchFragment.genreAdapter.setScrolling(false);
					}
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {


		}
	}
