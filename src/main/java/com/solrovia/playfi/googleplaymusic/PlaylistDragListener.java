package com.solrovia.playfi.googleplaymusic;

import com.mobeta.android.dslv.DragSortListView;

class PlaylistDragListener implements DragSortListView.DropListener {

	final GooglePlayMusicNowPlayingQueueListFragment owner;

	PlaylistDragListener(GooglePlayMusicNowPlayingQueueListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void drop(int from, int to) {
		owner.queueAdapter.move(from, to);
		// Read back after the move so queueItems matches the adapter's new order before the
		// refresh.
		owner.queueItems = owner.queueAdapter.getItems();

		// refresh the list
		owner.refreshQueue();
	}

}
