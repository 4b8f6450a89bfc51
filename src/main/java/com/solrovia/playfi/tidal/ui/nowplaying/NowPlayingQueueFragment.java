/*
 * Shows the current zone's play queue as a track list by reusing the search-menu track list and
 * feeding it the result set the Tidal manager already holds. While its view exists, it listens on
 * the local broadcast manager for queue-track-removed and queue-tracks-downloaded actions. It
 * registers for them in createContentView and unregisters in onDestroyView. On resume, it
 * broadcasts a pop request to its host when nothing from Tidal is playing.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.listeners.OnSelectionListener;
import com.solrovia.playfi.tidal.ui.search.TracksSearchMenuFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

/**
 * Now Playing Queue Fragment for the TIDAL service. Displays the queue for the current zone.
 *
 */
public class NowPlayingQueueFragment extends TracksSearchMenuFragment implements OnSelectionListener{

    /**
     * Receiver used to listen for events about a play queue track being removed.
     */
    private BroadcastReceiver trackRemovedReceiver;

    @Override
    protected AbsTracksFragment.TrackListType getListType() {
        return AbsTracksFragment.TrackListType.TYPE_ALBUM;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Tidal_Play_Queue);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Returning this routes the track list's selection callbacks, such as onClearSelection below,
     * back into this fragment.
     */
    @Override
    public OnSelectionListener getTrackMenuActions() {
        return this;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.tidal_queue_track_list_item_menu;

    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.now_playing_queue_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "TidalNowPlayingQueueFragment";
    }

    /**
     * Limit, offset and options are ignored and the manager's current track result set is returned
     * whole, so the paging arguments have no effect on what this method returns.
     */
    @Override
    public TrackResultSet loadTracks(TidalManager manager, int limit, int offset, Object options) throws TidalException {
        return manager.getTrackResults();
    }


    @Override
    protected boolean isNowPlayingMode() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Leave the queue if nothing from Tidal is playing
        Track currentTrack = tidalService.getCurrentTrack();
        // Either case triggers the pop: there is no current Tidal track, or the current zone's
        // source kind is anything other than Tidal media.
        if(currentTrack == null || PlayerManager.getInstance().getSourceKind(playerManager.getCurrentZone()) != MediaSourceType.TIDAL_MEDIA) {
            Intent popIntent = new Intent();
            popIntent.setAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
            getBroadcastManager().sendBroadcast(popIntent);
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createContentView(context, container, savedInstanceState);

        // Register for track removed and tracks downloaded events
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.tidal.now_playing_queue_queue_track_removed");
        intentFilter.addAction("com.solrovia.playfi.sdk.tidal.now_playing_queue_queue_tracks_downloaded");
        // The receiver is kept in a field because onDestroyView must unregister this same
        // instance; without that pairing, a receiver would stay registered with the broadcast
        // manager after the view is gone.
        trackRemovedReceiver = new TrackRemovedReceiver(NowPlayingQueueFragment.this);
        getBroadcastManager().registerReceiver(trackRemovedReceiver, intentFilter);

        return contentView;
    }

    @Override
    public void onSelectAll() {

    }

    @Override
    public void onClearSelection() {
        // Notify that a queue track was removed
        Intent removePlayQueueTrackIntent = new Intent();
        // This is one of the actions registered in createContentView, so clearing the selection
        // also reaches this fragment's own receiver.
        removePlayQueueTrackIntent.setAction("com.solrovia.playfi.tidal.now_playing_queue_queue_track_removed");
        getBroadcastManager().sendBroadcast(removePlayQueueTrackIntent);
    }

    @Override
    public void onDestroyView() {

        // Unregister the receiver
        getBroadcastManager().unregisterReceiver(trackRemovedReceiver);

        // Because the receiver is unregistered first, no queue broadcast is delivered to it during
        // or after the base view teardown.
        super.onDestroyView();
    }
}
