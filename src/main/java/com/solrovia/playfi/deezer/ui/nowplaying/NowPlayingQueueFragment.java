/*
 * Shows the current play queue as a track list in queue mode. It has no container: id, title and
 * type are empty, and the source is ContentType2.NO_CONTENT. createContentView builds the list and
 * registers a NowPlayingQueueReceiver for the SDK's queue-loaded action. onDestroyView unregisters
 * it, so list refreshes reach the fragment only while its view exists. The fail and success action
 * names identify this screen's load outcomes to the base list fragment.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType2;

/**
 * {@link ListFragment} used to display the current Now Playing queue.
 * 
 */
public class NowPlayingQueueFragment extends BaseTrackListFragment {    

    /**
     * Created and registered in createContentView; a new receiver replaces it each time the view
     * is rebuilt.
     */
    private BroadcastReceiver queueReceiver;

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.NO_CONTENT;
    }

    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.QUEUE;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown, so no queue update reaches a list whose view is
        // being destroyed.
        getBroadcastManager().unregisterReceiver(queueReceiver);
        super.onDestroyView();
    }

    @Override
    protected String getContainerId() {
        return "";
    }

    @Override
    protected String getContainerTitle() {
        return "";
    }

    @Override
    protected String getContainerType() {
        return "";
    }

    /**
     * Marks this list as the play queue rather than a browsable container.
     */
    @Override
    protected boolean isQueueMode(){
        return true;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Tidal_Play_Queue);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    /**
     * Action name for a failed queue load; getSecondActionName gives the matching success action.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerNowPlayingQueueFragment";
    }

    @Override
    protected View createContentView(Context context, ViewGroup inflater, Bundle savedInstanceState) {
        View view = super.createContentView(context, inflater, savedInstanceState);

        // Create and register the queue receiver
        IntentFilter filter = new IntentFilter();
        // Listens for the SDK's queue-loaded action, which is separate from the fail and success
        // names above.
        filter.addAction("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded");
        queueReceiver = new NowPlayingQueueReceiver(this);
        // Registered only after the base view exists, because the receiver's handler updates that
        // view's items.
        getBroadcastManager().registerReceiver(queueReceiver, filter);

        return view;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }
}
