/*
 * Refreshes the queue list when the SDK announces that queue tracks have loaded. It swaps the
 * fragment's view model track set for the service's current data and rebuilds the list items. It
 * is registered in createContentView and unregistered in onDestroyView.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;

/**
 * Custom {@link BroadcastReceiver} responsible for handling events related to updating the Deezer queue when changes occur.
 * 
 */
class NowPlayingQueueReceiver extends BroadcastReceiver {

	/**
	 * Reads viewModel and deezerService from this fragment and pushes the rebuilt items back to
	 * it.
	 */
	final NowPlayingQueueFragment fragment;
	
	NowPlayingQueueReceiver(NowPlayingQueueFragment fragment) {
		this.fragment = fragment;

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, although the fragment's filter only admits this one.
		if (intent.getAction().equals("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded")) {
			((DeezerResultsViewModel) fragment.viewModel).tracks = null;
			((DeezerResultsViewModel) fragment.viewModel).tracks = fragment.deezerService.getTrackDataSet();
			// Items are built from the freshly assigned track set, so the list shows the queue as
			// the service holds it now.
			fragment.setItems(fragment.buildItems(((DeezerResultsViewModel) fragment.viewModel).tracks));
		}
	}
}
