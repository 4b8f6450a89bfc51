package com.solrovia.playfi.googleplaymusic;

import com.mobeta.android.dslv.DragSortListView;

class PlaylistDragListener implements DragSortListView.DropListener {

	final GooglePlayMusicNowPlayingQueueListFragment owner;

	PlaylistDragListener(GooglePlayMusicNowPlayingQueueListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void drop(int from, int to) {
		owner.manager.moveTrack(from, to);
		// Read back after the move so tracks matches the queue's new order before the refresh.
		owner.tracks = owner.manager.getQueue();

		// refresh the list
		owner.adapter.updateTracks(owner.tracks);
	}

}
