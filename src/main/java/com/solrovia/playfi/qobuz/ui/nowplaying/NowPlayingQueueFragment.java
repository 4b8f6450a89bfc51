/*
 * Shows the Qobuz play queue as a track list built by the shared tracks fragment base class.
 * Tracks come from the service's recent-track set. A receiver is registered when the content view
 * is built, listens for a queue-downloaded broadcast, and is unregistered in onDestroyView. The
 * other overrides supply fixed values: the source and content types, two action names, the title,
 * and a menu resource for each item.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

public class NowPlayingQueueFragment extends AbsTracksFragment {
	private BroadcastReceiver queueReceiver;

	@Override
	protected SourceType getSourceType() {
		return SourceType.QUEUE;
	}

	@Override
	public String getLogTag() {
		return "NowPlayingQueueFragment";
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.qobuz.now_playing_queue_failure";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.qobuz.now_playing_queue_success";
	}

	@Override
	public TrackDataSet fetchTracks(QobuzService qobuzController, int startTrackIndex, int numTracks, Object customData){
		return qobuzController.getRecentTracks();
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected View createContentView(final Context mContext, ViewGroup container, Bundle savedInstanceState) {
		View view =  super.createContentView(mContext, container, savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded");
		queueReceiver = new QueueTracksReceiver(this);
		// This registration pairs with the unregister in onDestroyView; the receiver field is
		// replaced each time a content view is built.
		getBroadcastManager().registerReceiver(queueReceiver, intentFilter);
		return view;
	}

	@Override
	protected CharSequence getActionBarTitle(){
		return getString(com.philips.playfi.R.string.Play_Queue);
	}

	@Override
	public void onDestroyView() {
		getBroadcastManager().unregisterReceiver(queueReceiver);
		super.onDestroyView();
	}

	@Override
	protected ContentType2 getContentType() {
		return ContentType2.TYPE_NOW_PLAYING_QUEUE;
	}

	@Override
	protected int getItemFlags(){
		return com.philips.playfi.R.menu.qobuz_now_playing_queue_track_menu;
	}

}
