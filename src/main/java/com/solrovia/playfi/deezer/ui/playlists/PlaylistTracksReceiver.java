/*
 * Reloads a playlist's tracks when the playlist-track update action is broadcast. It first asks
 * the session to remove the entry keyed by this fragment's playlist id. Only when that reports
 * true does it clear the cached tracks and reload the list. This is the same gate that
 * PlaylistContentsFragment.refresh uses.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;

/**
 * Custom {@link BroadcastReceiver} responsible for handling events related to updating {@link PlaylistContentsFragment} track info when changes occur.
 * 
 */
class PlaylistTracksReceiver extends BroadcastReceiver {
	
	/**
	 * Supplies playlistId, viewModel and the reload call.
	 */
	final PlaylistContentsFragment fragment;
	
	PlaylistTracksReceiver(PlaylistContentsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// removeKeyed runs only for the update action, because && short-circuits, and a false
		// result leaves the list untouched.
		if (intent.getAction().equals("com.solrovia.playfi.deezer.update_playlist_tracks")
				&& DeezerSingleton.getInstance().getSession().removeKeyed("PlaylistContentsFragment", String.valueOf(fragment.playlistId))) {
			((DeezerResultsViewModel) fragment.viewModel).tracks = null;
			// The tracks were cleared just above, so this reload fetches them again.
			fragment.reloadListView();
		}
	}
}
