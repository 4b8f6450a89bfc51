/*
 * Turns a drag-sort list removal into a RemoveTrackTask run for that position, storing the task on
 * the fragment.
 */
package com.solrovia.playfi.googleplaymusic;

import com.mobeta.android.dslv.DragSortListView;

class PlaylistRemoveListener implements DragSortListView.RemoveListener {

	final GooglePlayMusicNowPlayingQueueListFragment owner;

	PlaylistRemoveListener(GooglePlayMusicNowPlayingQueueListFragment owner) {
		this.owner = owner;
	}

	// When item is dismissed from queue
	@Override
	public void remove(int position) {
		// A new task is made per removal; the field keeps only the latest one.
		owner.removeTask = owner.new RemoveTrackTask();
		owner.removeTask.execute(position);
	}

}
